// Stand-in for the room SDK's open-class live UI entry: checks its input and opens a plain stand-in screen.
package com.baijiayun.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LiveSDKWithUI {

    public interface LiveSDKEnterRoomListener {
        void onError(String msg);
    }

    /**
     * An empty code calls onError("房间码不能为空"); else {@link LiveRoomActivity} opens with the code and
     * name. avatar is not used.
     */
    public static void enterRoom(Context context, String code, String name, String avatar, LiveSDKEnterRoomListener listener) {
        if (TextUtils.isEmpty(code)) {
            listener.onError("房间码不能为空");
            return;
        }
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra(LiveRoomActivity.EXTRA_CODE, code);
        intent.putExtra(LiveRoomActivity.EXTRA_NAME, name);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
