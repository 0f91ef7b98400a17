// Stand-in for the base library com.hy.core (not served): spacing around list items, optionally a coloured divider in the bottom gap.
package com.hy.core.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeft;
    private final int mRight;
    private final int mTop;
    private final int mBottom;
    private final Paint mPaint;

    /** Offsets in px; dividerColor 0 leaves the bottom gap transparent. */
    public ItemDecoration(int left, int right, int top, int bottom, int dividerColor) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
        if (dividerColor != 0) {
            mPaint = new Paint();
            mPaint.setColor(dividerColor);
        } else {
            mPaint = null;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mBottom, mPaint);
        }
    }
}
