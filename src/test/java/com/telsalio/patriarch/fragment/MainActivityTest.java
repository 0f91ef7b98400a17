/*
 * Tests MainActivity's two tabs and their fragments against the API server: ClassFragment's class
 * rows, banner, refresh and empty or error states, MeFragment's child list and logout, and joining
 * a class through the activity each kind of row opens. Before every test the server is restarted
 * on the same port, so the request log that count reads starts empty and logins are redone; most
 * tests log in with loginAs and then start MainActivity. Helpers reach each fragment by its tab
 * tag and read its fields directly, waiting with waitFor for loads that answer off the main
 * thread.
 */
package com.telsalio.patriarch.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baijiayun.groupclassui.InteractiveClassActivity;
import com.baijiayun.live.ui.LiveRoomActivity;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.baijiayun.videoplayer.ui.playback.PBRoomActivity;
import com.telsalio.patriarch.AppTestBase;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.activity.LoginActivity;
import com.telsalio.patriarch.activity.MainActivity;
import com.telsalio.patriarch.model.Clazz;
import com.telsalio.patriarch.util.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The main screen, its tabs and joining (class rows in data file order, 2001 is row 0; the tall screen lays out all rows). */
@Config(qualifiers = "w400dp-h3000dp")
public class MainActivityTest extends AppTestBase {

    /**
     * 13800000002 and 13800000003 below are the accounts without children and without classes.
     */
    static final String PHONE_WITH_CLASSES = "13800000001";
    /**
     * EMPTY and ERROR are the request view's texts as texts() joins them, one line per visible
     * non-empty TextView.
     */
    static final String EMPTY = "暂无数据\n刷新\n";
    static final String ERROR = "加载失败，请检查网络\n重新加载\n";
    static final String[] CAMERA_AND_MICROPHONE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void freshServer() {
        // A fresh server also has no tokens, which is why the tests call loginAs after this.
        restartServer();
    }

    @Test
    public void tabs() {
        TabHost host = tabs(start(MainActivity.class, null));
        int[] icons = {R.drawable.ic_app_class, R.drawable.ic_app_me};
        for (int i = 0; i < 2; i++) {
            String title = i == 0 ? "课表" : "我";
            // Each tab's tag is also its title; its indicator must show only that title and the
            // icon at the same index.
            View tab = shadowOf(shadowOf(host).getSpecByTag(title)).getIndicatorAsView();
            assertEquals(title + "\n", texts(tab));
            assertTrue(same(tab.findViewById(R.id.image), icons[i]));
        }
    }

    @Test
    public void classList() throws Exception {
        // For the first ten rows grayLine picks gray text, line and dot; otherwise dark text, a
        // blue line and a blue dot.
        ClassFragment classFragment = loaded(open(PHONE_WITH_CLASSES));
        for (int i = 0; i < 10; i++) {
            View rowView = row(classFragment.mRecyclerView, i);
            Clazz clazz = classFragment.mList.get(i);
            assertEquals(color(clazz.grayLine ? R.color.color_4d000000 : R.color.color_b3000000),
                    ((TextView) rowView.findViewById(R.id.text_date)).getCurrentTextColor());
            assertEquals(color(clazz.grayLine ? R.color.color_4d000000 : R.color.color_6A8EFE),
                    ((ColorDrawable) rowView.findViewById(R.id.view_line).getBackground()).getColor());
            assertTrue(same(rowView.findViewById(R.id.image_point), clazz.grayLine ? R.drawable.ic_point_gray : R.drawable.ic_point_blue));
        }
        // Row 2's visible texts in layout order, with an enabled join button; row 6 hides its join
        // button and row 9 shows it disabled.
        assertEquals("23:00\n英语\nHello World\n一对一\nLucy\n一对一\n进入教室\n", texts(row(classFragment.mRecyclerView, 2)));
        assertTrue(row(classFragment.mRecyclerView, 2).findViewById(R.id.button_join).isEnabled());
        assertEquals(View.GONE, row(classFragment.mRecyclerView, 6).findViewById(R.id.button_join).getVisibility());
        assertFalse(row(classFragment.mRecyclerView, 9).findViewById(R.id.button_join).isEnabled());
    }

    @Test
    public void bannerCloseAndPullToRefresh() throws Exception {
        ClassFragment classFragment = loaded(open(PHONE_WITH_CLASSES));
        classFragment.getView().findViewById(R.id.image_delete).performClick();
        assertEquals(View.GONE, classFragment.mWXView.getVisibility());
        // a pull: spinner on, then the layout calls its listener
        classFragment.mRefreshView.setRefreshing(true);
        // setRefreshing(true) does not call the listener, so the private mListener field is read
        // by reflection and called as a pull would; the request view stays hidden, the banner
        // returns with the reload and the spinner is switched off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(classFragment.mRefreshView)).onRefresh();
        assertEquals(View.GONE, classFragment.mRequestView.getVisibility());
        waitFor(() -> classFragment.mWXView.getVisibility() == View.VISIBLE);
        assertFalse(classFragment.mRefreshView.isRefreshing());
    }

    @Test
    public void classEmptyWithRetry() throws Exception {
        // This account has no classes; tapping refresh sends a second get_class_scheduled_today
        // request and the empty state comes back.
        ClassFragment classFragment = classTab(open("13800000003"));
        waitFor(() -> texts(classFragment.mRequestView).equals(EMPTY));
        tap(classFragment.mRequestView, "刷新");
        waitFor(() -> count("get_class_scheduled_today") == 2 && texts(classFragment.mRequestView).equals(EMPTY));
    }

    @Test
    public void noChildMeEmptyWithoutRequestAndClassTabReloads() throws Exception {
        MainActivity main = open("13800000002");
        // With no child the activity ends on tab 1 with its empty state and no child list request;
        // only tapping refresh sends child/get_list.
        waitFor(() -> tabs(main).getCurrentTab() == 1 && meTab(main) != null && texts(meTab(main).mRequestView).equals(EMPTY));
        assertEquals(0, count("child/get_list"));
        tap(meTab(main).mRequestView, "刷新");
        waitFor(() -> count("child/get_list") == 1 && texts(meTab(main).mRequestView).equals(EMPTY));
        assertEquals(1, count("child/get_current"));
        tabs(main).setCurrentTab(0);
        // one load from the tab change (no pChild), one from the re-made view
        waitFor(() -> count("child/get_current") == 3);
    }

    @Test
    public void serverDownErrorsWithRetry() throws Exception {
        // Logging in before stopping the server makes the requests fail on the network, giving
        // ERROR and the network toast; every restart drops tokens, so loginAs runs again before
        // each retry.
        loginAs(PHONE_WITH_CLASSES);
        server.stop();
        MainActivity main = start(MainActivity.class, null);
        ClassFragment classFragment = classTab(main);
        waitFor(() -> texts(classFragment.mRequestView).equals(ERROR));
        assertEquals("网络开小差了", ShadowToast.getTextOfLatestToast());
        restartServer();
        loginAs(PHONE_WITH_CLASSES);
        tap(classFragment.mRequestView, "重新加载");
        loaded(main);

        server.stop();
        tabs(main).setCurrentTab(1);
        waitFor(() -> meTab(main) != null && texts(meTab(main).mRequestView).equals(ERROR));
        restartServer();
        loginAs(PHONE_WITH_CLASSES);
        tap(meTab(main).mRequestView, "重新加载");
        // The retry on the second tab brings both children in and hides the request view.
        waitFor(() -> meTab(main).mAdapter.getItemCount() == 2 && meTab(main).mRequestView.getVisibility() == View.GONE);
    }

    @Test
    public void meSwitchesCurrentChild() throws Exception {
        MainActivity main = open(PHONE_WITH_CLASSES);
        ClassFragment classFragment = loaded(main);
        MeFragment me = showMe(main);
        assertEquals("王小明\nTom Wang\n当前\n2015-03-08\n小学三年级\n", texts(row(me.mRecyclerView, 0)));
        assertMarked(me, 0);
        // Tapping the current child's row sends nothing; row 1's currentChild stays "0" until the
        // server answers, then the class tab reloads for child 1002 with one class, and a single
        // set_current request is logged.
        row(me.mRecyclerView, 0).findViewById(R.id.frame_check).performClick();
        row(me.mRecyclerView, 1).findViewById(R.id.frame_check).performClick();
        assertEquals("0", me.mList.get(1).currentChild);
        waitFor(() -> "1".equals(me.mList.get(1).currentChild));
        assertMarked(me, 1);
        waitFor(() -> "1002".equals(classFragment.pChild.childId) && classFragment.mList.size() == 1);
        assertEquals("ABC Song", classFragment.mList.get(0).lessonName);
        assertEquals(1, count("child/set_current"));
    }

    @Test
    public void logout() throws Exception {
        MainActivity main = open(PHONE_WITH_CLASSES);
        loaded(main);
        showMe(main).getView().findViewById(R.id.text_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming clears the saved user, starts LoginActivity and finishes the main screen.
        assertEquals("您确定退出登录吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !SharedUtils.isLogin(main));
        waitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveSmallClassRoom() throws Exception {
        ClassFragment classFragment = joinable();
        // Clearing both LiveSDK fields first proves that joining sets them.
        LiveSDK.customEnvironmentPrefix = null;
        LiveSDK.deployType = null;
        String[] codes = {"oto2003", "team2004"};
        for (int i = 0; i < 2; i++) {
            // Rows 2 and 3 open the interactive class room with their room codes and the current
            // child's name.
            Intent room = join(classFragment, 2 + i, InteractiveClassActivity.class);
            assertEquals(codes[i], room.getStringExtra("code"));
            assertEquals("王小明", room.getStringExtra("name"));
        }
        assertEquals("telsalio", LiveSDK.customEnvironmentPrefix);
        assertEquals(LPConstants.LPDeployType.Product, LiveSDK.deployType);
    }

    @Test
    public void liveOpenClass() throws Exception {
        // Row 4 opens the live room with its code.
        Intent live = join(joinable(), 4, LiveRoomActivity.class);
        assertEquals("open2005", live.getStringExtra(LiveRoomActivity.EXTRA_CODE));
    }

    @Test
    public void livePermissionDenied() throws Exception {
        ClassFragment classFragment = loaded(open(PHONE_WITH_CLASSES));
        row(classFragment.mRecyclerView, 2).findViewById(R.id.button_join).performClick();
        MainActivity main = classFragment.mMainActivity;
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(CAMERA_AND_MICROPHONE, asked.requestedPermissions);
        // Camera granted, microphone denied: the permission dialog is the only dialog shown, so no
        // loading dialog and no join request followed.
        main.onRequestPermissionsResult(asked.requestCode, CAMERA_AND_MICROPHONE, new int[]{0, -1}); // granted, denied
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("访问摄像头设备、访问麦克风设备"));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no loading dialog: no request
    }

    @Test
    public void recordedLesson() throws Exception {
        // Row 5 opens the video player for a recorded lesson, online.
        Intent video = join(joinable(), 5, VideoPlayActivity.class);
        assertEquals(3001002006L, video.getLongExtra("videoId", 0));
        assertEquals("video-token-2006", video.getStringExtra("token"));
        assertFalse(video.getBooleanExtra("isOffline", true));
    }

    @Test
    public void playback() throws Exception {
        // Row 0 opens playback with its room id and token.
        Intent playback = join(joinable(), 0, PBRoomActivity.class);
        assertEquals(21010002001L, playback.getLongExtra(PBRoomActivity.EXTRA_ROOM_ID, 0));
        assertEquals("pb-token-2001", playback.getStringExtra(PBRoomActivity.EXTRA_TOKEN));
    }

    @Test
    public void failedEntriesToasted() throws Exception {
        ClassFragment classFragment = joinable();
        // Row 7's room is started but finishes itself on create with a toast; row 8 has no room
        // and row 1 no playback token, each giving its own toast.
        Intent room = join(classFragment, 7, InteractiveClassActivity.class);
        assertTrue(Robolectric.buildActivity(InteractiveClassActivity.class, room).create().get().isFinishing());
        waitForToast("房间码不能为空");
        row(classFragment.mRecyclerView, 8).findViewById(R.id.button_join).performClick();
        waitForToast("该课程暂无直播间");
        row(classFragment.mRecyclerView, 1).findViewById(R.id.button_join).performClick();
        waitForToast("回放token为空");
    }

    private MainActivity open(String phone) throws Exception {
        loginAs(phone);
        return start(MainActivity.class, null);
    }

    private ClassFragment joinable() throws Exception {
        // Granting camera and microphone first lets join go past the permission request.
        shadowOf(app()).grantPermissions(CAMERA_AND_MICROPHONE);
        return loaded(open(PHONE_WITH_CLASSES));
    }

    private Intent join(ClassFragment classFragment, int row, Class<?> opened) {
        row(classFragment.mRecyclerView, row).findViewById(R.id.button_join).performClick();
        return waitStarted(opened);
    }

    /**
     * Only the current child's row is checked and tinted; every other row is white and unchecked.
     */
    private void assertMarked(MeFragment me, int current) {
        for (int i = 0; i < 2; i++) {
            View rowView = row(me.mRecyclerView, i);
            assertEquals(i == current, ((CheckBox) rowView.findViewById(R.id.check)).isChecked());
            assertEquals(color(i == current ? R.color.color_E4EBFE : R.color.white),
                    ((CardView) rowView).getCardBackgroundColor().getDefaultColor());
        }
    }

    static TabHost tabs(MainActivity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    static ClassFragment classTab(MainActivity main) {
        return (ClassFragment) main.getSupportFragmentManager().findFragmentByTag("课表");
    }

    static MeFragment meTab(MainActivity main) {
        return (MeFragment) main.getSupportFragmentManager().findFragmentByTag("我");
    }

    static ClassFragment loaded(MainActivity main) {
        // Loaded means the request view is hidden and the adapter has at least one class.
        waitFor(() -> classTab(main).mRequestView.getVisibility() == View.GONE && classTab(main).mAdapter.getItemCount() > 0);
        return classTab(main);
    }

    static MeFragment showMe(MainActivity main) {
        tabs(main).setCurrentTab(1);
        // The Me fragment exists only after its tab is first shown, so both it and its adapter can
        // still be null while waiting.
        waitFor(() -> meTab(main) != null && meTab(main).mAdapter != null && meTab(main).mAdapter.getItemCount() > 0);
        return meTab(main);
    }

    static View row(RecyclerView list, int position) {
        // A holder exists only once the row is laid out, so the wait lets layout passes run.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static long count(String call) {
        // Counts every log line containing the text, so a text that is part of another call's name
        // counts that call too.
        return server.log().stream().filter(line -> line.contains(call)).count();
    }

    static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // Depth first over visible views, hidden subtrees skipped: clicks the first TextView whose
        // text equals the given text and returns performClick's result, so false means nothing was
        // clicked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private int color(int id) {
        return ContextCompat.getColor(app(), id);
    }

    private boolean same(ImageView image, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the image shows that resource.
        return image.getDrawable().getConstantState() == ContextCompat.getDrawable(app(), drawable).getConstantState();
    }
}
