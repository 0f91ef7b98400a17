package com.baijiayun.groupclassui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Entry of the small-class room: enterRoom opens InteractiveClassActivity, which enters the room
 * and reports an entry error to the listener.
 */
public class InteractiveClassUI {

    public interface InteractiveClassEnterRoomListener {
        void onError(String msg);
    }

    static final String EXTRA_CODE = "code";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_AVATAR = "avatar";

    private static LPConstants.LPResolutionType defaultResolution = LPConstants.LPResolutionType.LOW;
    /**
     * Listener of the latest enterRoom; the room activity takes it.
     */
    private static InteractiveClassEnterRoomListener enterRoomListener;

    public static void setDefaultResolution(LPConstants.LPResolutionType resolution) {
        defaultResolution = resolution;
    }

    public static void enterRoom(Context context, String code, String name, String avatar,
                                 InteractiveClassEnterRoomListener listener) {
        enterRoomListener = listener;
        Intent intent = new Intent(context, InteractiveClassActivity.class);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_AVATAR, avatar);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands out the listener once.
     */
    static InteractiveClassEnterRoomListener takeEnterRoomListener() {
        InteractiveClassEnterRoomListener listener = enterRoomListener;
        enterRoomListener = null;
        return listener;
    }
}
