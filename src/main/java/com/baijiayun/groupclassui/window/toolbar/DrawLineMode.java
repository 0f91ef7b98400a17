/*
 * Lists three line-drawing states: NONE, LINE_MODE and MARKER_MODE.
 */
package com.baijiayun.groupclassui.window.toolbar;

public enum DrawLineMode {
    NONE, LINE_MODE, MARKER_MODE
}
