package com.baijiayun.groupclassui.base;

import com.baijiayun.groupclassui.global.IRouter;

/**
 * A window's presenter: gets the router, subscribes when the room is active, and lets go of
 * everything on destroy.
 */
public interface BasePresenter {
    void setRouter(IRouter router);

    void subscribe();

    void destroy();
}
