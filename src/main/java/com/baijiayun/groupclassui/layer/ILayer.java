/*
 * Windows are added with or without layout params and removed by reference; getViewGroup gives the
 * view that holds them.
 */
package com.baijiayun.groupclassui.layer;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.baijiayun.groupclassui.window.IWindow;

/**
 * A full-size view group in the room that holds windows.
 */
public interface ILayer {
    void addWindow(@NonNull IWindow window);

    /**
     * FrameLayout params pick this overload over the ViewGroup one, since they are the more
     * specific type.
     */
    void addWindow(@NonNull IWindow window, FrameLayout.LayoutParams params);

    void addWindow(@NonNull IWindow window, ViewGroup.LayoutParams params);

    void removeWindow(@NonNull IWindow window);

    ViewGroup getViewGroup();
}
