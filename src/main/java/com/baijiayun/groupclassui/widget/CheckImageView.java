/*
 * An image view that implements Checkable. setChecked stores the flag, swaps between the checked
 * and unchecked drawables, and refreshes the drawable state so state_checked selectors match. Only
 * after that does it notify the listener. The drawables come from the bjy_checked_src and
 * bjy_unchecked_src attributes or from the setters, and each setter redraws at once.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.groupclassui.R;

/**
 * ImageView that shows one drawable when checked and another when not. Clicks do not toggle it;
 * the owner calls setChecked.
 */
public class CheckImageView extends AppCompatImageView implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private Drawable checkedDrawable;
    private Drawable unCheckedDrawable;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckImageView(Context context) {
        this(context, null);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BjyCheckImageView, defStyleAttr, 0);
        checkedDrawable = a.getDrawable(R.styleable.BjyCheckImageView_bjy_checked_src);
        unCheckedDrawable = a.getDrawable(R.styleable.BjyCheckImageView_bjy_unchecked_src);
        a.recycle();
        // checked starts false, so the unchecked drawable shows first; when it is null, the image
        // the base class set from its own attributes stays.
        updateImage();
    }

    public void setCheckedDrawable(Drawable drawable) {
        checkedDrawable = drawable;
        updateImage();
    }

    public void setUnCheckedDrawable(Drawable drawable) {
        unCheckedDrawable = drawable;
        updateImage();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * The listener hears only real changes.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        updateImage();
        // Refreshing makes onCreateDrawableState run again, so backgrounds or tints keyed on
        // state_checked follow the new value.
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    private void updateImage() {
        Drawable drawable = checked ? checkedDrawable : unCheckedDrawable;
        // A null drawable for the current state leaves the previous image showing rather than
        // clearing it; for example, with no checked drawable, checking the view keeps the
        // unchecked image.
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }
}
