/*
 * Layer that fills itself with a single course manage window. The window is created while the base
 * constructor runs and destroyed before the base releases its subscriptions.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.window.coursewaremanage.CourseManageWindow;

public class CoursewareLayer extends BaseLayer {

    private CourseManageWindow courseManageWindow;

    public CoursewareLayer(Context context) {
        super(context);
    }

    public CoursewareLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursewareLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoursewareLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called from the BaseLayer constructor, so the window exists and is added as soon as
     * construction ends.
     */
    @Override
    public void init() {
        super.init();

        addCoursewareWindow();
    }

    private void addCoursewareWindow() {
        if (courseManageWindow == null) {
            courseManageWindow = new CourseManageWindow(getContext());
        }
        addWindow(courseManageWindow, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy() {
        // The window is destroyed before super.onDestroy clears router and lifecycle.
        if (courseManageWindow != null) {
            courseManageWindow.onDestroy();
        }
        courseManageWindow = null;
        super.onDestroy();
    }
}
