/*
 * Builds and drives a draggable whiteboard toolbar for a live class room. It inflates the toolbar
 * layout, hides buttons by user role, class template and full-screen mode, and turns button taps
 * into events posted on router subjects keyed by EventKey. Tool buttons act as a single-choice
 * group: updateChecked and the inherited lastImageId field track the one highlighted tool, and a
 * ResetToolbarStatus event clears it. Color, shape and laser-visibility events come back in
 * through subscribe, which is called only from onRoomStatusChange and whose disposables are
 * cleared when the status turns off or the window is destroyed.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.drawable.DrawableBuilder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.ShadowUtil;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.widget.CheckImageView;
import com.baijiayun.groupclassui.widget.DragRelativeLayout;
import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ToolbarWindow extends ToolbarBaseWindow implements ToolbarContract.ToolbarView {

    /**
     * Set in the constructor; when true, the courseware, split line and toolbox buttons are
     * hidden, the laser button is hidden for teachers and assistants, and laser show/hide events
     * are ignored.
     */
    private boolean isFullScreen;
    /**
     * Created in the constructor with this view; select, brush and marker taps call into it to
     * change the drawing mode.
     */
    private ToolbarContract.ToolbarPresenter presenter;

    /**
     * Returns null before the view exists; otherwise the cast relies on onCreateView having
     * installed FrameLayout.LayoutParams.
     */
    public FrameLayout.LayoutParams getParams() {
        if (view == null) {
            return null;
        }
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * Setup order: the presenter gets the router, then the root container gets its background and
     * shadow, then buttons are hidden by role, the color indicators are set and finally the click
     * listeners are wired, all sharing updateChecked for highlight state.
     */
    public ToolbarWindow(Context context, boolean isFullScreen) {
        super(context);
        this.isFullScreen = isFullScreen;
        presenter = new ToolbarPresenter(this);
        presenter.setRouter(iRouter);

        initDrawable();
        // Both shadow arguments are given in dp and converted to pixels for the current screen
        // density.
        ShadowUtil.setViewBoundShadow(view.findViewById(R.id.bjysc_toolbar_root_container),
                ShadowUtil.Create(DisplayUtils.dip2px(context, 2), DisplayUtils.dip2px(context, 20)));
        //学生或全屏时不显示课件管理、分割线、工具箱
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student || isFullScreen) {
            $.id(R.id.activity_toolbar_split_line).view().setVisibility(View.GONE);
            $.id(R.id.activity_toolbar_courseware_image).view().setVisibility(View.GONE);
            $.id(R.id.activity_toolbar_box_image).view().setVisibility(View.GONE);
        } else if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            //助教隐藏互动工具箱
            $.id(R.id.activity_toolbar_box_image).view().setVisibility(View.GONE);
        }

        // Together with the next check, the laser button starts visible only for teachers and
        // assistants outside full screen, or for user types other than the four tested;
        // LaserShowState events can change this later.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student || iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Visitor) {
            //学生、游客隐藏激光笔
            $.id(R.id.activity_toolbar_laser_image).visibility(View.GONE);
        }

        if (isFullScreen && (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher || iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant)) {
            //全屏时老师、助教隐藏激光笔
            $.id(R.id.activity_toolbar_laser_image).visibility(View.GONE);
        }

        // Each color indicator starts blue; DrawColorChange events handled in subscribe replace it
        // with the chosen color.
        $.id(R.id.activity_toolbar_word_color).view().setBackgroundColor(ContextCompat.getColor(context, R.color.bjysc_toolbar_blue));
        $.id(R.id.activity_toolbar_brush_color).view().setBackgroundColor(ContextCompat.getColor(context, R.color.bjysc_toolbar_blue));
        $.id(R.id.activity_toolbar_graph_color).view().setBackgroundColor(ContextCompat.getColor(context, R.color.bjysc_toolbar_blue));
        $.id(R.id.activity_toolbar_marker_color).view().setBackgroundColor(ContextCompat.getColor(context, R.color.bjysc_toolbar_blue));

        // The PPT auth button is not a CheckImageView, so its state lives in the view's selected
        // flag; every tap first posts a reset and then flips that flag through updateChecked.
        $.id(R.id.toolbar_ppt_auth_img).clicked(view -> {
            boolean isChecked = $.id(R.id.toolbar_ppt_auth_img).view().isSelected();
            iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            updateChecked(R.id.toolbar_ppt_auth_img, isChecked);
        });

        $.id(R.id.activity_toolbar_selector_image).clicked(view -> {
            // The handlers treat isChecked as the state before this tap: true means the tool was
            // active and this tap turns it off through a reset, false means it is being turned on.
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_selector_image).view()).isChecked();
            //点击toolbar上选择按钮时，切换为选择模式
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            } else {
                presenter.selectMode(true);
            }

            updateChecked(R.id.activity_toolbar_selector_image, isChecked);
        });

        $.id(R.id.activity_toolbar_brush_image).clicked(view -> {
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_brush_image).view()).isChecked();
            //点击toolbar上画笔按钮时，切换为画笔模式
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            } else {
                // The presenter receives a two-item list, the line mode first and the button view
                // second; the marker handler sends the same shape with MARKER_MODE.
                List<Object> list = new ArrayList<>();
                list.add(DrawLineMode.LINE_MODE);
                list.add($.id(R.id.activity_toolbar_brush_image).view());
                presenter.lineDrawMode(list);
            }
            updateChecked(R.id.activity_toolbar_brush_image, isChecked);
        });

        $.id(R.id.activity_toolbar_marker_image).clicked(view -> {
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_marker_image).view()).isChecked();
            //点击toolbar上马克笔按钮时，切换为马克笔模式
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            } else {
                List<Object> list = new ArrayList<>();
                list.add(DrawLineMode.MARKER_MODE);
                list.add($.id(R.id.activity_toolbar_marker_image).view());
                presenter.lineDrawMode(list);
            }
            updateChecked(R.id.activity_toolbar_marker_image, isChecked);
        });

        $.id(R.id.activity_toolbar_graph_image).clicked(view -> {
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_graph_image).view()).isChecked();
            //点击toolbar上图形按钮时，展示图形绘制菜单
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            } else {
                // Here the graph button only opens the shape menu; its icons change later, when a
                // GraphDrawEnable shape arrives in subscribe.
                iRouter.getSubjectByKey(EventKey.GraphMenuEnable).onNext(view);
            }
            updateChecked(R.id.activity_toolbar_graph_image, isChecked);
        });

        // Laser taps post no draw event themselves; turning laser drawing on or off is reported by
        // the checked-change listener below.
        $.id(R.id.activity_toolbar_laser_image).clicked(view -> {
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_laser_image).view()).isChecked();
            //激光笔模式
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            }
            updateChecked(R.id.activity_toolbar_laser_image, isChecked);
        });

        ((CheckImageView)$.id(R.id.activity_toolbar_laser_image).view()).setOnCheckedChangeListener(isChecked -> {
            // Publishes whatever checked state the laser button reports, so laser drawing follows
            // the button state rather than the tap handler.
            iRouter.getSubjectByKey(EventKey.LaserDrawEnable).onNext(isChecked);
        });

        $.id(R.id.activity_toolbar_word_image).clicked(view -> {
            boolean isChecked = ((CheckImageView)$.id(R.id.activity_toolbar_word_image).view()).isChecked();
            //点击toolbar上文字按钮时，切换为文字模式
            if (isChecked) {
                iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
            } else {
                iRouter.getSubjectByKey(EventKey.DrawTextEnable).onNext($.id(R.id.activity_toolbar_word_image).view());
            }
            updateChecked(R.id.activity_toolbar_word_image, isChecked);
        });

        // Eraser, courseware and toolbox taps only post an event and leave the highlighted tool
        // and lastImageId untouched.
        $.id(R.id.activity_toolbar_eraser_image).clicked(view -> {
            //点击toolbar上橡皮按钮时，处于删除图形状态
            iRouter.getSubjectByKey(EventKey.GraphEraseMode).onNext(true);
        });

        $.id(R.id.activity_toolbar_courseware_image).clicked(view -> {
            //点击toolbar上课件管理按钮时，课件管理
            iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true);
        });

        $.id(R.id.activity_toolbar_box_image).clicked(view -> {
            //点击toolbar上工具箱按钮时，工具箱
            iRouter.getSubjectByKey(EventKey.ToolBox).onNext(true);
        });
    }

    /**
     * Top margins in dp used by onCreateView: the small one for teachers and assistants on phones,
     * the big one otherwise.
     */
    static final int TOOL_WINDOW_TOP_MARGIN_BIG = 40;
    static final int TOOL_WINDOW_TOP_MARGIN_SMALL = 4;

    /**
     * Makes id the single highlighted tool, or clears it. isChecked is the button's state before
     * the tap: the button is set to the opposite, gets the highlight layer background when turning
     * on, and lastImageId becomes id, or -1 when turning off. Example: brush is active
     * (lastImageId is brush) and marker is tapped with isChecked false, so marker is checked and
     * highlighted, brush is unchecked with its background cleared, and lastImageId becomes marker.
     */
    private void updateChecked(int id, boolean isChecked) {
        if ($.id(id).view() instanceof CheckImageView) {
            ((CheckImageView)$.id(id).view()).setChecked(!isChecked);
        } else {
            $.id(id).view().setSelected(!isChecked);
        }
        $.id(id).view().setBackground(isChecked ? null : ContextCompat.getDrawable(context, R.drawable.tool_bar_check_layer_bg));
        // A different, previously active button is switched off; a plain view flips its selected
        // flag rather than being forced to false.
        if (lastImageId != id && $.id(lastImageId).view() != null) {
            if ($.id(lastImageId).view() instanceof CheckImageView)
                ((CheckImageView)$.id(lastImageId).view()).setChecked(false);
            else
                $.id(lastImageId).view().setSelected(!$.id(lastImageId).view().isSelected());
        }
        // The -1 guard matters because this line uses the view without a null check.
        if (lastImageId != -1 && lastImageId != id)
            $.id(lastImageId).view().setBackground(null);
        // -1 means no tool is active; the ResetToolbarStatus and LaserShowState handlers read this
        // value.
        lastImageId = isChecked ? -1 : id;
    }

    @Override
    protected View onCreateView(Context context) {
        // The root is a DragRelativeLayout so the window can be dragged; setDragParam and
        // setOnUpdateLayoutParamsListener cast back to it.
        view = new DragRelativeLayout(context);

        if (isFullScreen || iRouter.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.ONEONONE) {
            // The layout is inflated with the drag container as its parent, so its views become
            // children of the root.
            LayoutInflater.from(context).inflate(R.layout.bjy_group_activity_brush_toolbar, (ViewGroup) view);
        } else {
            LayoutInflater.from(context).inflate(R.layout.bjy_group_activity_brush_toolbar, (ViewGroup) view);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The default template pins the toolbar to the top end; other templates center it
        // vertically at the end with a 4dp right margin and drop the courseware, split line and
        // toolbox buttons.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.DEFAULT) {
            params.gravity = Gravity.END;
        } else {
            //非默认模版
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            params.rightMargin = DisplayUtils.dip2px(context, 4);
            //隐藏课件管理、分割线、工具箱
            view.findViewById(R.id.activity_toolbar_courseware_image).setVisibility(View.GONE);
            view.findViewById(R.id.activity_toolbar_split_line).setVisibility(View.GONE);
            view.findViewById(R.id.activity_toolbar_box_image).setVisibility(View.GONE);
        }
        // Example: a teacher on a phone gets dip2px(4) as top margin; a student, or anyone on a
        // pad, gets dip2px(40).
        if (iRouter.getLiveRoom().isTeacherOrAssistant() && !Utils.isPad(context)) {
            params.topMargin = DisplayUtils.dip2px(context, TOOL_WINDOW_TOP_MARGIN_SMALL);
        } else {
            params.topMargin = DisplayUtils.dip2px(context, TOOL_WINDOW_TOP_MARGIN_BIG);
        }
        view.setLayoutParams(params);

        return view;
    }

    private void initDrawable() {
        // Root background: the brand container color from the theme, the common dialog corner
        // radius, and a 1dp stroke.
        view.findViewById(R.id.bjysc_toolbar_root_container)
                .setBackground(new DrawableBuilder()
                        .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_brand_container_color))
                        .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_common_dialog_bg_radius))
                        .strokeWidth(DisplayUtils.dip2px(context, 1))
                        .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke_10))
                        .build());
    }

    @Override
    public boolean onRoomStatusChange(boolean status) {
        // Acts only when the base class returns true: status true opens the event subscriptions
        // and false disposes them, so a later true starts from none. This method reports true
        // whatever the base returned.
        if (super.onRoomStatusChange(status)) {
            if (status) {
                subscribe();
            } else {
                compositeDisposable.clear();
            }
        }
        return true;
    }

    /**
     * Rounded swatch for a color indicator; the corner radius of 3 is in pixels, not dp.
     */
    private GradientDrawable getDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(3f);
        drawable.setColor(color);
        return drawable;
    }

    private void subscribe() {
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.DrawColorChange).ofType(ColorSelectData.class)
                .subscribe(selectData -> {
                    // Null data is ignored; otherwise the indicator of the tool named by
                    // getSelectSrc gets a new swatch of the chosen color.
                    if (selectData == null)
                        return;

                    GradientDrawable drawable = getDrawable(selectData.getSelectColor());
                    switch (selectData.getSelectSrc()) {
                        case Text:
                            $.id(R.id.activity_toolbar_word_color).view().setBackground(drawable);
                            break;
                        case Brush:
                            $.id(R.id.activity_toolbar_brush_color).view().setBackground(drawable);
                            break;
                        case Graph:
                            $.id(R.id.activity_toolbar_graph_color).view().setBackground(drawable);
                            break;
                        case Marker:
                            $.id(R.id.activity_toolbar_marker_color).view().setBackground(drawable);
                            break;
                    }
                }));

        // A chosen shape swaps the graph button's checked and unchecked icons and then marks the
        // graph tool active; shape types without a case keep the current icons but still select
        // the tool.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.GraphDrawEnable).ofType(LPConstants.ShapeType.class)
                .subscribe(shapeType -> {
                    CheckImageView graphImage = (CheckImageView)$.id(R.id.activity_toolbar_graph_image).view();
                    Drawable checkedDrawable = null;
                    Drawable unCheckedDrawable = null;
                    switch (shapeType) {
                        case StraightLine:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_line_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_line_unpress);
                            break;
                        case Oval:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_oval_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_oval_unpress);
                            break;
                        case Rect:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_rect_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_rect_unpress);
                            break;
                        case Arrow:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_arrow_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_arrow_unpress);
                            break;
                        case Triangle:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_triangle_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_triangle_unpress);
                            break;
                        case RectSolid:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_rect_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_rect_unpress);
                            break;
                        case OvalSolid:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_oval_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_oval_unpress);
                            break;
                        case TriangleSolid:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_triangle_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_solid_triangle_unpress);
                            break;
                        case DoubleArrow:
                            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_doublearrow_press);
                            unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_graph_doublearrow_unpress);
                            break;
                        default:
                            break;
                    }
                    if (checkedDrawable != null && unCheckedDrawable != null) {
                        graphImage.setCheckedDrawable(checkedDrawable);
                        graphImage.setUnCheckedDrawable(unCheckedDrawable);
                    }
                    updateChecked(R.id.activity_toolbar_graph_image, false);
                    lastImageId = R.id.activity_toolbar_graph_image;
                }));

        // Clears the check and highlight of the active tool but leaves lastImageId unchanged; in
        // the click handlers the updateChecked call that follows a reset sets it.
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).subscribe(aBoolean -> {
            if (lastImageId != -1) {
                if ($.id(lastImageId).view() instanceof CheckImageView) {
                    ((CheckImageView)$.id(lastImageId).view()).setChecked(false);
                }
                $.id(lastImageId).view().setBackground(null);
            }
        }));

        //激光笔显示状态通知
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.LaserShowState).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    // Full screen keeps the laser button hidden whatever these events say.
                    if (isFullScreen) {
                        return;
                    }
                    // Read before the visibility changes, so hiding the laser while it is the
                    // active tool also posts a reset.
                    boolean isLaserSelect = lastImageId == R.id.activity_toolbar_laser_image;
                    if (show) {
                        // Showing the button always starts it unchecked.
                        $.id(R.id.activity_toolbar_laser_image).visibility(View.VISIBLE);
                        ((CheckImageView) $.id(R.id.activity_toolbar_laser_image).view()).setChecked(false);
                    } else {
                        $.id(R.id.activity_toolbar_laser_image).visibility(View.GONE);
                        if (isLaserSelect)
                            iRouter.getSubjectByKey(EventKey.ResetToolbarStatus).onNext(true);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the event subscriptions after the base teardown, so later events no longer
        // reach this window's handlers.
        compositeDisposable.clear();
    }

    /**
     * Names the tool that a color or width choice targets; subscribe uses it to pick which color
     * indicator to update.
     */
    public enum SelectSrc {
        Brush,
        Marker,
        Graph,
        Text
    }

    /**
     * Payload of DrawColorChange events: the target tool and the chosen color as an int color
     * value.
     */
    public static class ColorSelectData {
        private SelectSrc selectSrc;
        private int selectColor;

        public SelectSrc getSelectSrc() {
            return selectSrc;
        }

        public int getSelectColor() {
            return selectColor;
        }

        public ColorSelectData(SelectSrc selectSrc, int color) {
            this.selectSrc = selectSrc;
            this.selectColor = color;
        }
    }

    /**
     * Pairs a target tool with a stroke width, carrying data only.
     */
    public static class WidthSelectData {
        private SelectSrc selectSrc;
        private float width;

        public SelectSrc getSelectSrc() {
            return selectSrc;
        }

        public float getWidth() {
            return width;
        }

        public WidthSelectData(SelectSrc selectSrc, float width) {
            this.selectSrc = selectSrc;
            this.width = width;
        }
    }

    /**
     * Hands the listener to the DragRelativeLayout root so it hears drag-driven layout updates.
     */
    public void setOnUpdateLayoutParamsListener(final DragRelativeLayout.OnUpdateLayoutParamsListener listener) {
        ((DragRelativeLayout)view).setOnUpdateLayoutParamsListener(listener);
    }

    /**
     * Forwards the drag offsets to the DragRelativeLayout root; the cast requires onCreateView to
     * have run.
     */
    public void setDragParam(int offsetX, int offsetY) {
        ((DragRelativeLayout)view).setDragParame(offsetX, offsetY);
    }

    /**
     * Shows or hides the PPT auth area and the brush button container independently of each other.
     */
    public void updateView(boolean showAuth, boolean showBrush) {
        $.id(R.id.toolbar_ppt_auth).visibility(showAuth ? View.VISIBLE : View.GONE);
        $.id(R.id.brush_container).visibility(showBrush ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }
}
