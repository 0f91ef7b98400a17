package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

/**
 * Lets the room activity, outside this package, create its router.
 */
public class RouterFactory {
    public static RouterImpl create(LiveRoom liveRoom) {
        return new RouterImpl(liveRoom);
    }
}
