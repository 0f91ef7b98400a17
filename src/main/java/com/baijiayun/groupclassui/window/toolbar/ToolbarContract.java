package com.baijiayun.groupclassui.window.toolbar;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;

import java.util.List;

public interface ToolbarContract {
    interface ToolbarView extends BaseView<BasePresenter> {
    }

    interface ToolbarPresenter extends BasePresenter {
        /**
         * Puts the whiteboard into (or out of) select mode.
         */
        void selectMode(boolean enable);

        /**
         * list: the DrawLineMode first, then the button that asked for it.
         */
        void lineDrawMode(List<Object> list);
    }
}
