package com.baijiayun.groupclassui.container;

import android.graphics.Paint;

/**
 * Paint the blackboard hands to its whiteboard for drawing shapes.
 */
public class ShapePaint extends Paint {
    public ShapePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }
}
