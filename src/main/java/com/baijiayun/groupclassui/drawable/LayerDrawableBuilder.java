/*
 * Collects drawables in order and wraps them into a LayerDrawable.
 */
package com.baijiayun.groupclassui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a LayerDrawable; layers added later draw on top.
 */
public class LayerDrawableBuilder {
    private final List<Drawable> layers = new ArrayList<>();

    public LayerDrawableBuilder add(Drawable drawable) {
        layers.add(drawable);
        return this;
    }

    public LayerDrawable build() {
        // Each build takes the layers added so far; index 0 is drawn first.
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }
}
