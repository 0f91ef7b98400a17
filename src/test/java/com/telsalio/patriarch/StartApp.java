/*
 * Drives the app from launch to the main screen the way a user would: SplashActivity's agreement
 * dialog, then LoginActivity's SMS code login against the API server AppTestBase starts, then
 * MainActivity until its class list shows. Each screen goes through show, which prints the visible
 * texts and writes a PNG of the window, with a dialog drawn centred over a dimmed copy of the
 * screen. Every activity is built by hand from the intent the previous screen started, because
 * Robolectric only records started activities and does not launch them.
 */
package com.telsalio.patriarch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telsalio.patriarch.activity.LoginActivity;
import com.telsalio.patriarch.activity.MainActivity;
import com.telsalio.patriarch.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): the stand-in API server and SplashActivity under
 * Robolectric through the real Application; prints what each screen shows and saves screenshots
 * to screenshots/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Setup already shows the agreement dialog, so it is taken as the latest dialog straight
        // after.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        show("splash", splash, agreement);

        // Storage permissions are granted before agreeing, so the splash flow goes on to login
        // instead of stopping at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen is started only after the splash's network answer, so waitFor keeps the
        // main looper running until Robolectric records the start.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        show("login", login, null);

        // The same number MainActivityTest uses for its account with classes; the tap on
        // text_check asks the server to send a code, and the code is then read back from the
        // server log.
        String phone = "13800000001";
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.text_check).performClick();
        // The request is answered on another thread, so the code field is filled only once the log
        // has a code line for this phone.
        waitFor(() -> smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(smsCode(phone));
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The class list loads asynchronously; waiting for a row's join button text makes the
        // screenshot show loaded rows instead of a loading state.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("进入教室"));
        show("main", main, null);
    }

    /**
     * Idles the main looper first so posted work and layout are done before texts and sizes are
     * read.
     */
    private void show(String name, Activity activity, Dialog dialog) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
        System.out.print(texts(activity.getWindow().getDecorView()));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the Config qualifiers: 411 by
        // 891 dp at xxhdpi, about 1233 by 2673 pixels; NATIVE graphics mode makes draw render real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("--- dialog ---");
            System.out.print(texts(dialogView));
            // Black at alpha 120 of 255 dims the screen drawn beneath the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // Centres the dialog's window: a 1233 px wide root and a 1000 px wide dialog shift the
            // canvas by 116.5 px to the right.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File directory = new File("screenshots");
        // The result of mkdirs is ignored, as it is false when the directory already exists.
        directory.mkdirs();
        File file = new File(directory, name + ".png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
