/*
 * Base for layers that host windows and react to the room becoming active or inactive. On
 * construction it takes the router and lifecycle from a context that is a RouterListener, and
 * registers itself there. Subclasses put their subscriptions into compositeDisposable. A room
 * status change that arrives before the layer is attached is stored and replayed on attach.
 * Detaching, or the lifecycle's destroy event, releases the subscriptions and references.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IWindow;

import io.reactivex.disposables.CompositeDisposable;

public class BaseLayer extends FrameLayout implements ILayer, LifecycleObserver {

    protected IRouter router;
    protected CompositeDisposable compositeDisposable;
    private Lifecycle lifecycle;
    /**
     * Becomes true on attach; status changes are acted on only after that.
     */
    private boolean isLayerInit;
    private boolean isRoomActive;
    /**
     * Set when a status change arrives before attach, so onAttachedToWindow replays the stored
     * isRoomActive.
     */
    private boolean laterCallback;

    public BaseLayer(Context context) {
        super(context);
        compositeDisposable = new CompositeDisposable();
        init();
    }

    public BaseLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        compositeDisposable = new CompositeDisposable();
        init();
    }

    public BaseLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        compositeDisposable = new CompositeDisposable();
        init();
    }

    public BaseLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        compositeDisposable = new CompositeDisposable();
        init();
    }

    /**
     * Runs from every constructor, so overrides execute before any subclass constructor body. With
     * a context that is not a RouterListener, router and lifecycle stay null.
     */
    protected void init() {
        if (getContext() instanceof RouterListener) {
            RouterListener activity = (RouterListener) getContext();
            router = activity.getRouter();
            lifecycle = activity.getLifecycle();
            lifecycle.addObserver(this);
            ((RouterListener) getContext()).addLayer(this);
        }
    }

    @Override
    public void addWindow(@NonNull IWindow window) {
        this.addView(window.getView(), new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addWindow(@NonNull IWindow window, FrameLayout.LayoutParams params) {
        this.addView(window.getView(), params);
    }

    @Override
    public void addWindow(@NonNull IWindow window, ViewGroup.LayoutParams params) {
        this.addView(window.getView(), params);
    }

    @Override
    public void removeWindow(@NonNull IWindow window) {
        this.removeView(window.getView());
    }


    /**
     * Returns whether the layer was attached; before attach it only records the state. An inactive
     * room clears the composite rather than disposing it, so the composite can still take new
     * subscriptions.
     */
    public boolean onRoomStatusChange(boolean isRoomActive) {
        if (isLayerInit) {
            if (!isRoomActive) {
                compositeDisposable.clear();
            }
        } else {
            laterCallback = true;
        }

        this.isRoomActive = isRoomActive;

        return isLayerInit;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Disposing means anything added afterwards is disposed at once. This can run twice, once
        // from detach and once from ON_DESTROY; the null check on lifecycle covers the second
        // call.
        compositeDisposable.dispose();
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        lifecycle = null;
        router = null;
    }

    public void removeAndDestroy(BaseLayer layer) {
        if (layer != null) {
            removeView(layer);
            layer.onDestroy();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() != null && getContext() instanceof RouterListener) {
            ((RouterListener) getContext()).removeLayer(this);
        }
        onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isLayerInit = true;
        if (laterCallback) {
            // Dispatches to any subclass override, so BlackboardLayer also reacts to the deferred
            // state.
            onRoomStatusChange(isRoomActive);
            laterCallback = false;
        }
    }

    @Override
    public ViewGroup getViewGroup() {
        return this;
    }
}
