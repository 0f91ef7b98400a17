/*
 * Gives views a shadow by setting an outline provider that draws a rounded rectangle over the
 * view's current width and height, plus an elevation of half the shadow radius. An instance holds
 * one corner radius and one shadow radius and remembers every view it was set on, so reInit can
 * apply the same shadow to all of them again. The one-argument setViewBoundShadow builds a fresh
 * instance on each call and does not return it, so views shadowed that way cannot be reapplied
 * through reInit.
 */
package com.baijiayun.groupclassui.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Casts a shadow around a view's bounds: a rounded outline plus elevation.
 */
public class ShadowUtil {
    private final int cornerRadius;
    private final int shadowRadius;
    /**
     * A view is added on every setViewBoundShadow call and never removed, so a view set twice is
     * listed twice and reInit applies its shadow twice.
     */
    private final List<View> views = new ArrayList<>();

    private ShadowUtil(int cornerRadius, int shadowRadius) {
        this.cornerRadius = cornerRadius;
        this.shadowRadius = shadowRadius;
    }

    public static ShadowUtil Create(int cornerRadius, int shadowRadius) {
        return new ShadowUtil(cornerRadius, shadowRadius);
    }

    /**
     * The default shadow: 4 dp corners, 8 dp spread.
     */
    public static void setViewBoundShadow(View view) {
        if (view == null) {
            return;
        }
        setViewBoundShadow(view, Create(DisplayUtils.dip2px(view.getContext(), 4),
                DisplayUtils.dip2px(view.getContext(), 8)));
    }

    public static void setViewBoundShadow(View view, ShadowUtil shadowUtil) {
        if (view == null || shadowUtil == null) {
            return;
        }
        shadowUtil.views.add(view);
        shadowUtil.apply(view);
    }

    /**
     * Applies the shadow again to every view it was set on, e.g. after their size changed.
     */
    public static void reInit(ShadowUtil shadowUtil) {
        if (shadowUtil == null) {
            return;
        }
        for (View view : shadowUtil.views) {
            shadowUtil.apply(view);
        }
    }

    private void apply(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
            }
        });
        // Elevation is half the given radius; for example, a shadowRadius of 16 px gives an
        // elevation of 8 px.
        view.setElevation(shadowRadius / 2f);
        // Invalidating makes the provider run again, so the rounded rectangle follows the view's
        // size at that moment.
        view.invalidateOutline();
    }
}
