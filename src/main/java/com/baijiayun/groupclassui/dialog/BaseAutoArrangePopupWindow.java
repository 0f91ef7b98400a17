package com.baijiayun.groupclassui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.ShadowUtil;
import com.baijiayun.groupclassui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Popup whose groups of colour swatches are laid out in rows that fit each group's width. A
 * subclass describes its groups in initViewDataHashMap, fills them with setResSetsMergeColors and
 * builds them into a container with generateView.
 */
public abstract class BaseAutoArrangePopupWindow extends PopupWindow {

    public interface OnColorSelectListener {
        void onColorSelect(int color);
    }

    /**
     * Palette used when a group gets no colours of its own.
     */
    private static final int[] DEFAULT_COLOR_RES = {
            R.color.bjy_paint_black, R.color.bjy_paint_gray, R.color.bjy_paint_red, R.color.bjy_paint_orange,
            R.color.bjysc_toolbar_blue, R.color.bjy_paint_green, R.color.bjy_paint_yellow, R.color.bjy_paint_purple
    };

    protected Context context;
    protected HashMap<Integer, GroupViewData> viewDataHashMap;
    private boolean showShadow = true;
    private View anchor;
    private int direction;

    public BaseAutoArrangePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fills viewDataHashMap with one GroupViewData per group id.
     */
    protected abstract void initViewDataHashMap();

    /**
     * Gives a group its swatches: the colours of colorResSet, or the default palette when null. A
     * tap checks the swatch and hands its colour to the listener.
     */
    protected void setResSetsMergeColors(int[] colorResSet, int groupId, OnColorSelectListener listener) {
        GroupViewData data = viewDataHashMap.get(groupId);
        if (data == null) {
            return;
        }
        data.colors.clear();
        for (int res : colorResSet == null ? DEFAULT_COLOR_RES : colorResSet) {
            data.colors.add(ContextCompat.getColor(context, res));
        }
        data.listener = listener;
    }

    /**
     * Adds every group's swatches to the container, in group id order, as rows of as many swatches
     * as fit the group's width.
     */
    protected void generateView(LinearLayout container) {
        container.setOrientation(LinearLayout.VERTICAL);
        for (GroupViewData data : new TreeMap<>(viewDataHashMap).values()) {
            data.itemViews.clear();
            int perRow = Math.max(1, (data.width + data.space) / (data.itemWidth + data.space));
            LinearLayout row = null;
            for (int i = 0; i < data.colors.size(); i++) {
                if (i % perRow == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    container.addView(row, new LinearLayout.LayoutParams(data.width, data.height));
                }
                View item = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(data.itemWidth, data.itemHeight);
                if (i % perRow != 0) {
                    params.setMarginStart(data.space);
                }
                final int index = i;
                item.setOnClickListener(v -> {
                    data.check(index);
                    if (data.listener != null) {
                        data.listener.onColorSelect(data.colors.get(index));
                    }
                });
                row.addView(item, params);
                data.itemViews.add(item);
            }
            data.check(data.checkedIndex);
        }
    }

    /**
     * Checks the swatch at index in every group, without calling the listeners.
     */
    protected void updateCheckedIndex(int index) {
        for (GroupViewData data : viewDataHashMap.values()) {
            data.check(index);
        }
    }

    protected void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    /**
     * Makes contentView the popup's content, sized to wrap it; a touch outside closes it.
     */
    protected void createView(View contentView, boolean focusable) {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(focusable);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (showShadow) {
            ShadowUtil.setViewBoundShadow(contentView);
        }
        // The offsets follow the content's width: left of the anchor, the popup keeps its right edge where
        // it is when its content grows or shrinks.
        contentView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (isShowing() && right - left != oldRight - oldLeft) {
                int[] offset = offsetFromAnchor(right - left);
                update(anchor, offset[0], offset[1], -1, -1);
            }
        });
    }

    public void show(View anchor) {
        showWithViewOfDirection(anchor, 0);
    }

    /**
     * Shows the popup next to the anchor: left of it (direction < 0, tops aligned), right of it
     * (direction > 0) or below it (0).
     */
    protected void showWithViewOfDirection(View anchor, int direction) {
        this.anchor = anchor;
        this.direction = direction;
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] offset = offsetFromAnchor(content.getMeasuredWidth());
        if (isShowing()) {
            dismiss();
        }
        showAsDropDown(anchor, offset[0], offset[1]);
    }

    /**
     * The x and y offsets from the anchor, for the direction last shown with and a content this wide.
     */
    private int[] offsetFromAnchor(int contentWidth) {
        int gap = DisplayUtils.dip2px(context, 8);
        if (direction < 0) {
            return new int[]{-contentWidth - gap, -anchor.getHeight()};
        } else if (direction > 0) {
            return new int[]{anchor.getWidth() + gap, -anchor.getHeight()};
        }
        return new int[]{0, 0};
    }

    /**
     * The drawable resource, in the theme's product colour when tint is true.
     */
    protected Drawable getDrawable(int drawableRes, boolean tint) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int color = Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color);
        if (drawable != null && tint && color != 0) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    protected int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Closes the popup for good.
     */
    public void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
        dismiss();
        if (viewDataHashMap != null) {
            for (GroupViewData data : viewDataHashMap.values()) {
                data.itemViews.clear();
                data.listener = null;
            }
        }
    }

    /**
     * Size of one group, given in dp: the width its rows may take, the row height, the swatch size
     * and the space between swatches. Also holds the group's colours and which one is checked.
     */
    public static class GroupViewData {
        final int width;
        final int height;
        final int itemWidth;
        final int itemHeight;
        final int space;
        final List<Integer> colors = new ArrayList<>();
        final List<View> itemViews = new ArrayList<>();
        OnColorSelectListener listener;
        int checkedIndex = -1;
        private final int ringWidth;
        private final int uncheckedStroke;
        private final int checkedStrokeColor;
        private final int uncheckedStrokeColor;

        public GroupViewData(Context context, int widthDp, int heightDp, int itemWidthDp, int itemHeightDp, int spaceDp) {
            width = DisplayUtils.dip2px(context, widthDp);
            height = DisplayUtils.dip2px(context, heightDp);
            itemWidth = DisplayUtils.dip2px(context, itemWidthDp);
            itemHeight = DisplayUtils.dip2px(context, itemHeightDp);
            space = DisplayUtils.dip2px(context, spaceDp);
            ringWidth = DisplayUtils.dip2px(context, 2);
            uncheckedStroke = DisplayUtils.dip2px(context, 1);
            int product = Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color);
            checkedStrokeColor = product != 0 ? product : ContextCompat.getColor(context, R.color.bjysc_toolbar_blue);
            uncheckedStrokeColor = ContextCompat.getColor(context, R.color.bjysc_bg_stroke);
        }

        /**
         * Marks the swatch at index checked (a smaller disc inside a ring) and the others
         * unchecked (a full disc with a thin grey edge).
         */
        void check(int index) {
            checkedIndex = index;
            for (int i = 0; i < itemViews.size(); i++) {
                GradientDrawable disc = new GradientDrawable();
                disc.setShape(GradientDrawable.OVAL);
                disc.setColor(colors.get(i));
                if (i == index) {
                    GradientDrawable ring = new GradientDrawable();
                    ring.setShape(GradientDrawable.OVAL);
                    ring.setStroke(ringWidth, checkedStrokeColor);
                    LayerDrawable checked = new LayerDrawable(new Drawable[]{ring, disc});
                    checked.setLayerInset(1, ringWidth * 2, ringWidth * 2, ringWidth * 2, ringWidth * 2);
                    itemViews.get(i).setBackground(checked);
                } else {
                    disc.setStroke(uncheckedStroke, uncheckedStrokeColor);
                    itemViews.get(i).setBackground(disc);
                }
                itemViews.get(i).setSelected(i == index);
            }
        }
    }
}
