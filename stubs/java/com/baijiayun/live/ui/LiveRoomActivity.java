// Stand-in for the room SDK's open-class live screen: a plain screen showing the room code and the user's name.
package com.baijiayun.live.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text view has the id android.R.id.text1.
 */
public class LiveRoomActivity extends Activity {
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setGravity(Gravity.CENTER);
        text.setText("公开课直播间\n房间码：" + getIntent().getStringExtra(EXTRA_CODE)
                + "\n昵称：" + getIntent().getStringExtra(EXTRA_NAME));
        setContentView(text);
    }
}
