// Stand-in for the room SDK's playback entry: checks room id and token and opens a plain stand-in screen.
package com.baijiayun.videoplayer.ui.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PBRoomUI {

    public interface OnEnterPBRoomFailedListener {
        void onEnterPBRoomFailed(String msg);
    }

    /**
     * The room id must be a positive number and the token non-empty, else the listener gets
     * "回放房间号无效" or "回放token为空"; then {@link PBRoomActivity} opens with room id and token.
     * sessionId, version and options are not used.
     */
    public static void enterPBRoom(Context context, String roomId, String token, String sessionId, long version,
                                   Object options, OnEnterPBRoomFailedListener listener) {
        long id;
        try {
            id = Long.parseLong(roomId == null ? "" : roomId.trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id <= 0) {
            listener.onEnterPBRoomFailed("回放房间号无效");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            listener.onEnterPBRoomFailed("回放token为空");
            return;
        }
        Intent intent = new Intent(context, PBRoomActivity.class);
        intent.putExtra(PBRoomActivity.EXTRA_ROOM_ID, id);
        intent.putExtra(PBRoomActivity.EXTRA_TOKEN, token);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
