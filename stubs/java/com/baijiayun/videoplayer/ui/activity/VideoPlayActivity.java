// Stand-in for the room SDK's recorded-lesson player: a plain screen showing the video it was given.
package com.baijiayun.videoplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extras: "videoId" (long), "token" (String), "isOffline" (boolean). The text view has the id
 * android.R.id.text1.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long videoId = getIntent().getLongExtra("videoId", -1);
        String token = getIntent().getStringExtra("token");
        boolean isOffline = getIntent().getBooleanExtra("isOffline", false);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setGravity(Gravity.CENTER);
        text.setText("录播课\n视频：" + videoId + "\ntoken：" + token + "\n" + (isOffline ? "离线播放" : "在线播放"));
        setContentView(text);
    }
}
