/*
 * Robolectric tests that enter a class through InteractiveClassUI.enterRoom with a room code, then
 * drive the real InteractiveClassActivity views and the router's subjects. Results are checked on
 * the LiveRoom (request counts, mirror requests, quit flag), on the status bar and toolbar views
 * and on the whiteboard view. RxJava's computation scheduler is replaced by a TestScheduler, so
 * timed work moves only when tick advances it. Any error no subscriber handles is collected and
 * fails the test in tearDown. The room code passed to enter picks the room that is set up.
 */
package com.baijiayun.groupclassui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver.LocalStreamStats;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver.RemoteStreamStats;
import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.RouterFactory;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.layer.CoursewareLayer;
import com.baijiayun.groupclassui.widget.CheckImageView;
import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPExpReportProgressModel;
import com.baijiayun.livecore.models.LPExpReportTaskModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView.Mode;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * Returned for every computation scheduler from setUp on, so intervals and delays fire only
     * when tick advances it, never on wall-clock time.
     */
    TestScheduler clock = new TestScheduler();
    // errors no subscriber handles: on a device they crash the app
    List<Throwable> crashes = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Last message given to the enterRoom error listener. Tests reset it to null before a fresh
     * enter so an old message cannot satisfy a check.
     */
    String error;
    ActivityController<InteractiveClassActivity> controller;
    InteractiveClassActivity activity;
    RouterImpl router;
    LiveRoom room;

    @Before
    public void setUp() {
        // Must be installed before enter, so that timers created while the room starts pick up the
        // test clock when they are scheduled.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Comparing the list's text puts every collected error in the failure message. reset runs
        // first so the plugin hooks are cleared even when this assertion fails.
        assertEquals("[]", crashes.toString());
    }

    /**
     * Starts the room as an app would: enterRoom starts an intent, which is taken from the shadow
     * application and used to build and set up the activity through create, start and resume.
     * router and room stay null when the activity has no router, as happens for a code that fails.
     * The closing tick(0) drains work posted during startup.
     */
    void enter(String code) {
        InteractiveClassUI.enterRoom(app, code, "Tom", "", message -> error = message);
        controller = Robolectric.buildActivity(InteractiveClassActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        router = (RouterImpl) activity.getRouter();
        room = router == null ? null : router.getLiveRoom();
        tick(0);
    }

    /**
     * Runs seconds + 1 rounds. Round 0 only idles the main looper. Each later round idles,
     * advances the clock by one second and idles again, so main-thread work posted by fired timers
     * runs. Example: tick(3) advances 3 seconds in 1-second steps, letting a 1-second interval
     * emit three times with the UI caught up after each.
     */
    void tick(int seconds) {
        for (int i = 0; i <= seconds; i++) {
            ShadowLooper.idleMainLooper();
            clock.advanceTimeBy(i == 0 ? 0 : 1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Each view must be on screen before it is clicked, so clicking a hidden button fails the test
     * instead of passing quietly. Ids are clicked in order, with the looper drained after each.
     */
    void click(int... ids) {
        for (int id : ids) {
            assertTrue(view(id).isShown());
            view(id).performClick();
            tick(0);
        }
    }

    void mode(Mode expected) {
        assertEquals(expected, whiteboard().getMode());
    }

    /**
     * Checks the room's running totals of task requests and progress requests in one call.
     */
    void polls(int tasks, int progress) {
        assertEquals(tasks, room.getExpReportTaskRequestCount());
        assertEquals(progress, room.getExpReportProgressRequestCount());
    }

    void emit(EventKey key, Object value) {
        router.getSubjectByKey(key).onNext(value);
        tick(0);
    }

    /**
     * Arguments are video loss then audio loss. They are pushed through the recorder, then the
     * main looper is drained so the status bar catches up.
     */
    void sendUpLossRate(double video, double audio) {
        room.getRecorder().emitUpPacketLossRate(new LocalStreamStats(video, audio));
        tick(0);
    }

    /**
     * Joins the expected rate text, quality word and resolved color into one string. It is
     * compared with the rate label, the network label and that label's text color, so one failure
     * message shows all three.
     */
    void status(String rate, String word, int color) {
        TextView network = view(R.id.container_status_bar_network_status);
        assertEquals(rate + word + activity.getColor(color), text(view(R.id.container_status_bar_rate)) + network.getText() + network.getCurrentTextColor());
    }

    /**
     * Passes only if the popup's right edge lies strictly left of the word button's left edge on
     * screen.
     */
    void leftOfWordButton(View popup) {
        int[] popupAt = new int[2];
        int[] wordAt = new int[2];
        popup.getLocationOnScreen(popupAt);
        view(R.id.activity_toolbar_word_image).getLocationOnScreen(wordAt);
        assertTrue(popupAt[0] + popup.getWidth() < wordAt[0]);
    }

    <T> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    WhiteboardView whiteboard() {
        return find(WhiteboardView.class);
    }

    /**
     * Depth-first search: the view itself first, then each child in order. It returns the first
     * match or null. For a view that is not a ViewGroup, the loop condition fails at once.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Subjects are cached per key, so repeated lookups return the same object. clear keeps the
     * values of the three reminder keys but replaces the other subjects and drops stored objects.
     * release quits the live room, removes it from the router and leaves the reminder subjects
     * without a value.
     */
    @Test
    public void routerSubjectsClearAndRelease() {
        LiveRoom liveRoom = new LiveRoom();
        RouterImpl router = RouterFactory.create(liveRoom);
        Object helpSubject = router.getSubjectByKey(EventKey.HelpWindow);
        Object codeSubject = router.getPublishSubjectByKey(EventCode.AttachVideo);
        assertSame(helpSubject, router.getSubjectByKey(EventKey.HelpWindow));
        assertSame(codeSubject, router.getPublishSubjectByKey(EventCode.AttachVideo));
        EventKey[] kept = {EventKey.ReminderMessage, EventKey.ReminderErrorMessage, EventKey.ReminderBlackboardPage};
        for (EventKey key : kept) {
            router.getSubjectByKey(key).onNext("m");
        }
        router.setObjectByKey(EventKey.HelpWindow, 1);
        router.clear();
        for (EventKey key : kept) {
            assertEquals("m", router.getSubjectByKey(key).getValue());
        }
        assertNotSame(helpSubject, router.getSubjectByKey(EventKey.HelpWindow));
        assertNull(router.getObjectByKey(EventKey.HelpWindow));
        router.release();
        assertTrue(liveRoom.isQuit());
        assertNull(router.getLiveRoom());
        assertNull(router.getSubjectByKey(EventKey.ReminderMessage).getValue());
    }

    @Test
    public void enterRoomOrFailToListener() {
        enter("team2004");
        assertEquals("My Family", text(view(R.id.container_status_bar_class_name)));
        assertTrue(view(R.id.activity_toolbar_brush_image).isShown());
        // Video 0 with audio 3 is expected to show 3% and the middling quality word in its color.
        sendUpLossRate(0, 3);
        status("3%", "网络一般", R.color.bjysc_net_normal);
        // An empty code and an unknown code must both reach the error listener and finish the
        // activity. error is cleared first so a message from the previous entry cannot pass the
        // check.
        for (String code : new String[]{"", "nope"}) {
            error = null;
            enter(code);
            assertNotNull(code, error);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void lossRateQualityWhileClassRuns() {
        enter("team2010");
        // Before startClass, the bar shows dashes in the default text color whatever the loss.
        sendUpLossRate(0, 50);
        status("--", "--", R.color.bjy_room_main_text);
        room.startClass();
        tick(0);
        // While no video is attached, only audio loss is expected to count: video 9 with audio 0.5
        // shows 0%, and audio 1 shows 1%.
        sendUpLossRate(9, 0.5);
        status("0%", "网络良好", R.color.bjysc_net_good);
        sendUpLossRate(9, 1);
        status("1%", "网络一般", R.color.bjysc_net_normal);
        room.getRecorder().setVideoAttached(true);
        // Once video is attached, video loss counts: 5 shows 5%.
        sendUpLossRate(5, 0);
        status("5%", "网络较差", R.color.bjysc_net_bad);
        // Both downlink samples fall within the same second. The expected 11% matches their mean
        // of 11.25 shown as a whole number, and it is shown instead of the uplink 5% because it is
        // higher.
        for (double lossRate : new double[]{10, 12.5}) {
            room.getPlayer().emitDownLinkLossRate(new RemoteStreamStats(lossRate));
        }
        tick(1);
        status("11%", "网络极差", R.color.bjysc_net_terrible);
        // A downlink of 0 in the next second brings the expected value back to the uplink 5%.
        room.getPlayer().emitDownLinkLossRate(new RemoteStreamStats(0));
        tick(1);
        status("5%", "网络较差", R.color.bjysc_net_bad);
        room.endClass();
        tick(0);
        // After endClass the dashes return, even for 50% loss.
        sendUpLossRate(50, 50);
        status("--", "--", R.color.bjy_room_main_text);
        // With no recorder, after a new start the downlink of 3 alone sets the bar.
        room.setRecorder(null);
        room.startClass();
        tick(0);
        room.getPlayer().emitDownLinkLossRate(new RemoteStreamStats(3));
        tick(1);
        status("3%", "网络一般", R.color.bjysc_net_normal);
    }

    @Test
    public void studentStatusBarHelpAndExit() {
        enter("team2004");
        // The setting button is hidden for this code, while teacher2004 in the next test can open
        // it.
        assertFalse(view(R.id.container_status_bar_setting).isShown());
        click(R.id.container_status_bar_help);
        assertEquals(activity.getString(R.string.bjy_room_help_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(R.id.container_status_bar_close);
        assertTrue(activity.isFinishing());
        // isQuit is checked only after the activity is driven through pause, stop and destroy. The
        // close click itself is only expected to make it finish.
        controller.pause().stop().destroy();
        assertTrue(room.isQuit());
    }

    @Test
    public void settingsMirrorSwitchAndSavedState() {
        enter("teacher2004");
        View mirror = view(R.id.setting_mirror_switch);
        assertFalse(mirror.isShown());
        click(R.id.container_status_bar_setting);
        assertTrue(mirror.isShown());
        // Three clicks flip the switch on, off and on. Each flip sends a request, recorded as 1,
        // 0, 1.
        for (int i = 0; i < 3; i++) {
            mirror.performClick();
        }
        assertEquals("[1, 0, 1]", room.getMirrorModeRequests().toString());
        click(R.id.setting_close_iv);
        assertFalse(mirror.isShown());
        // After destroy, entering the same code again must show the last choice as checked without
        // sending any mirror request.
        controller.pause().stop().destroy();
        enter("teacher2004");
        assertTrue(((Switch) view(R.id.setting_mirror_switch)).isChecked());
        assertTrue(room.getMirrorModeRequests().isEmpty());
    }

    @Test
    public void toolbarByRoleAndTemplate() {
        int[] ids = {R.id.activity_toolbar_courseware_image, R.id.activity_toolbar_split_line, R.id.activity_toolbar_box_image,
                R.id.activity_toolbar_laser_image};
        // Each entry is a room code plus four flags, one per id in ids, where '1' means that tool
        // must be shown. Example: assistant2004 1101 expects the courseware button, the split line
        // and the laser, but not the box button.
        for (String codeAndShown : new String[]{"team2004 0000", "assistant2004 1101", "teacher2004 1111", "team2011 0000"}) {
            enter(codeAndShown.split(" ")[0]);
            for (int i = 0; i < 4; i++) {
                // charAt(length - 4 + i) reads the i-th flag. The message joins the entry and the
                // index so a failure names both.
                assertEquals(codeAndShown + i, codeAndShown.charAt(codeAndShown.length() - 4 + i) == '1', view(ids[i]).isShown());
            }
        }
        // Checked for the last room entered, team2011: the toolbar's parent must sit at the end
        // edge, vertically centered.
        View bar = (View) view(R.id.bjysc_toolbar_root_container).getParent();
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
    }

    @Test
    public void toolTogglesReachWhiteboard() {
        enter("teacher2004");
        CheckImageView select = view(R.id.activity_toolbar_selector_image);
        CheckImageView marker = view(R.id.activity_toolbar_marker_image);
        CheckImageView laser = view(R.id.activity_toolbar_laser_image);
        click(R.id.activity_toolbar_selector_image);
        assertTrue(select.isChecked() && select.getBackground() != null);
        mode(Mode.SELECT);
        // Picking another tool unchecks the selector and removes its highlight background.
        click(R.id.activity_toolbar_brush_image);
        assertFalse(select.isChecked() || select.getBackground() != null);
        mode(Mode.DOODLE);
        click(R.id.activity_toolbar_marker_image);
        mode(Mode.MARKER);
        // Clicking a checked tool a second time unchecks it and returns the whiteboard to NORMAL.
        click(R.id.activity_toolbar_marker_image);
        assertFalse(marker.isChecked() || marker.getBackground() != null);
        mode(Mode.NORMAL);
        click(R.id.activity_toolbar_eraser_image);
        mode(Mode.ERASER);
        click(R.id.activity_toolbar_laser_image);
        mode(Mode.LASER);
        // Hiding the laser from outside while it is active hides and unchecks its button and
        // resets the mode. Showing it again brings the button back.
        emit(EventKey.LaserShowState, false);
        assertFalse(laser.isShown() || laser.isChecked());
        mode(Mode.NORMAL);
        emit(EventKey.LaserShowState, true);
        assertTrue(laser.isShown());
        // The courseware layer stays hidden until its toolbar button is clicked.
        assertFalse(find(CoursewareLayer.class).isShown());
        click(R.id.activity_toolbar_courseware_image);
        assertTrue(find(CoursewareLayer.class).isShown());
    }

    @Test
    public void graphMenuPicksShape() {
        enter("teacher2004");
        click(R.id.activity_toolbar_graph_image);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The shape menu lists 9 items. Item 1 is expected to pick the oval, switch to SHAPE mode
        // and swap the button icon to the pressed oval drawable.
        assertEquals(9, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        tick(0);
        assertEquals(ShapeType.Oval, whiteboard().getShapeType());
        mode(Mode.SHAPE);
        ImageView graph = view(R.id.activity_toolbar_graph_image);
        assertEquals(R.drawable.ic_graph_oval_press, shadowOf(graph.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textPopup() {
        enter("teacher2004");
        click(R.id.activity_toolbar_word_image);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        mode(Mode.TEXT);
        View content = popup.getContentView();
        ((ViewGroup) ((ViewGroup) content.findViewById(R.id.group_class_text_setting_color_container)).getChildAt(0)).getChildAt(2).performClick();
        tick(0);
        assertEquals(activity.getColor(R.color.bjy_paint_red), ((GradientDrawable) view(R.id.activity_toolbar_word_color).getBackground()).getColor().getDefaultColor());
        View sizes = content.findViewById(R.id.group_class_text_setting_sizes);
        // The popup is checked against the word button both before and after the size list is
        // shown.
        leftOfWordButton(content);
        content.findViewById(R.id.group_class_text_setting_text_size).performClick();
        tick(0);
        assertEquals(View.VISIBLE, sizes.getVisibility());
        leftOfWordButton(content);
        ((ViewGroup) content.findViewById(R.id.group_class_text_setting_size_selector_sizes)).getChildAt(3).performClick();
        assertEquals("18", text(content.findViewById(R.id.group_class_text_setting_size_selector_preview)));
        ImageView bold = content.findViewById(R.id.group_class_text_setting_bold);
        ImageView tilt = content.findViewById(R.id.group_class_text_setting_tilt);
        // Bold and italic are static flags in ShapeUtils, so they outlive the activity. Clicking
        // each button twice must return both to false.
        bold.performClick();
        tilt.performClick();
        assertTrue(ShapeUtils.isFontWeight && ShapeUtils.isFontItalic);
        bold.performClick();
        tilt.performClick();
        assertFalse(ShapeUtils.isFontWeight || ShapeUtils.isFontItalic);
        // After two more clicks on the word button, the size list is expected to be collapsed
        // again.
        click(R.id.activity_toolbar_word_image, R.id.activity_toolbar_word_image);
        assertEquals(View.GONE, sizes.getVisibility());
    }

    @Test
    public void bitmapPopup() {
        enter("teacher2004");
        SeekBar bar = view(R.id.activity_bitmap_setting_bar);
        assertFalse(bar.isShown());
        // Two bitmaps are sent so the selected one has another shape to move past in the layer
        // order.
        emit(EventKey.GraphBitmapEnable, new LPUploadDocModel());
        emit(EventKey.GraphBitmapEnable, new LPUploadDocModel());
        assertTrue(bar.isShown());
        BitmapShape shape = whiteboard().getSelectedBitmap();
        int[] buttons = {R.id.activity_bitmap_setting_to_bottom, R.id.activity_bitmap_setting_up_layer,
                R.id.activity_bitmap_setting_down_layer, R.id.activity_bitmap_setting_to_top};
        // With two shapes, the expected indices run 0, 1, 0, 1 for to bottom, up one, down one and
        // to top.
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            assertEquals(i % 2, whiteboard().getBitmapShapes().indexOf(shape));
        }
        // Progress set during a drag is applied on stop. The later setProgress(60), made outside
        // any drag, must leave the scale at 40.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        bar.setProgress(60);
        assertEquals(40, shape.scale);
        // Clearing removes only the selected bitmap, leaving the other one, and hides the bar.
        click(R.id.activity_bitmap_setting_clear);
        assertEquals(1, whiteboard().getBitmapShapes().size());
        assertFalse(bar.isShown());
    }

    @Test
    public void blackboardHeightAndBackground() {
        enter("oto2003");
        BlackboardLayer layer = find(BlackboardLayer.class);
        // For oto2003 the whiteboard is exactly as tall as the layer. For team2004, below, it is
        // three layer heights.
        assertTrue(layer.getMeasuredHeight() > 0);
        assertEquals(layer.getMeasuredHeight(), whiteboard().getWhiteboardHeight());
        enter("team2004");
        layer = find(BlackboardLayer.class);
        assertEquals(3 * layer.getMeasuredHeight(), whiteboard().getWhiteboardHeight());
        ColorDrawable background = (ColorDrawable) ((ImageView) layer.getChildAt(0)).getDrawable();
        assertEquals(activity.getColor(R.color.bjy_room_blackboard), background.getColor());
        enter("assistant2004");
        // The assistant room's background is expected to come from an image URL loaded through
        // Glide, not from a color.
        assertEquals("https://example.com/bg/board.png", Glide.getLastLoadedUrl());
    }

    @Test
    public void layerDeferredStatusAndTeardown() {
        enter("team2004");
        BlackboardLayer real = find(BlackboardLayer.class);
        BlackboardLayer late = new BlackboardLayer(activity);
        late.initView();
        // A status change made before the layer is attached still creates the black image window.
        // Attaching the layer is expected to drop that window, and so is detaching the layer
        // already in the room.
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
        tick(0);
        // For a teacher, each endClass sends one task request. A failed one is not retried: after
        // 3 seconds the count stays 1 until the next endClass.
        room.failExpReportTask(new Exception());
        tick(3);
        polls(1, 0);
        room.endClass();
        tick(3);
        polls(2, 0);
        // A task answer starts progress polling. A progress answer with status 1 and url u must
        // stop polling at one request and open u.
        room.answerExpReportTask(new LPExpReportTaskModel("t1"));
        tick(0);
        polls(2, 1);
        room.answerExpReportProgress(new LPExpReportProgressModel(1, "u"));
        tick(10);
        polls(2, 1);
        assertEquals("u", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void studentPollsSixStopsOn2OrError() {
        enter("team2004");
        room.endClass();
        tick(0);
        // A student sends no task request, and progress polling starts at once.
        polls(0, 1);
        tick(10);
        // Ten seconds later the count is 6, so polling is expected to give up after six requests.
        polls(0, 6);
        // Queued answers are used in order: status 0 keeps polling and status 2 stops it. This
        // round therefore adds exactly 2, reaching 8.
        room.queueExpReportProgress(new LPExpReportProgressModel(0, null));
        room.queueExpReportProgress(new LPExpReportProgressModel(2, null));
        room.endClass();
        tick(10);
        polls(0, 8);
        // A failed request ends the round after one more request, reaching 9. No round opens any
        // activity.
        room.queueExpReportProgressError(new Exception());
        room.endClass();
        tick(10);
        polls(0, 9);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
