/*
 * Enters a live room with the code, name and avatar from the launching intent, and builds the
 * screen only once entry succeeds. The screen is a status bar above a frame that stacks the
 * blackboard, a layer of windows and a courseware layer. Once the screen is built, each layer and
 * window registered through addLayer and addWindow is told the room is active. Router keys then
 * drive dialogs, window visibility, the file picker and uploads. The router stays null until entry
 * succeeds, so onActivityResult and onDestroy check it before touching anything built from it.
 */
package com.baijiayun.groupclassui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.groupclassui.expression.ExpressionReportingImpl;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterFactory;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.layer.BaseLayer;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.layer.CoursewareLayer;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.setting.SettingWindow;
import com.baijiayun.groupclassui.window.status.StatusBarWindow;
import com.baijiayun.groupclassui.window.toolbar.BitmapSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawTextSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.ToolbarWindow;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The small-class room. It enters the room, builds the router, layers and windows, tells them the
 * room is active, and joins the router keys nothing else in the room answers.
 */
public class InteractiveClassActivity extends AppCompatActivity implements RouterListener {

    /**
     * The shapes of the graph menu, in the order of R.array.bjy_room_graph_shapes.
     */
    private static final LPConstants.ShapeType[] GRAPH_SHAPES = {
            LPConstants.ShapeType.StraightLine, LPConstants.ShapeType.Oval, LPConstants.ShapeType.Rect,
            LPConstants.ShapeType.Arrow, LPConstants.ShapeType.Triangle, LPConstants.ShapeType.RectSolid,
            LPConstants.ShapeType.OvalSolid, LPConstants.ShapeType.TriangleSolid, LPConstants.ShapeType.DoubleArrow
    };
    /**
     * Request codes of the file picker: the OpenSystemFile values.
     */
    private static final int REQUEST_STATIC_FILE = 0;
    private static final int REQUEST_ANIM_FILE = 1;
    /**
     * Preference key for the mirror switch, kept across visits: it is read when SettingWindow is
     * built and written in onDestroy.
     */
    private static final String PREF_MIRROR = "mirror";

    /**
     * Filled and emptied through addWindow and removeWindow. It is looped over a copy, so a window
     * that removes itself while being notified does not break the loop.
     */
    private final List<BaseWindow> windows = new ArrayList<>();
    private final List<BaseLayer> layers = new ArrayList<>();
    /**
     * Holds every subscription made in subscribe, so that all of them can be dropped together in
     * onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only used to report an entry error.
     */
    private InteractiveClassUI.InteractiveClassEnterRoomListener enterRoomListener;
    /**
     * Null until onSuccess, and never set if entry fails.
     */
    private RouterImpl router;
    private ExpressionReportingImpl expressionReporting;
    private CoursewareLayer coursewareLayer;
    private SettingWindow settingWindow;
    private BitmapSettingWindow bitmapSettingWindow;
    private DrawTextSettingWindow drawTextSettingWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the listener clears InteractiveClassUI's static field, so this activity alone
        // holds it.
        enterRoomListener = InteractiveClassUI.takeEnterRoomListener();
        Intent intent = getIntent();
        // Entry is asynchronous: no view or router exists until onSuccess calls initRoom.
        LiveSDK.enterRoom(this, intent.getStringExtra(InteractiveClassUI.EXTRA_CODE),
                intent.getStringExtra(InteractiveClassUI.EXTRA_NAME),
                intent.getStringExtra(InteractiveClassUI.EXTRA_AVATAR), new LiveSDK.EnterRoomListener() {
                    @Override
                    public void onSuccess(LiveRoom room) {
                        initRoom(room);
                    }

                    @Override
                    public void onError(String msg) {
                        if (enterRoomListener != null) {
                            enterRoomListener.onError(msg);
                        }
                        // A failed entry closes the activity; there is no screen to fall back to.
                        finish();
                    }
                });
    }

    private void initRoom(LiveRoom room) {
        // Created first because DrawTextSettingWindow and ExpressionReportingImpl take it below,
        // and getRouter returns it from here on.
        router = RouterFactory.create(room);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);

        StatusBarWindow statusBarWindow = new StatusBarWindow(this);
        root.addView(statusBarWindow.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 gives the frame all the height left under the status bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Children of a FrameLayout draw in the order they are added: the blackboard is at the
        // bottom, the window layer is above it, and the courseware layer is on top.
        BlackboardLayer blackboardLayer = new BlackboardLayer(this);
        content.addView(blackboardLayer, matchParent());
        blackboardLayer.initView();

        BaseLayer windowLayer = new BaseLayer(this);
        content.addView(windowLayer, matchParent());
        ToolbarWindow toolbarWindow = new ToolbarWindow(this, false);
        windowLayer.addWindow(toolbarWindow, toolbarWindow.getParams());
        bitmapSettingWindow = new BitmapSettingWindow(this);
        FrameLayout.LayoutParams bitmapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bitmapParams.bottomMargin = DisplayUtils.dip2px(this, 16);
        windowLayer.addWindow(bitmapSettingWindow, bitmapParams);
        // Hidden until BitmapShapeSelected sends true.
        bitmapSettingWindow.getView().setVisibility(View.GONE);
        // The mirror switch starts off on a first visit, when no preference is stored yet.
        settingWindow = new SettingWindow(this, getPreferences(MODE_PRIVATE).getBoolean(PREF_MIRROR, false));
        windowLayer.addWindow(settingWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        settingWindow.getView().setVisibility(View.GONE);

        coursewareLayer = new CoursewareLayer(this);
        content.addView(coursewareLayer, matchParent());
        // Hidden until CoursewareManageEnable sends true.
        coursewareLayer.setVisibility(View.GONE);

        // Not added to any layer; on DrawTextEnable it is shown as a popup at the anchor view it
        // receives.
        drawTextSettingWindow = new DrawTextSettingWindow(this, router);
        expressionReporting = new ExpressionReportingImpl(router);
        // Called only after every field the handlers use has been set.
        subscribe(room);

        // Each registered layer, then each window, is told the room is active.
        for (BaseLayer layer : new ArrayList<>(layers)) {
            layer.onRoomStatusChange(true);
        }
        for (BaseWindow window : new ArrayList<>(windows)) {
            window.onRoomStatusChange(true);
        }
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The router keys whose other end is the room itself.
     */
    private void subscribe(LiveRoom room) {
        disposables.add(router.getSubjectByKey(EventKey.SettingWindow).ofType(Boolean.class)
                .subscribe(show -> settingWindow.getView().setVisibility(show ? View.VISIBLE : View.GONE)));
        // Any Boolean, true or false, opens the help dialog.
        disposables.add(router.getSubjectByKey(EventKey.HelpWindow).ofType(Boolean.class)
                .subscribe(show -> new AlertDialog.Builder(this)
                        .setTitle(R.string.bjy_room_help_title)
                        .setMessage(R.string.bjy_room_help_message)
                        .setPositiveButton(R.string.bjy_room_ok, null)
                        .show()));
        // Closes the activity on any Boolean value.
        disposables.add(router.getSubjectByKey(EventKey.CloseDialog).ofType(Boolean.class)
                .subscribe(close -> finish()));
        disposables.add(router.getSubjectByKey(EventKey.CoursewareManageEnable).ofType(Boolean.class)
                .subscribe(show -> coursewareLayer.setVisibility(show ? View.VISIBLE : View.GONE)));
        disposables.add(router.getSubjectByKey(EventKey.DrawTextEnable).ofType(View.class)
                .subscribe(anchor -> drawTextSettingWindow.show(anchor)));
        // The chosen item's index picks the shape from GRAPH_SHAPES, so the array and the
        // string-array resource must keep the same order and length. For example, the third item
        // (which = 2) sends Rect on GraphDrawEnable.
        disposables.add(router.getSubjectByKey(EventKey.GraphMenuEnable).ofType(View.class)
                .subscribe(anchor -> new AlertDialog.Builder(this)
                        .setTitle(R.string.bjy_room_graph_title)
                        .setItems(R.array.bjy_room_graph_shapes, (dialog, which) ->
                                router.getSubjectByKey(EventKey.GraphDrawEnable).onNext(GRAPH_SHAPES[which]))
                        .show()));
        disposables.add(router.getSubjectByKey(EventKey.OpenSystemFile).ofType(Integer.class)
                .subscribe(this::openSystemFile));
        // The document is deleted only when the positive button is pressed; cancelling does
        // nothing.
        disposables.add(router.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).ofType(String.class)
                .subscribe(docIdOrPath -> new AlertDialog.Builder(this)
                        .setMessage(R.string.bjy_room_delete_confirm)
                        .setPositiveButton(R.string.bjy_room_delete, (dialog, which) ->
                                room.getDocListVM().deleteDocument(docIdOrPath))
                        .setNegativeButton(R.string.bjy_room_cancel, null)
                        .show()));
        disposables.add(router.getSubjectByKey(EventKey.ReminderMessage).ofType(String.class)
                .subscribe(message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show()));
        // When the class ends, a request for the expression report is sent.
        disposables.add(room.getObservableOfClassEnd()
                .subscribe(end -> expressionReporting.requestExpReportTask()));
        // Opens the report URL in whichever app handles ACTION_VIEW. If no app can, the URL is
        // shown in a long toast instead.
        disposables.add(router.getSubjectByKey(EventKey.OpenExpressionRaportActivity).ofType(String.class)
                .subscribe(url -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, url, Toast.LENGTH_LONG).show();
                    }
                }));
        disposables.add(router.getSubjectByKey(EventKey.BitmapShapeSelected).ofType(Boolean.class)
                .subscribe(selected -> bitmapSettingWindow.getView().setVisibility(selected ? View.VISIBLE : View.GONE)));
    }

    /**
     * type 0: a static document or image, 1: an animated PPT.
     */
    private void openSystemFile(int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // 1 selects the animated-PPT request; any other value falls to the static one.
            startActivityForResult(intent, type == 1 ? REQUEST_ANIM_FILE : REQUEST_STATIC_FILE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.bjy_room_no_file_picker, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early if the room was never entered, the pick was cancelled, there is no uri, or
        // the request was not started by openSystemFile.
        if (router == null || resultCode != RESULT_OK || data == null || data.getData() == null
                || (requestCode != REQUEST_STATIC_FILE && requestCode != REQUEST_ANIM_FILE)) {
            return;
        }
        String path = toFilePath(data.getData());
        if (path == null) {
            Toast.makeText(this, R.string.bjy_room_file_read_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request code picks the upload key, so an animated pick goes to UploadAnimPPTPath.
        router.getSubjectByKey(requestCode == REQUEST_ANIM_FILE ? EventKey.UploadAnimPPTPath
                : EventKey.UploadStaticPPTPath).onNext(path);
    }

    /**
     * A file uri gives its path; other content is copied, under its display name, into the cache
     * folder. null if it cannot be read.
     */
    private String toFilePath(Uri uri) {
        // A file uri already names a readable path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name, used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        // If the query fails or returns no name, the fallback name is kept.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // no display name: the last path segment stays the name
        }
        // getName strips any directory part, so the copy lands directly in the cache folder. For
        // example, "a/b.pdf" becomes cache/b.pdf, and a null name becomes "upload". An earlier
        // copy with the same name is overwritten.
        File file = new File(getCacheDir(), new File(name == null ? "upload" : name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public IRouter getRouter() {
        // Null until room entry succeeds.
        return router;
    }

    @Override
    public void addWindow(@NonNull BaseWindow window) {
        windows.add(window);
    }

    @Override
    public void removeWindow(@NonNull BaseWindow window) {
        windows.remove(window);
    }

    @Override
    public void addLayer(@NonNull BaseLayer layer) {
        layers.add(layer);
    }

    @Override
    public void removeLayer(@NonNull BaseLayer layer) {
        layers.remove(layer);
    }

    /**
     * Layers tear down on the lifecycle's ON_DESTROY; then the windows, the text popup and the
     * router go, which leaves the room.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped first, so no router or room event reaches this destroyed activity.
        disposables.dispose();
        // A null router means entry never succeeded and nothing else was built.
        if (router == null) {
            return;
        }
        // Saves the switch's current state so that the next visit's SettingWindow starts with it.
        getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_MIRROR,
                ((Switch) settingWindow.getView().findViewById(R.id.setting_mirror_switch)).isChecked()).apply();
        expressionReporting.destroy();
        drawTextSettingWindow.destroy();
        // Each window is destroyed, over a copy, in case destroying one removes it from the list.
        for (BaseWindow window : new ArrayList<>(windows)) {
            window.onDestroy();
        }
        // Released last, after everything that used the router is gone.
        router.release();
    }
}
