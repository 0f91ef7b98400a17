/*
 * Covers SplashActivity's start paths against the API server: the first-launch agreement dialog
 * and its two links, the storage permission dialog, and the version check that leads to login, to
 * main, to an optional or forced update, or to a failed download. launch sets the server's latest
 * and minimum versions, the saved first-launch flag and storage permissions before starting the
 * activity, and updateDialog waits for the dialog the version answer brings. Asynchronous steps go
 * through waitFor and waitStarted, which keep the main looper and its clock moving.
 */
package com.telsalio.patriarch.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hy.core.activity.WebActivity;
import com.telsalio.patriarch.AppTestBase;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.util.SharedUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsAgreementWithBothLinks() {
        // Robolectric gives each test fresh preferences, so with no saved flag setup shows the
        // agreement.
        SplashActivity splash = start(SplashActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.text_web);
        // Exactly two clickable spans, in text order, each covering one title inside 《》.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            Spanned spanned = (Spanned) text.getText();
            assertEquals("《" + titles[i] + "》",
                    spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            // nextStarted takes each WebActivity start off the queue, so the second round sees
            // only its own link's start.
            assertEquals(titles[i], nextStarted().getStringExtra(WebActivity.TITLE));
        }
        // Declining finishes the splash and leaves the first-launch flag true, so the agreement
        // will show on the next start.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(SharedUtils.getFirst(splash));
    }

    @Test
    public void agreeSavesAndGoesOnToLogin() {
        SplashActivity splash = launch("1.0.0", "0.9.0", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitStarted(LoginActivity.class);
        // Agreeing saves the flag as false before login starts.
        assertFalse(SharedUtils.getFirst(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageShowsPermissionDialog() {
        SharedUtils.saveFirst(app(), false);
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // No permission was granted, so the request is answered by hand with both storage
        // permissions denied; the dialog that follows names storage access and declining it
        // finishes the splash.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("读写手机存储"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateLaterAnimatesThenLogin() {
        SplashActivity splash = launch("1.1.0", "0.9.0", false);
        Button later = updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("下次再说", later.getText().toString());
        later.performClick();
        // The clock is read after the tap, and waitFor moves the looper clock 50 ms a round, so
        // this proves login started at least 2000 ms later, after the splash image had scaled to
        // 1.3.
        long clicked = SystemClock.uptimeMillis();
        waitStarted(LoginActivity.class);
        assertTrue(SystemClock.uptimeMillis() - clicked >= 2000);
        assertEquals(1.3f, splash.findViewById(R.id.image).getScaleX(), 0.01f);
    }

    @Test
    public void forcedUpdateDownloadsApkAndOpensInstaller() throws Exception {
        launch("1.1.0", "1.0.1", false);
        AlertDialog dialog = updateDialog();
        // A forced update hides the button for later.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // waitStarted(null) takes the installer intent without checking its class; by then the
        // progress dialog must close having reached 100.
        Intent install = waitStarted(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        // The install intent reaches zzyd/update.apk in external storage through a content URI,
        // and the saved file must match stubs/update.apk byte for byte.
        assertTrue(install.getData().toString().matches("content://.*/zzyd/update.apk"));
        File apk = new File(Environment.getExternalStorageDirectory(), "zzyd/update.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadToastsAndFinishes() throws Exception {
        // the server's data file without the update APK beside it: the download answers 404
        File data = Files.createTempDirectory("no-apk").resolve("api-data.json").toFile();
        // The copy sits alone in a new temp directory, so the server keeps the same data with no
        // update APK beside it; restartServer reuses the port the app points at, and the finally
        // block restores the normal server.
        Files.copy(new File("stubs/api-data.json").toPath(), data.toPath());
        restartServer(data);
        try {
            downloadFails();
        } finally {
            restartServer();
        }
        // no storage to save to
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", null));
        // A plain temp file as external storage root leaves nowhere to create zzyd, so this
        // download fails while saving.
        downloadFails();
    }

    /**
     * Counts toasts before confirming so the wait only ends on a new one; a failure toasts,
     * finishes the splash, starts nothing and leaves no APK behind.
     */
    private void downloadFails() {
        SplashActivity splash = launch("1.1.0", "1.0.1", false);
        int toasts = ShadowToast.shownToastCount();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "zzyd/update.apk").exists());
    }

    @Test
    public void noUpdateWhenLoggedInGoesToMain() throws Exception {
        // With a saved user and no update due, the splash goes to MainActivity instead of login.
        loginAs("13800000001");
        launch("1.0.0", "0.9.0", false);
        waitStarted(MainActivity.class);
    }

    /**
     * The version pairs used here give three outcomes: (1.0.0, 0.9.0) no update, (1.1.0, 0.9.0) an
     * optional update, (1.1.0, 1.0.1) a forced one.
     */
    private SplashActivity launch(String latest, String minimum, boolean first) {
        server.setVersions(latest, minimum);
        SharedUtils.saveFirst(app(), first);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(SplashActivity.class, null);
    }

    private AlertDialog updateDialog() {
        // The dialog appears only after the version answer, and it is told apart from other alert
        // dialogs by its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本"));
        return dialog;
    }
}
