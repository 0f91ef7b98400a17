/*
 * Forwards toolbar choices to the whiteboard by pushing values onto router subjects: selectMode
 * pushes its flag on SelectModeEnable, and lineDrawMode pushes the list's first element on
 * DrawLineModeEnable. setRouter must be called before either publishing method. destroy drops both
 * references, so neither may be called after it.
 */
package com.baijiayun.groupclassui.window.toolbar;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;

import java.util.List;

/**
 * Turns toolbar choices into whiteboard mode events on the router.
 */
public class ToolbarPresenter implements ToolbarContract.ToolbarPresenter {

    private ToolbarContract.ToolbarView view;
    private IRouter iRouter;

    public ToolbarPresenter(ToolbarContract.ToolbarView view) {
        this.view = view;
    }

    @Override
    public void setRouter(IRouter router) {
        iRouter = router;
    }

    /**
     * Nothing to subscribe: this presenter only publishes.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void selectMode(boolean enable) {
        iRouter.getSubjectByKey(EventKey.SelectModeEnable).onNext(enable);
    }

    /**
     * Publishes the DrawLineMode on DrawLineModeEnable.
     */
    @Override
    public void lineDrawMode(List<Object> list) {
        // Only a non-empty list led by a DrawLineMode is published. A null list, an empty list or
        // one led by anything else is ignored, and the element at index 1 is never read here.
        if (list == null || list.isEmpty() || !(list.get(0) instanceof DrawLineMode)) {
            return;
        }
        iRouter.getSubjectByKey(EventKey.DrawLineModeEnable).onNext(list.get(0));
    }

    @Override
    public void destroy() {
        view = null;
        iRouter = null;
    }
}
