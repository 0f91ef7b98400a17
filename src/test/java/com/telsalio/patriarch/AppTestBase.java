package com.telsalio.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telsalio.apiserver.ApiServer;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.util.SharedUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in API server for a test class and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = new ApiServer(new File("stubs/api-data.json"));
        server.start(0);
        System.setProperty(App.SERVER_URL, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A fresh server (data file state, empty log, no tokens) on the port the app uses. */
    protected static void restartServer() {
        server.stop();
        server = new ApiServer(new File("stubs/api-data.json"));
        server.start(java.net.URI.create(System.getProperty(App.SERVER_URL)).getPort());
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (network answers arrive
     * on other threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last SMS code the server logged for the phone, as a person reads it from the log. */
    protected static String smsCode(String phone) {
        String code = null;
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(String.join("\n", server.log()));
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Logs in through the server's SMS code login and saves the user as LoginActivity does. */
    protected User loginAs(String phone) throws Exception {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.MediaType json = okhttp3.MediaType.parse("application/json");
        client.newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "account/send_sms_for_login_with_phone")
                .post(okhttp3.RequestBody.create(json, "{\"phone\":\"" + phone + "\"}")).build()).execute().close();
        String body = client.newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "account/login_with_phone")
                .post(okhttp3.RequestBody.create(json, "{\"phone\":\"" + phone + "\",\"code\":\"" + smsCode(phone) + "\"}"))
                .build()).execute().body().string();
        User user = new com.google.gson.Gson().fromJson(new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("data"), User.class);
        SharedUtils.saveUser(app(), user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts; checks its class unless cls is null. */
    protected Intent waitStarted(Class<?> cls) {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        if (cls != null) assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** All texts shown under the view, in order. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
