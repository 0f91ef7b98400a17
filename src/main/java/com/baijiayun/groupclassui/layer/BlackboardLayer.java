/*
 * Shows the blackboard: a background image sits under a BlackImageWindow whose content height
 * spans the configured number of pages. initView rebuilds both views and sets their heights from
 * the current measured height. It then posts a second pass that recomputes the heights after
 * layout and loads either a tiled background picture or a theme color. An inactive room or destroy
 * tears down the window, the pending post and the image load.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baijiayun.glide.Glide;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.groupclassui.window.blackboard.BlackboardListener;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPLogger;

public class BlackboardLayer extends BaseLayer implements BlackboardListener {
    private BlackImageWindow blackImageWindow;
    private ImageView bgLayout;
    private int whiteboardHeight = 0;
    private ShapePaint shapePaint;
    private SimpleTarget<Bitmap> simpleTarget;
    private Runnable runnable;

    public BlackboardLayer(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier window and destroys it first; a stored shape paint is handed to the new
     * window.
     */
    public void initView() {
        removeAllViews();
        if (blackImageWindow != null) {
            blackImageWindow.onDestroy();
        }
        blackImageWindow = new BlackImageWindow(getContext());
        blackImageWindow.initListener();
        bgLayout = new ImageView(getContext());
        bgLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added before the blackboard window, so it draws underneath.
        addView(bgLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(blackImageWindow.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWhiteboardViewHeight();
        if (shapePaint != null) {
            blackImageWindow.setShapePaint(shapePaint);
        }
    }

    @Override
    public boolean onRoomStatusChange(boolean isRoomActive) {
        // Acts only once the base reports the layer attached; the result is true either way.
        if (super.onRoomStatusChange(isRoomActive)) {
            if (!isRoomActive) {
                unSubscribe();
            }
        }
        return true;
    }

    private void unSubscribe() {
        LPLogger.d("wtf", "blackboardLayer unSubscribe");
        removeCallbacks(runnable);
        if (blackImageWindow != null) {
            blackImageWindow.onDestroy();
        }
        blackImageWindow = null;
        // Cancels the background picture load so that a late bitmap is not applied after teardown.
        Glide.with(getContext().getApplicationContext()).clear(simpleTarget);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribe();
    }

    private void initWhiteboardViewHeight() {
        // One-on-one uses MATCH_PARENT here. Other templates multiply the measured height by the
        // page count: 600 px and 3 pages gives 1800. Before the first layout the measured height
        // is 0, which the posted pass corrects.
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            whiteboardHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().liveBlackboardPages;
        }
        blackImageWindow.initWhiteBoardHeight(whiteboardHeight);
        bgLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMeasuredHeight()));
        // Posting defers the second pass until after queued layout. The runnable is kept so that
        // unSubscribe can remove it.
        post(runnable = this::initWhiteboardBackground);
    }

    private void initWhiteboardBackground() {
        // onDestroy sets router to null, so a pass that runs after destroy stops here.
        if (router == null) {
            return;
        }
        String backgroundPicUrl = router.getLiveRoom().getWhiteboardBackgroundUrl();
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            // After layout, the one-on-one height becomes exactly one measured page instead of
            // MATCH_PARENT.
            whiteboardHeight = getMeasuredHeight();
        } else {
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().liveBlackboardPages;
        }
        // The background stays one page tall while the window content spans all pages.
        bgLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMeasuredHeight()));
        blackImageWindow.initWhiteBoardHeight(whiteboardHeight);

        // A picture is used only when the room is not on the default whiteboard and the url is
        // non-empty; otherwise the theme's blackboard color fills the background.
        if (!router.getLiveRoom().getIsDefaultWhiteBoard() && !TextUtils.isEmpty(backgroundPicUrl)) {
            simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                    // Repeating on both axes tiles the picture across the view instead of
                    // stretching it.
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgLayout.setImageDrawable(drawable);
                }
            };
            Glide.with(getContext()).asBitmap().load(backgroundPicUrl).into(simpleTarget);
        } else {
            ColorDrawable drawable = new ColorDrawable(Utils.getColorFromThemeConfigByAttrId(
                    getContext(), R.attr.bjysc_blackboard_color));
            bgLayout.setImageDrawable(drawable);
        }
    }

    @Override
    public void scrollTo(float percent) {
        blackImageWindow.scrollTo(percent);
    }

    @Override
    public BlackImageWindow getBlackImageWindow() {
        return blackImageWindow;
    }

    @Override
    public void setShapePaint(ShapePaint shapePaint) {
        // The paint is only stored here; it reaches a window at the next initView call.
        this.shapePaint = shapePaint;
    }
}
