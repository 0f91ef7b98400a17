/*
 * Implemented by the hosting context. Layers cast their context to this type to get the router and
 * lifecycle, and to register or unregister themselves.
 */
package com.baijiayun.groupclassui.global;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.baijiayun.groupclassui.layer.BaseLayer;
import com.baijiayun.groupclassui.window.BaseWindow;

public interface RouterListener extends LifecycleOwner {

    IRouter getRouter();

    void addWindow(@NonNull BaseWindow window);

    void removeWindow(@NonNull BaseWindow window);

    void addLayer(@NonNull BaseLayer layer);

    void removeLayer(@NonNull BaseLayer layer);
}
