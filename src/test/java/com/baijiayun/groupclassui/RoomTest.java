package com.baijiayun.groupclassui;

import static com.baijiayun.groupclassui.R.id.*;
import static com.baijiayun.groupclassui.global.EventKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver.*;
import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.global.*;
import com.baijiayun.groupclassui.layer.*;
import com.baijiayun.groupclassui.widget.CheckImageView;
import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.*;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView.*;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    TestScheduler clock = new TestScheduler();
    Application app = RuntimeEnvironment.getApplication();
    String error;
    ActivityController<InteractiveClassActivity> ctl;
    InteractiveClassActivity a;
    RouterImpl r;
    LiveRoom room;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    void enter(String code) {
        InteractiveClassUI.enterRoom(app, code, "Tom", "", msg -> error = msg);
        ctl = Robolectric.buildActivity(InteractiveClassActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        a = ctl.get();
        r = (RouterImpl) a.getRouter();
        room = r == null ? null : r.getLiveRoom();
        tick(0);
    }

    void tick(int seconds) {
        for (int i = 0; i <= seconds; i++) {
            ShadowLooper.idleMainLooper();
            clock.advanceTimeBy(i == 0 ? 0 : 1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String text(View t) {
        return ((TextView) t).getText().toString();
    }

    void click(int... ids) {
        for (int id : ids) {
            assertTrue(v(id).isShown());
            v(id).performClick();
            tick(0);
        }
    }

    void mode(Mode m) {
        assertEquals(m, wb().getMode());
    }

    void polls(int tasks, int progress) {
        assertEquals(tasks, room.getExpReportTaskRequestCount());
        assertEquals(progress, room.getExpReportProgressRequestCount());
    }

    void emit(EventKey key, Object value) {
        r.getSubjectByKey(key).onNext(value);
        tick(0);
    }

    void up(double video, double audio) {
        room.getRecorder().emitUpPacketLossRate(new LocalStreamStats(video, audio));
        tick(0);
    }

    void status(String rate, String word, int color) {
        TextView net = v(container_status_bar_network_status);
        assertEquals(rate + word + a.getColor(color), text(v(container_status_bar_rate)) + net.getText() + net.getCurrentTextColor());
    }

    <T> T find(Class<T> cls) {
        return find(a.getWindow().getDecorView(), cls);
    }

    WhiteboardView wb() {
        return find(WhiteboardView.class);
    }

    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T t = find(((ViewGroup) view).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void routerSubjectsClearAndRelease() {
        LiveRoom live = new LiveRoom();
        RouterImpl x = RouterFactory.create(live);
        Object help = x.getSubjectByKey(HelpWindow), code = x.getPublishSubjectByKey(EventCode.AttachVideo);
        assertSame(help, x.getSubjectByKey(HelpWindow));
        assertSame(code, x.getPublishSubjectByKey(EventCode.AttachVideo));
        EventKey[] kept = {ReminderMessage, ReminderErrorMessage, ReminderBlackboardPage};
        for (EventKey k : kept) x.getSubjectByKey(k).onNext("m");
        x.setObjectByKey(HelpWindow, 1);
        x.clear();
        for (EventKey k : kept) assertEquals("m", x.getSubjectByKey(k).getValue());
        assertNotSame(help, x.getSubjectByKey(HelpWindow));
        assertNull(x.getObjectByKey(HelpWindow));
        x.release();
        assertTrue(live.isQuit());
        assertNull(x.getLiveRoom());
        assertNull(x.getSubjectByKey(ReminderMessage).getValue());
    }

    @Test
    public void enterRoomOrFailToListener() {
        enter("team2004");
        assertEquals("My Family", text(v(container_status_bar_class_name)));
        assertTrue(v(activity_toolbar_brush_image).isShown());
        up(0, 3);
        status("3%", "网络一般", R.color.bjysc_net_normal);
        for (String code : new String[]{"", "nope"}) {
            error = null;
            enter(code);
            assertNotNull(code, error);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void lossRateQualityWhileClassRuns() {
        enter("team2010");
        up(0, 50);
        status("--", "--", R.color.bjy_room_main_text);
        room.startClass();
        tick(0);
        up(9, 0.5);
        status("0%", "网络良好", R.color.bjysc_net_good);
        up(9, 1);
        status("1%", "网络一般", R.color.bjysc_net_normal);
        room.getRecorder().setVideoAttached(true);
        up(5, 0);
        status("5%", "网络较差", R.color.bjysc_net_bad);
        for (double d : new double[]{10, 12.5}) room.getPlayer().emitDownLinkLossRate(new RemoteStreamStats(d));
        tick(1);
        status("11%", "网络极差", R.color.bjysc_net_terrible);
        room.endClass();
        tick(0);
        up(50, 50);
        status("--", "--", R.color.bjy_room_main_text);
    }

    @Test
    public void studentStatusBarHelpAndExit() {
        enter("team2004");
        assertFalse(v(container_status_bar_setting).isShown());
        click(container_status_bar_help);
        assertEquals(a.getString(R.string.bjy_room_help_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(container_status_bar_close);
        assertTrue(a.isFinishing());
        ctl.pause().stop().destroy();
        assertTrue(room.isQuit());
    }

    @Test
    public void settingsMirrorSwitchAndSavedState() {
        enter("teacher2004");
        View mirror = v(setting_mirror_switch);
        assertFalse(mirror.isShown());
        click(container_status_bar_setting);
        assertTrue(mirror.isShown());
        for (int i = 0; i < 3; i++) mirror.performClick();
        assertEquals("[1, 0, 1]", room.getMirrorModeRequests().toString());
        click(setting_close_iv);
        assertFalse(mirror.isShown());
        ctl.pause().stop().destroy();
        enter("teacher2004");
        assertTrue(((Switch) v(setting_mirror_switch)).isChecked());
        assertTrue(room.getMirrorModeRequests().isEmpty());
    }

    @Test
    public void toolbarByRoleAndTemplate() {
        int[] ids = {activity_toolbar_courseware_image, activity_toolbar_split_line, activity_toolbar_box_image,
                activity_toolbar_laser_image};
        for (String c : new String[]{"team2004 0000", "assistant2004 1101", "teacher2004 1111", "team2011 0000"}) {
            enter(c.split(" ")[0]);
            for (int i = 0; i < 4; i++) {
                assertEquals(c + i, c.charAt(c.length() - 4 + i) == '1', v(ids[i]).isShown());
            }
        }
        View bar = (View) v(bjysc_toolbar_root_container).getParent();
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
    }

    @Test
    public void toolTogglesReachWhiteboard() {
        enter("teacher2004");
        CheckImageView select = v(activity_toolbar_selector_image), marker = v(activity_toolbar_marker_image),
                laser = v(activity_toolbar_laser_image);
        click(activity_toolbar_selector_image);
        assertTrue(select.isChecked() && select.getBackground() != null);
        mode(Mode.SELECT);
        click(activity_toolbar_brush_image);
        assertFalse(select.isChecked() || select.getBackground() != null);
        mode(Mode.DOODLE);
        click(activity_toolbar_marker_image);
        mode(Mode.MARKER);
        click(activity_toolbar_marker_image);
        assertFalse(marker.isChecked() || marker.getBackground() != null);
        mode(Mode.NORMAL);
        click(activity_toolbar_eraser_image);
        mode(Mode.ERASER);
        click(activity_toolbar_laser_image);
        mode(Mode.LASER);
        emit(LaserShowState, false);
        assertFalse(laser.isShown() || laser.isChecked());
        mode(Mode.NORMAL);
        emit(LaserShowState, true);
        assertTrue(laser.isShown());
        assertFalse(find(CoursewareLayer.class).isShown());
        click(activity_toolbar_courseware_image);
        assertTrue(find(CoursewareLayer.class).isShown());
    }

    @Test
    public void graphMenuPicksShape() {
        enter("teacher2004");
        click(activity_toolbar_graph_image);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(9, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        tick(0);
        assertEquals(ShapeType.Oval, wb().getShapeType());
        mode(Mode.SHAPE);
        ImageView graph = v(activity_toolbar_graph_image);
        assertEquals(R.drawable.ic_graph_oval_press, shadowOf(graph.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textPopup() {
        enter("teacher2004");
        click(activity_toolbar_word_image);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        mode(Mode.TEXT);
        View c = popup.getContentView();
        ((ViewGroup) ((ViewGroup) c.findViewById(group_class_text_setting_color_container)).getChildAt(0)).getChildAt(2).performClick();
        tick(0);
        assertEquals(a.getColor(R.color.bjy_paint_red), ((GradientDrawable) v(activity_toolbar_word_color).getBackground()).getColor().getDefaultColor());
        View sizes = c.findViewById(group_class_text_setting_sizes);
        c.findViewById(group_class_text_setting_text_size).performClick();
        assertEquals(View.VISIBLE, sizes.getVisibility());
        ((ViewGroup) c.findViewById(group_class_text_setting_size_selector_sizes)).getChildAt(3).performClick();
        assertEquals("18", text(c.findViewById(group_class_text_setting_size_selector_preview)));
        ImageView bold = c.findViewById(group_class_text_setting_bold), tilt = c.findViewById(group_class_text_setting_tilt);
        bold.performClick();
        tilt.performClick();
        assertTrue(ShapeUtils.isFontWeight && ShapeUtils.isFontItalic);
        bold.performClick();
        tilt.performClick();
        assertFalse(ShapeUtils.isFontWeight || ShapeUtils.isFontItalic);
        click(activity_toolbar_word_image, activity_toolbar_word_image);
        assertEquals(View.GONE, sizes.getVisibility());
    }

    @Test
    public void bitmapPopup() {
        enter("teacher2004");
        SeekBar bar = v(activity_bitmap_setting_bar);
        assertFalse(bar.isShown());
        emit(GraphBitmapEnable, new LPUploadDocModel());
        emit(GraphBitmapEnable, new LPUploadDocModel());
        assertTrue(bar.isShown());
        BitmapShape shape = wb().getSelectedBitmap();
        int[] buttons = {activity_bitmap_setting_to_bottom, activity_bitmap_setting_up_layer,
                activity_bitmap_setting_down_layer, activity_bitmap_setting_to_top};
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            assertEquals(i % 2, wb().getBitmapShapes().indexOf(shape));
        }
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        bar.setProgress(60);
        assertEquals(40, shape.scale);
        click(activity_bitmap_setting_clear);
        assertEquals(1, wb().getBitmapShapes().size());
        assertFalse(bar.isShown());
    }

    @Test
    public void blackboardHeightAndBackground() {
        enter("oto2003");
        BlackboardLayer layer = find(BlackboardLayer.class);
        assertTrue(layer.getMeasuredHeight() > 0);
        assertEquals(layer.getMeasuredHeight(), wb().getWhiteboardHeight());
        enter("team2004");
        layer = find(BlackboardLayer.class);
        assertEquals(3 * layer.getMeasuredHeight(), wb().getWhiteboardHeight());
        ColorDrawable bg = (ColorDrawable) ((ImageView) layer.getChildAt(0)).getDrawable();
        assertEquals(a.getColor(R.color.bjy_room_blackboard), bg.getColor());
        enter("assistant2004");
        assertEquals("https://example.com/bg/board.png", Glide.getLastLoadedUrl());
    }

    @Test
    public void layerDeferredStatusAndTeardown() {
        enter("team2004");
        BlackboardLayer real = find(BlackboardLayer.class), late = new BlackboardLayer(a);
        late.initView();
        late.onRoomStatusChange(false);
        assertNotNull(late.getBlackImageWindow());
        ViewGroup parent = (ViewGroup) real.getParent();
        parent.addView(late);
        assertNull(late.getBlackImageWindow());
        parent.removeView(real);
        assertNull(real.getBlackImageWindow());
    }

    @Test
    public void teacherTaskThenPollsOpensUrl() {
        enter("teacher2004");
        room.endClass();
        tick(3);
        polls(1, 0);
        room.answerExpReportTask(new LPExpReportTaskModel("t1"));
        tick(0);
        polls(1, 1);
        room.answerExpReportProgress(new LPExpReportProgressModel(1, "u"));
        tick(10);
        polls(1, 1);
        assertEquals("u", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void studentPollsSixStopsOn2OrError() {
        enter("team2004");
        room.endClass();
        tick(0);
        polls(0, 1);
        tick(10);
        polls(0, 6);
        room.queueExpReportProgress(new LPExpReportProgressModel(0, null));
        room.queueExpReportProgress(new LPExpReportProgressModel(2, null));
        room.endClass();
        tick(10);
        polls(0, 8);
        room.queueExpReportProgressError(new Exception());
        room.endClass();
        tick(10);
        polls(0, 9);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
