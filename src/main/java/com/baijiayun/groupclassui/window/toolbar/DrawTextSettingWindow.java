/*
 * Builds the text-tool popup: a color palette, a collapsible font-size list, and bold and italic
 * toggles. Choices go out through the router: colors as ColorSelectData tagged Text on
 * DrawColorChange and sizes on DrawTextSizeChange, while bold and italic are written to static
 * ShapeUtils flags. The window also subscribes to DrawTextSizeChange so its size preview follows
 * any published size, including its own clicks. The router must be set before init because init
 * subscribes through it; show announces DrawTextEnable, and onDestroy disposes the subscription
 * and drops the router.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.BaseAutoArrangePopupWindow;
import com.baijiayun.groupclassui.drawable.DrawableBuilder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.ShadowUtil;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class DrawTextSettingWindow extends BaseAutoArrangePopupWindow {

    private View contentView;
    private View textSizeContainer, textSettingContainer;
    private boolean isTextStrength = false;
    private boolean isTextTilt = false;
    /**
     * Key of the palette group registered in initViewDataHashMap and passed to
     * setResSetsMergeColors; both must use the same value.
     */
    private int colorsGroupId = 1;
    /**
     * The size label currently highlighted; null until the first size is picked.
     */
    private TextView lastCheckedTv = null;

    private ShadowUtil shadowUtil;

    /**
     * Whether the size list and its divider are visible; show resets it to false.
     */
    boolean showTextSizeSelector = false;

    private Disposable disposableTextSize;

    private IRouter iRouter;

    public DrawTextSettingWindow(Context context, IRouter router) {
        super(context);
        // Assigned before init, which subscribes through iRouter.
        iRouter = router;
        contentView = LayoutInflater.from(context).inflate(R.layout.window_draw_text_setting, null);
        init();
        // A palette click first marks IsChangedPaintColor true on the router, then publishes the
        // color tagged as coming from the text tool.
        setResSetsMergeColors(null, colorsGroupId, color -> {
            router.setObjectByKey(EventKey.IsChangedPaintColor, true);
            router.getSubjectByKey(EventKey.DrawColorChange)
                    .onNext(new ToolbarWindow.ColorSelectData(ToolbarWindow.SelectSrc.Text, color));
        });
        LinearLayout colorContainer = contentView.findViewById(R.id.group_class_text_setting_color_container);
        generateView(colorContainer);
        setShowShadow(false);
        createView(contentView, false);
        // The size list gets a shadow built from 2 dp and 24 dp values, and the instance is kept
        // so show can reinitialize it; the settings container uses the default shadow.
        shadowUtil = ShadowUtil.Create(
                DisplayUtils.dip2px(context, 2),
                DisplayUtils.dip2px(context, 24)
        );

        ShadowUtil.setViewBoundShadow(textSizeContainer, shadowUtil);
        ShadowUtil.setViewBoundShadow(textSettingContainer);

        // 默认选中下标为 4 的颜色
        updateCheckedIndex(4);

    }

    private void init() {
        textSizeContainer = contentView.findViewById(R.id.group_class_text_setting_sizes_container);
        textSettingContainer = contentView.findViewById(R.id.bjysc_text_setting_container);

        // The palette group map is filled here, before the constructor calls setResSetsMergeColors
        // with the same group id.
        initViewDataHashMap();
        initDrawable();
        initView();

        // 订阅字体大小选中通知
        disposableTextSize = iRouter.getSubjectByKey(EventKey.DrawTextSizeChange)
                .ofType(Integer.class)
                .subscribe(textSize -> ((TextView) contentView.findViewById(R.id.group_class_text_setting_size_selector_preview))
                        .setText(String.valueOf(textSize)));

        // 显示/隐藏 字号选择
        contentView.findViewById(R.id.group_class_text_setting_text_size)
                .setOnClickListener(view -> {
                    // Tapping the size button toggles the list open or closed.
                    showTextSizeSelector = !showTextSizeSelector;
                    updateSizesContainerParams();
                });

        contentView.findViewById(R.id.group_class_text_setting_bold)
                .setOnClickListener(view -> {
                    isTextStrength = !isTextStrength;
                    // The flag is static on ShapeUtils, so it is shared by everything that reads
                    // it, not only this window; the icon shows the pressed drawable while the flag
                    // is on.
                    ShapeUtils.isFontWeight = isTextStrength;
                    ((ImageView) contentView.findViewById(R.id.group_class_text_setting_bold))
                            .setImageDrawable(isTextStrength ? getDrawable(R.drawable.draw_text_strength_press, true) : ContextCompat.getDrawable(context, R.drawable.draw_text_strength));
                });

        contentView.findViewById(R.id.group_class_text_setting_tilt)
                .setOnClickListener(view -> {
                    isTextTilt = !isTextTilt;
                    // Same toggle pattern for italic, through ShapeUtils.isFontItalic.
                    ShapeUtils.isFontItalic = isTextTilt;
                    ((ImageView) contentView.findViewById(R.id.group_class_text_setting_tilt))
                            .setImageDrawable(isTextTilt ? getDrawable(R.drawable.draw_text_tilt_press, true) : ContextCompat.getDrawable(context, R.drawable.draw_text_tilt));
                });
    }

    private void initDrawable() {
        textSettingContainer.setBackground(
                new DrawableBuilder()
                        .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_brand_container_color))
                        .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_common_dialog_bg_radius))
                        .strokeWidth(DisplayUtils.dip2px(context, 1))
                        .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke_10))
                        .build()
        );

        textSizeContainer.setBackground(
                new DrawableBuilder()
                        .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_base_window_bg_color))
                        .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_common_dialog_bg_radius))
                        .build()
        );
    }

    private void initView() {
        // Twelve fixed sizes; each row's label is drawn at 20 sp whatever size it stands for.
        int[] fontSizes = {12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 40, 80};
        LinearLayout selectorSizes = contentView.findViewById(R.id.group_class_text_setting_size_selector_sizes);
        for (int fontSize : fontSizes) {
            LinearLayout lineView = new LinearLayout(context);
            // One params object is shared by the row and its label, so both are 32 dp wide with a
            // 2 dp start margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 32), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START;
            params.setMarginStart(DisplayUtils.dip2px(context, 2));
            lineView.setLayoutParams(params);
            lineView.setGravity(Gravity.START);
            TextView textView = new TextView(context);
            textView.setLayoutParams(params);
            textView.setTextSize(20);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setText(String.valueOf(fontSize));
            textView.setTextColor(getColor(R.color.bjysc_assistant_text_color));
            lineView.addView(textView);
            lineView.setOnClickListener(v -> {
                // Only one label stays highlighted: the previous one reverts to the default color
                // before the new one takes the product color.
                if (lastCheckedTv != null) {
                    lastCheckedTv.setTextColor(getColor(R.color.bjysc_assistant_text_color));
                }
                textView.setTextColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color));
                // Publishing the size also reaches this window's own subscriber, which updates the
                // preview text.
                iRouter.getSubjectByKey(EventKey.DrawTextSizeChange).onNext(fontSize);
                lastCheckedTv = textView;
            });
            selectorSizes.addView(lineView);
        }
        // Runs once with showTextSizeSelector false, so the list starts hidden.
        updateSizesContainerParams();
    }

    private void updateSizesContainerParams() {
        contentView.findViewById(R.id.group_class_text_setting_sizes)
                .setVisibility(showTextSizeSelector ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.group_class_text_setting_sizes_divider_line)
                .setVisibility(showTextSizeSelector ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViewDataHashMap() {
        viewDataHashMap = new HashMap<Integer, GroupViewData>() {{
            put(colorsGroupId, new GroupViewData(context, 130, 32, 24, 24, 4));
        }};
    }

    @Override
    public void show(View anchor) {
        // Each opening starts with the size list collapsed, whatever state it was left in.
        showTextSizeSelector = false;
        updateSizesContainerParams();
        ShadowUtil.reInit(shadowUtil);
        showWithViewOfDirection(anchor, -1);
        // onDestroy nulls iRouter, so a show after destroy skips the DrawTextEnable event.
        if (iRouter != null){
            iRouter.getSubjectByKey(EventKey.DrawTextEnable).onNext(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the size subscription stops preview updates once the window is gone.
        LPRxUtils.dispose(disposableTextSize);
        iRouter = null;
    }
}
