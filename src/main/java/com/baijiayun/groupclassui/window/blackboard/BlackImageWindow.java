/*
 * Wraps a WhiteboardView that fills a FrameLayout root. Once initListener is called, it maps
 * toolbar events from the router onto the whiteboard: drawing modes, shape types, paint colour,
 * and bitmap insertion and edits. It also sends the whiteboard's bitmap-selection stream back on
 * BitmapShapeSelected. initListener needs iRouter, which BaseWindow sets only when the context is
 * a RouterListener, and each call adds another full set of subscriptions. All of them sit in
 * compositeDisposable, which super.onDestroy disposes before the whiteboard itself is destroyed.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawLineMode;
import com.baijiayun.groupclassui.window.toolbar.ToolbarWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

/**
 * Window holding the whiteboard. initListener hands the toolbar's drawing events from the router
 * to the whiteboard and reports its bitmap selection back on BitmapShapeSelected.
 */
public class BlackImageWindow extends BaseWindow {

    private WhiteboardView whiteboardView;

    public BlackImageWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // This runs inside the BaseWindow constructor. The whiteboardView field has no
        // initialiser, so the value assigned here is not reset once the subclass fields are
        // initialised.
        FrameLayout root = new FrameLayout(context);
        whiteboardView = new WhiteboardView(context);
        root.addView(whiteboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    public void initListener() {
        // true selects and false returns to NORMAL, so a false here also ends whatever mode
        // another event had set.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.SelectModeEnable).ofType(Boolean.class)
                .subscribe(enable -> whiteboardView.setMode(enable ? WhiteboardView.Mode.SELECT : WhiteboardView.Mode.NORMAL)));
        // LINE_MODE maps to DOODLE and MARKER_MODE to MARKER; any other value falls back to
        // NORMAL.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.DrawLineModeEnable).ofType(DrawLineMode.class)
                .subscribe(mode -> whiteboardView.setMode(mode == DrawLineMode.LINE_MODE ? WhiteboardView.Mode.DOODLE
                        : mode == DrawLineMode.MARKER_MODE ? WhiteboardView.Mode.MARKER : WhiteboardView.Mode.NORMAL)));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.GraphDrawEnable).ofType(LPConstants.ShapeType.class)
                .subscribe(whiteboardView::setShapeType));
        // Only true switches to TEXT; false is filtered out, so within this window text mode ends
        // only through another event, such as ResetToolbarStatus.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.DrawTextEnable).ofType(Boolean.class)
                .filter(enable -> enable)
                .subscribe(enable -> whiteboardView.setMode(WhiteboardView.Mode.TEXT)));
        // Turning the laser off drops to NORMAL only while LASER is still the current mode, so a
        // mode chosen after the laser is kept.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.LaserDrawEnable).ofType(Boolean.class)
                .subscribe(enable -> {
                    if (enable) {
                        whiteboardView.setMode(WhiteboardView.Mode.LASER);
                    } else if (whiteboardView.getMode() == WhiteboardView.Mode.LASER) {
                        whiteboardView.setMode(WhiteboardView.Mode.NORMAL);
                    }
                }));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.GraphEraseMode).ofType(Boolean.class)
                .subscribe(enable -> whiteboardView.setMode(enable ? WhiteboardView.Mode.ERASER : WhiteboardView.Mode.NORMAL)));
        // There is no ofType filter here, so a value of any type on ResetToolbarStatus resets the
        // mode to NORMAL.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.ResetToolbarStatus)
                .subscribe(reset -> whiteboardView.setMode(WhiteboardView.Mode.NORMAL)));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.DrawColorChange).ofType(ToolbarWindow.ColorSelectData.class)
                .subscribe(data -> whiteboardView.setPaintColor(data.getSelectColor())));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).ofType(LPUploadDocModel.class)
                .subscribe(whiteboardView::addBitmap));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.BitmapShapeScale).ofType(Integer.class)
                .subscribe(whiteboardView::scaleSelectedBitmap));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).ofType(Integer.class)
                .subscribe(whiteboardView::switchSelectedBitmapLayer));
        // The Boolean value is ignored; a false event also erases the selected bitmap.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.BitmapShapeErase).ofType(Boolean.class)
                .subscribe(erase -> whiteboardView.eraseSelectedBitmap()));
        // This runs in the opposite direction: the whiteboard's own selection events are
        // republished on the router's BitmapShapeSelected subject.
        compositeDisposable.add(whiteboardView.getObservableOfBitmapSelected()
                .subscribe(selected -> iRouter.getSubjectByKey(EventKey.BitmapShapeSelected).onNext(selected)));
    }

    /**
     * Height in px, or MATCH_PARENT.
     */
    public void initWhiteBoardHeight(int height) {
        whiteboardView.setWhiteboardHeight(height);
    }

    public void scrollTo(float percent) {
        whiteboardView.scrollToPercent(percent);
    }

    public void setShapePaint(ShapePaint shapePaint) {
        // Only the colour is taken from the ShapePaint.
        whiteboardView.setPaintColor(shapePaint.getColor());
    }

    @Override
    public void onDestroy() {
        // Disposing the subscriptions first means no router event reaches the whiteboard once it
        // is destroyed.
        super.onDestroy();
        whiteboardView.destroy();
    }
}
