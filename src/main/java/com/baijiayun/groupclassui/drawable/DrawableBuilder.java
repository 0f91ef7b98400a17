/*
 * Collects the shape, fill, corner radius and stroke through chained setters, and build applies
 * them to a new GradientDrawable.
 */
package com.baijiayun.groupclassui.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * Builds a GradientDrawable: a rectangle unless line() is called.
 */
public class DrawableBuilder {
    private int shape = GradientDrawable.RECTANGLE;
    /**
     * Kept as an Integer so that "no fill" differs from every colour, including 0.
     */
    private Integer solidColor;
    private float cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    public DrawableBuilder line() {
        shape = GradientDrawable.LINE;
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        return this;
    }

    public DrawableBuilder cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public DrawableBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        // Always applied; the default of 0 gives square corners.
        drawable.setCornerRadius(cornerRadius);
        // A stroke is drawn only for a positive width; its colour is 0 if strokeColor was never
        // set.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
