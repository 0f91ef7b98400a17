package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;

import com.baijiayun.groupclassui.window.BaseWindow;

/**
 * Window of the drawing toolbar family.
 */
public abstract class ToolbarBaseWindow extends BaseWindow {
    /**
     * Id of the checked tool button, -1 when none is checked.
     */
    protected int lastImageId = -1;

    public ToolbarBaseWindow(Context context) {
        super(context);
    }
}
