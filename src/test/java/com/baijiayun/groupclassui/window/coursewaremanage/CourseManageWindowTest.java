package com.baijiayun.groupclassui.window.coursewaremanage;

import static com.baijiayun.groupclassui.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import com.baijiayun.groupclassui.*;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CourseManageWindowTest {
    private static final String MINE = "课堂练习.docx";
    private static final byte[] PDF = "%PDF-1.4".getBytes();
    private InteractiveClassActivity room;
    private LPDocListViewModel docs;

    @Before
    public void openCourseware() {
        Application app = RuntimeEnvironment.getApplication();
        InteractiveClassUI.enterRoom(app, "teacher2004", "T", "", null);
        room = Robolectric.buildActivity(InteractiveClassActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        docs = room.getRouter().getLiveRoom().getDocListVM();
        click(room.findViewById(activity_toolbar_courseware_image));
    }

    @Test
    public void tabsSplitDocuments() {
        assertEquals(asList("Unit1 My Family.pptx", "Unit1 Words.pdf", "family.png"), names());
        assertEquals("文件库内文件需要通过管理后台进行上传并关联课程", text(w("related_warning")));
        docs.addDocument(new LPDocListViewModel.DocModel("501", "a", ".pptx", "u", 0));
        click(w("my_files_tab"));
        assertEquals(asList(MINE), names());
        assertEquals("您可以临时上传本地文件", text(w("related_warning")));
        click(w("close"));
        assertFalse(w("close").isShown());
    }

    @Test
    public void searchAndEmptyTexts() {
        TextView search = (TextView) w("searcher");
        search.setText("Words");
        assertEquals(asList("Unit1 Words.pdf"), names());
        search.setText("words");
        assertEquals(asList(), names());
        assertEquals("没有找到课件~", text(w("empty_file_des")));
        click(w("search_clear"));
        assertFalse(w("search_clear").isShown());
        assertEquals(3, names().size());
        docs.setDocList(asList());
        idle();
        assertEquals("课程没有关联文件", text(w("empty_file_des")));
        click(w("my_files_tab"));
        assertEquals("还没有上传本地文件", text(w("empty_file_des")));
    }

    @Test
    public void openDocumentAndImage() {
        click(row("Unit1 Words.pdf", bjy_course_item_play));
        assertEquals("课件已打开", toast());
        assertEquals("502", docs.getOpenedDocument().docId);
        docs.addDocument(new LPDocListViewModel.DocModel("505", "b", ".jpg", "u", 1));
        idle();
        click(row("b.jpg", bjy_course_item_play));
        assertEquals("图片已打开", toast());
        int px = Math.round(100 * room.getResources().getDisplayMetrics().density);
        assertEquals("u " + px + "x" + px, shape());
    }

    @Test
    public void deleteAfterConfirm() {
        click(row("Unit1 Words.pdf", bjy_course_item_delete));
        assertEquals(3, names().size());
        confirm();
        assertEquals(asList("Unit1 My Family.pptx", "family.png"), names());
    }

    @Test
    public void staticUploadBecomesDocument() throws Exception {
        File f = pick("static", "a.pdf", PDF);
        assertEquals("等待上传", state("a.pdf"));
        waitFor(() -> "转码中".equals(state("a.pdf")));
        translate(f);
        assertEquals(asList(MINE, "a.pdf"), names());
        assertTrue(row("a.pdf", bjy_course_item_play).isShown());
    }

    @Test
    public void wrongOrEmptyFilesAreRefused() throws Exception {
        pick("static", "a.txt", PDF);
        assertEquals("上传文件格式不支持", toast());
        pick("anim", "a.pdf", PDF);
        assertEquals("请上传ppt、pptx文件", toast());
        pick("static", "a.pptx", new byte[0]);
        waitFor(() -> "文件为空".equals(toast()));
        assertEquals(asList(MINE), names());
    }

    @Test
    public void failedTranslateRetries() throws Exception {
        File f = pick("anim", "a.pptx", PDF);
        translate(f);
        assertEquals("导入失败", state("a.pptx"));
        row("a.pptx", bjy_course_item_upload_normal).performClick();
        assertEquals("等待上传", state("a.pptx"));
        translate(f);
        Files.write(f.toPath(), "PK\3\4".getBytes());
        click(row("a.pptx", bjy_course_item_reupload));
        confirm();
        translate(f);
        assertEquals(asList(MINE, "a.pptx"), names());
        assertTrue(row("a.pptx", bjy_course_item_play).isShown());
    }

    @Test
    public void imageBecomesBitmapShape() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        File f = pick("static", "a.png", png.toByteArray());
        waitFor(() -> (Uri.fromFile(f) + " 3x2").equals(shape()));
    }

    // button: "static" or "anim"
    private File pick(String button, String name, byte[] content) throws IOException {
        click(w("my_files_tab"));
        File f = new File(room.getCacheDir(), name);
        Files.write(f.toPath(), content);
        click(w("add_" + button + "_upload"));
        ShadowActivity a = shadowOf(room);
        a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    private void translate(File f) {
        waitFor(() -> docs.getUploadState(f.getPath()) != LPDocListViewModel.UPLOAD_STATE_UPLOADING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); idle()) assertTrue(System.currentTimeMillis() < end);
        idle();
    }

    private String shape() {
        LPUploadDocModel m = room.getRouter().<LPUploadDocModel>getSubjectByKey(EventKey.GraphBitmapEnable).getValue();
        return m == null ? null : m.url + " " + m.width + "x" + m.height;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ViewGroup list = (ViewGroup) w("document_layout");
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i).findViewById(bjy_course_item_name)));
        return names;
    }

    private View row(String name, int id) { return ((ViewGroup) w("document_layout")).getChildAt(names().indexOf(name)).findViewById(id); }

    private String state(String name) { return text(row(name, bjy_course_item_state)); }

    // the window's view window_course_ware_<id>
    private View w(String id) { return room.findViewById(room.getResources().getIdentifier("window_course_ware_" + id, "id", room.getPackageName())); }

    private static String text(View view) { return ((TextView) view).getText().toString(); }

    private static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private static void confirm() { click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
