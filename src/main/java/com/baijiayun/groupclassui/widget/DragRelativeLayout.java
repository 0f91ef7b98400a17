package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout the user can drag around its parent. A touch that moves past the touch slop
 * becomes a drag, even when it starts on a child; shorter touches reach the children as clicks.
 * The offset from the laid-out place is kept as translation.
 */
public class DragRelativeLayout extends RelativeLayout {

    public interface OnUpdateLayoutParamsListener {
        /**
         * Called when a drag ends, with the offset from the laid-out place.
         */
        void onUpdateLayoutParams(int offsetX, int offsetY);
    }

    private final int touchSlop;
    private float downX, downY;
    private float startTranslationX, startTranslationY;
    private boolean dragging;
    private OnUpdateLayoutParamsListener onUpdateLayoutParamsListener;

    public DragRelativeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnUpdateLayoutParamsListener(OnUpdateLayoutParamsListener listener) {
        onUpdateLayoutParamsListener = listener;
    }

    /**
     * Moves the layout to the given offset from its laid-out place.
     */
    public void setDragParame(int offsetX, int offsetY) {
        setTranslationX(offsetX);
        setTranslationY(offsetY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setTranslationX(startTranslationX + event.getRawX() - downX);
                setTranslationY(startTranslationY + event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && onUpdateLayoutParamsListener != null) {
                    onUpdateLayoutParamsListener.onUpdateLayoutParams((int) getTranslationX(), (int) getTranslationY());
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDrag(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
        startTranslationX = getTranslationX();
        startTranslationY = getTranslationY();
        dragging = false;
    }
}
