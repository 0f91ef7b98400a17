/*
 * Builds the toolbar panel for a bitmap shape: a seek bar that publishes a scale value while the
 * user drags, and buttons that publish layer-order codes or an erase request. Each control only
 * posts to a router subject, so whatever listens on BitmapShapeScale, BitmapShapeLayerSwitch and
 * BitmapShapeErase performs the actual change.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.drawable.DrawableBuilder;
import com.baijiayun.groupclassui.drawable.LayerDrawableBuilder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapSettingWindow extends ToolbarBaseWindow {

    /**
     * Set only between touch start and stop, so progress changes not caused by a drag are not
     * published.
     */
    private AtomicBoolean isStartTracking = new AtomicBoolean(false);

    public BitmapSettingWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected View onCreateView(Context context) {
        // Stores the inflated layout in the inherited view field as well as returning it, and
        // gives it wrap-content size in a FrameLayout parent.
        view = LayoutInflater.from(context).inflate(R.layout.activity_bitmap_setting_window, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return view;
    }

    private void init() {
        // The white line is the track layer; a matching line in the theme's product color below
        // forms the progress layer.
        Drawable trackDrawable = new DrawableBuilder()
                .line()
                .cornerRadius(DisplayUtils.dip2px(context, 20))
                .solidColor(ContextCompat.getColor(context, R.color.bjysc_white))
                .strokeWidth(DisplayUtils.dip2px(context, 2))
                .strokeColor(ContextCompat.getColor(context, R.color.bjysc_white))
                .build();

        Drawable progressDrawable = new DrawableBuilder()
                .line()
                .cornerRadius(DisplayUtils.dip2px(context, 20))
                .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color))
                .strokeWidth(DisplayUtils.dip2px(context, 2))
                .strokeColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color))
                .build();

        // ClipDrawable with CENTER gravity and HORIZONTAL orientation trims equal amounts from
        // both ends, so the colored line shows as a centered strip whose width follows the
        // drawable's level.
        ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.CENTER, ClipDrawable.HORIZONTAL);
        ((SeekBar) $.id(R.id.activity_bitmap_setting_bar).view()).setProgressDrawable(new LayerDrawableBuilder().add(trackDrawable).add(clipProgressDrawable).build());

        ((SeekBar) $.id(R.id.activity_bitmap_setting_bar).view()).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is forwarded only while a drag is under way.
                if (isStartTracking.get()) {
                    iRouter.getSubjectByKey(EventKey.BitmapShapeScale).onNext(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isStartTracking.set(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isStartTracking.set(false);
            }
        });
        // Each layer button sends a fixed code on BitmapShapeLayerSwitch: up_layer 0, down_layer
        // 1, to_top 2, to_bottom 3; listeners must use the same mapping.
        $.id(R.id.activity_bitmap_setting_down_layer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(1);
            }
        });
        $.id(R.id.activity_bitmap_setting_to_bottom).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(3);

            }
        });
        $.id(R.id.activity_bitmap_setting_up_layer).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(0);

            }
        });
        $.id(R.id.activity_bitmap_setting_to_top).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).onNext(2);
            }
        });
        $.id(R.id.activity_bitmap_setting_clear).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Erase goes out as true on its own subject, separate from the layer codes.
                iRouter.getSubjectByKey(EventKey.BitmapShapeErase).onNext(true);

            }
        });

    }
}
