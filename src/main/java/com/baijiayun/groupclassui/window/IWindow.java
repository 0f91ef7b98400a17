package com.baijiayun.groupclassui.window;

import android.view.View;

/**
 * A piece of the room UI with its own root view.
 */
public interface IWindow {
    View getView();

    boolean onRoomStatusChange(boolean isRoomActive);

    void onDestroy();
}
