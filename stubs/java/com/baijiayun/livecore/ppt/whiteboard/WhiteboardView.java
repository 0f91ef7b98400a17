// Stand-in for the room SDK's whiteboard renderer (not rebuilt): keeps its mode, shape, colour and bitmap shapes.
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUploadDocModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard. It draws only the outlines of its bitmap shapes (strokes are not rendered), but keeps
 * what a test checks: the edit mode, the shape type, the height, and the bitmap shapes with their
 * selection. In {@link Mode#SELECT} a tap selects the top bitmap shape under it
 * (or clears the selection); in {@link Mode#ERASER} a tap erases it. Selection changes are emitted (on the
 * calling thread) on {@link #getObservableOfBitmapSelected()}.
 */
public class WhiteboardView extends View {

    public enum Mode {
        NORMAL, SELECT, DOODLE, MARKER, SHAPE, TEXT, ERASER, LASER
    }

    /**
     * An image on the whiteboard, in whiteboard pixels.
     */
    public static class BitmapShape {
        public int x;
        public int y;
        public final int width;
        public final int height;
        /**
         * The last value set by {@link #scaleSelectedBitmap(int)}; 0 until then.
         */
        public int scale;

        BitmapShape(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        boolean contains(float px, float py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }
    }

    private Mode mode = Mode.NORMAL;
    private LPConstants.ShapeType shapeType;
    private int paintColor = Color.BLUE;
    private int whiteboardHeight;
    private final List<BitmapShape> bitmapShapes = new ArrayList<>();
    private BitmapShape selectedBitmap;
    private final BehaviorSubject<Boolean> bitmapSelected = BehaviorSubject.createDefault(false);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WhiteboardView(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Leaving SELECT clears the bitmap selection.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode != Mode.SELECT) {
            selectBitmap(null);
        }
    }

    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }

    /**
     * Picks the shape to draw and switches to {@link Mode#SHAPE}.
     */
    public void setShapeType(LPConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
        setMode(Mode.SHAPE);
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        invalidate();
    }

    public int getWhiteboardHeight() {
        return whiteboardHeight;
    }

    /**
     * Height in px (or MATCH_PARENT); applied to the layout params if the view has any.
     */
    public void setWhiteboardHeight(int height) {
        whiteboardHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Scrolls to a fraction (0..1) of the part of the whiteboard below the visible area.
     */
    public void scrollToPercent(float percent) {
        float scrollPercent = Math.max(0f, Math.min(1f, percent));
        int visible = getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
        int hidden = Math.max(0, getHeight() - visible);
        setScrollY((int) (hidden * scrollPercent));
    }

    public List<BitmapShape> getBitmapShapes() {
        return new ArrayList<>(bitmapShapes);
    }

    public BitmapShape getSelectedBitmap() {
        return selectedBitmap;
    }

    public Observable<Boolean> getObservableOfBitmapSelected() {
        return bitmapSelected;
    }

    /**
     * Puts an image on top, centred horizontally at the top of the visible area, and selects it.
     */
    public void addBitmap(LPUploadDocModel model) {
        int x = Math.max(0, (getWidth() - model.width) / 2);
        BitmapShape shape = new BitmapShape(x, getScrollY(), model.width, model.height);
        bitmapShapes.add(shape);
        selectBitmap(shape);
    }

    /**
     * null clears the selection; emits whether a bitmap is selected when that changes.
     */
    public void selectBitmap(BitmapShape shape) {
        BitmapShape old = selectedBitmap;
        selectedBitmap = shape != null && bitmapShapes.contains(shape) ? shape : null;
        if ((old == null) != (selectedBitmap == null)) {
            bitmapSelected.onNext(selectedBitmap != null);
        }
        invalidate();
    }

    public void scaleSelectedBitmap(int scale) {
        if (selectedBitmap != null) {
            selectedBitmap.scale = scale;
            invalidate();
        }
    }

    /**
     * 0 one layer up, 1 one layer down, 2 to the top, 3 to the bottom (the bitmap window's codes).
     */
    public void switchSelectedBitmapLayer(int code) {
        if (selectedBitmap == null) {
            return;
        }
        int index = bitmapShapes.indexOf(selectedBitmap);
        int target;
        switch (code) {
            case 0:
                target = Math.min(index + 1, bitmapShapes.size() - 1);
                break;
            case 1:
                target = Math.max(index - 1, 0);
                break;
            case 2:
                target = bitmapShapes.size() - 1;
                break;
            case 3:
                target = 0;
                break;
            default:
                return;
        }
        bitmapShapes.remove(index);
        bitmapShapes.add(target, selectedBitmap);
        invalidate();
    }

    public void eraseSelectedBitmap() {
        if (selectedBitmap != null) {
            bitmapShapes.remove(selectedBitmap);
            selectBitmap(null);
        }
    }

    /**
     * Drops every shape and completes the selection observable.
     */
    public void destroy() {
        selectBitmap(null);
        bitmapShapes.clear();
        bitmapSelected.onComplete();
    }

    private BitmapShape bitmapAt(float x, float y) {
        for (int i = bitmapShapes.size() - 1; i >= 0; i--) {
            if (bitmapShapes.get(i).contains(x, y)) {
                return bitmapShapes.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.NORMAL) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BitmapShape hit = bitmapAt(event.getX(), event.getY() + getScrollY());
            if (mode == Mode.SELECT) {
                selectBitmap(hit);
            } else if (mode == Mode.ERASER && hit != null) {
                bitmapShapes.remove(hit);
                if (hit == selectedBitmap) {
                    selectBitmap(null);
                }
                invalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BitmapShape shape : bitmapShapes) {
            boolean selected = shape == selectedBitmap;
            outlinePaint.setColor(selected ? paintColor : Color.GRAY);
            outlinePaint.setStrokeWidth(selected ? 4 : 2);
            canvas.drawRect(shape.x, shape.y, shape.x + shape.width, shape.y + shape.height, outlinePaint);
        }
    }
}
