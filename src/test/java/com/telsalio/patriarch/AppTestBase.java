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

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.telsalio.apiserver.ApiServer;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.util.SharedUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        restartServer(new File("stubs/api-data.json"));
    }

    protected static void restartServer(File dataFile) {
        server.stop();
        server = new ApiServer(dataFile);
        server.start(URI.create(System.getProperty(App.SERVER_URL)).getPort());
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
        Matcher matcher = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(String.join("\n", server.log()));
        while (matcher.find()) code = matcher.group(1);
        return code;
    }

    /** Logs in through the server's SMS code login and saves the user as LoginActivity does. */
    protected User loginAs(String phone) throws Exception {
        OkHttpClient client = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        Request smsRequest = new Request.Builder().url(server.baseUrl() + "account/send_sms_for_login_with_phone")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\"}")).build();
        client.newCall(smsRequest).execute().close();
        Request loginRequest = new Request.Builder().url(server.baseUrl() + "account/login_with_phone")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\",\"code\":\"" + smsCode(phone) + "\"}")).build();
        String body = client.newCall(loginRequest).execute().body().string();
        User user = new Gson().fromJson(new JsonParser().parse(body).getAsJsonObject().get("data"), User.class);
        SharedUtils.saveUser(app(), user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts; checks its class unless activityClass is null. */
    protected Intent waitStarted(Class<?> activityClass) {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        if (activityClass != null) assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** All texts shown under the view, in order. */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), builder);
        }
    }
}
