/*
 * Robolectric tests of the courseware window opened from a teacher room's toolbar. They cover
 * listing and searching documents, opening and deleting them, and uploading local files through
 * the picker flow until each becomes a document or an image shape. Window views are found by
 * resource name through windowView and rows by their shown name. Results are read from the room's
 * LPDocListViewModel and from the GraphBitmapEnable subject. Upload work can finish off the main
 * thread, so waitFor keeps idling the main looper until a condition holds or ten seconds pass.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baijiayun.groupclassui.InteractiveClassActivity;
import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CourseManageWindowTest {
    private static final String MY_FILE = "课堂练习.docx";
    /**
     * Content that starts with the PDF header. It is also written under .txt and .pptx names to
     * check refusal and failed translation.
     */
    private static final byte[] PDF = "%PDF-1.4".getBytes();
    private InteractiveClassActivity room;
    private LPDocListViewModel documents;

    @Before
    public void openCourseware() {
        Application app = RuntimeEnvironment.getApplication();
        InteractiveClassUI.enterRoom(app, "teacher2004", "T", "", null);
        room = Robolectric.buildActivity(InteractiveClassActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        documents = room.getRouter().getLiveRoom().getDocListVM();
        // Every test starts with the window open on its first tab.
        click(room.findViewById(R.id.activity_toolbar_courseware_image));
    }

    // FileProvider keeps the folders it shares for the whole JVM, while each test has its own external storage
    @Before
    @After
    public void forgetFileProviderFolders() throws Exception {
        // The static cache is cleared by reflection before and after each test, so getUriForFile
        // builds its folder map again from the current test's storage paths.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @Test
    public void tabsSplitDocuments() {
        // The first tab shows the course's three linked documents. The document added below must
        // not appear under my files, which keeps only MY_FILE.
        assertEquals(asList("Unit1 My Family.pptx", "Unit1 Words.pdf", "family.png"), names());
        assertEquals("文件库内文件需要通过管理后台进行上传并关联课程", text(windowView("related_warning")));
        documents.addDocument(new LPDocListViewModel.DocModel("501", "a", ".pptx", "u", 0));
        click(windowView("my_files_tab"));
        assertEquals(asList(MY_FILE), names());
        assertEquals("您可以临时上传本地文件", text(windowView("related_warning")));
        click(windowView("close"));
        assertFalse(windowView("close").isShown());
    }

    @Test
    public void searchAndEmptyTexts() {
        TextView search = (TextView) windowView("searcher");
        // Search is expected to be case-sensitive: Words matches one name, and words matches none
        // and shows the not-found text.
        search.setText("Words");
        assertEquals(asList("Unit1 Words.pdf"), names());
        search.setText("words");
        assertEquals(asList(), names());
        assertEquals("没有找到课件~", text(windowView("empty_file_des")));
        click(windowView("search_clear"));
        assertFalse(windowView("search_clear").isShown());
        assertEquals(3, names().size());
        // With the list emptied, each tab shows its own empty text, different from the text shown
        // for a search with no result.
        documents.setDocList(asList());
        idle();
        assertEquals("课程没有关联文件", text(windowView("empty_file_des")));
        click(windowView("my_files_tab"));
        assertEquals("还没有上传本地文件", text(windowView("empty_file_des")));
    }

    @Test
    public void openDocumentAndImage() {
        // Playing a row opens that document. 502 is the expected id of Unit1 Words.pdf.
        click(row("Unit1 Words.pdf", R.id.bjy_course_item_play));
        assertEquals("课件已打开", toast());
        assertEquals("502", documents.getOpenedDocument().docId);
        documents.addDocument(new LPDocListViewModel.DocModel("505", "b", ".jpg", "u", 1));
        idle();
        click(row("b.jpg", R.id.bjy_course_item_play));
        assertEquals("图片已打开", toast());
        // An image document is sent as a 100 dp square shape. For example, at density 2 the
        // expected size is 200x200.
        int pixels = Math.round(100 * room.getResources().getDisplayMetrics().density);
        assertEquals("u " + pixels + "x" + pixels, shape());
    }

    @Test
    public void deleteAfterConfirm() {
        // Delete asks first: the row stays until the dialog's positive button is clicked.
        click(row("Unit1 Words.pdf", R.id.bjy_course_item_delete));
        assertEquals(3, names().size());
        confirm();
        assertEquals(asList("Unit1 My Family.pptx", "family.png"), names());
    }

    @Test
    public void staticUploadBecomesDocument() throws Exception {
        // A static upload first shows the waiting state, then the translating state once the
        // upload finishes. translate lets the result arrive, after which the file joins my files
        // with a play button.
        File file = pick("static", "a.pdf", PDF);
        assertEquals("等待上传", state("a.pdf"));
        waitFor(() -> "转码中".equals(state("a.pdf")));
        translate(file);
        assertEquals(asList(MY_FILE, "a.pdf"), names());
        assertTrue(row("a.pdf", R.id.bjy_course_item_play).isShown());
    }

    @Test
    public void wrongOrEmptyFilesAreRefused() throws Exception {
        // An unsupported extension, and a non-ppt file on the anim button, are refused with a
        // toast before anything is listed. The empty pptx is refused later, hence waitFor.
        pick("static", "a.txt", PDF);
        assertEquals("上传文件格式不支持", toast());
        pick("anim", "a.pdf", PDF);
        assertEquals("请上传ppt、pptx文件", toast());
        pick("static", "a.pptx", new byte[0]);
        waitFor(() -> "文件为空".equals(toast()));
        assertEquals(asList(MY_FILE), names());
        // Waits until no doc-upload thread is left, so upload work cannot outlive this test and
        // touch the next one.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("doc-upload")));
    }

    @Test
    public void uploadDeletedWhileTranslating() throws Exception {
        File file = pick("static", "a.pdf", "PK\3\4".getBytes());
        waitFor(() -> "转码中".equals(state("a.pdf")));
        // Deleting the row while it translates must keep it out of the list once translation
        // finishes.
        click(row("a.pdf", R.id.bjy_course_item_delete));
        translate(file);
        assertEquals(asList(MY_FILE), names());
    }

    @Test
    public void failedTranslateRetries() throws Exception {
        File file = pick("anim", "a.pptx", PDF);
        translate(file);
        // A pptx whose content is the PDF header fails translation. The normal upload button
        // retries with the same content and fails again. Only after the file is rewritten and a
        // confirmed reupload runs does it become a document.
        assertEquals("文件转码失败，文件内容与格式不符", state("a.pptx"));
        row("a.pptx", R.id.bjy_course_item_upload_normal).performClick();
        assertEquals("等待上传", state("a.pptx"));
        translate(file);
        Files.write(file.toPath(), "PK\3\4".getBytes());
        click(row("a.pptx", R.id.bjy_course_item_reupload));
        confirm();
        translate(file);
        assertEquals(asList(MY_FILE, "a.pptx"), names());
        assertTrue(row("a.pptx", R.id.bjy_course_item_play).isShown());
    }

    @Test
    public void imageBecomesBitmapShape() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3x2 PNG is encoded, so the expected shape has those pixel sizes and the cached
        // copy's file URI as its url.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        File file = pick("static", "a.png", png.toByteArray());
        waitFor(() -> (Uri.fromFile(file) + " 3x2").equals(shape()));
    }

    // button: "static" or "anim"; the file is handed over through the app's FileProvider, as pickers do, and
    // the returned file is the room's copy in its cache folder
    private File pick(String button, String name, byte[] content) throws IOException {
        click(windowView("my_files_tab"));
        File picked = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(picked.toPath(), content);
        Uri link = FileProvider.getUriForFile(room, "com.telsalio.patriarch.fileprovider", picked);
        click(windowView("add_" + button + "_upload"));
        ShadowActivity shadowRoom = shadowOf(room);
        // Answers the picker intent the window started with a result carrying the content URI, as
        // a picker app would.
        shadowRoom.receiveResult(shadowRoom.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(link));
        // The path of the cached copy is what getUploadState is keyed by in translate.
        return new File(room.getCacheDir(), name);
    }

    private void translate(File file) {
        // Waits until the upload leaves the uploading state, then moves the main looper's clock
        // one second ahead so delayed translation results are delivered.
        waitFor(() -> documents.getUploadState(file.getPath()) != LPDocListViewModel.UPLOAD_STATE_UPLOADING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) {
        // Checks the condition after each idle for up to ten seconds of wall time and fails at the
        // deadline. A last idle runs the work that meeting the condition posted.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            idle();
        }
        idle();
    }

    private String shape() {
        // Reads the latest value on GraphBitmapEnable as "url WxH", or null if nothing was sent.
        LPUploadDocModel model = room.getRouter().<LPUploadDocModel>getSubjectByKey(EventKey.GraphBitmapEnable).getValue();
        return model == null ? null : model.url + " " + model.width + "x" + model.height;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ViewGroup list = (ViewGroup) windowView("document_layout");
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.bjy_course_item_name)));
        }
        return names;
    }

    private View row(String name, int id) {
        // The name must be listed: for a missing name, indexOf gives -1 and getChildAt returns
        // null.
        return ((ViewGroup) windowView("document_layout")).getChildAt(names().indexOf(name)).findViewById(id);
    }

    private String state(String name) {
        return text(row(name, R.id.bjy_course_item_state));
    }

    // the window's view window_course_ware_<id>
    private View windowView(String id) {
        // getIdentifier resolves the id by name at run time and returns 0 when no id has that
        // name.
        return room.findViewById(room.getResources().getIdentifier("window_course_ware_" + id, "id", room.getPackageName()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        // A hidden view fails the test instead of being clicked. The main looper is idled after
        // the click.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirm() {
        // Presses the positive button of the most recently shown dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
