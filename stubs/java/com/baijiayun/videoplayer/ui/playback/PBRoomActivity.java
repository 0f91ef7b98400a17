// Stand-in for the room SDK's playback screen: a plain screen showing the room it was given.
package com.baijiayun.videoplayer.ui.playback;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text view has the id android.R.id.text1.
 */
public class PBRoomActivity extends Activity {
    public static final String EXTRA_ROOM_ID = "roomId";
    public static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setGravity(Gravity.CENTER);
        text.setText("课程回放\n房间：" + getIntent().getLongExtra(EXTRA_ROOM_ID, 0)
                + "\ntoken：" + getIntent().getStringExtra(EXTRA_TOKEN));
        setContentView(text);
    }
}
