/*
 * Exercises LoginActivity against the API server from AppTestBase: SMS code requests and their
 * countdown, phone code login, the agreement links, WeChat login fed through WXEntryActivity,
 * phone binding for a WeChat account without a phone, and the logout an expired token causes.
 * Every test gets a fresh LoginActivity from open, and close unregisters it from the default
 * EventBus; the WeChat refusal test calls both between rounds so a replaced activity no longer
 * receives events. Answers arrive off the main thread, so checks on them go through waitFor,
 * waitForToast or waitStarted.
 */
package com.telsalio.patriarch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hy.core.activity.WebActivity;
import com.telsalio.patriarch.AppTestBase;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.util.SharedUtils;
import com.telsalio.patriarch.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * The same number MainActivityTest logs in with for its account with classes.
     */
    private static final String PHONE = "13800000001";
    private LoginActivity login;

    @Before
    public void open() {
        login = start(LoginActivity.class, null);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(login);
    }

    @Test
    public void phoneCodeLoginSavesUserAndOpensMain() {
        TextView check = requestCode(PHONE);
        // Right after the tap the button is still enabled; it disables and shows a seconds
        // countdown such as "59s" only once the server has answered.
        assertTrue(check.isEnabled());
        waitFor(() -> !check.isEnabled() && check.getText().toString().matches("\\d+s"));
        setText(login, R.id.edit_code, smsCode(PHONE));
        login.findViewById(R.id.button_login).performClick();
        waitStarted(MainActivity.class);
        // A successful login both saves the user and finishes LoginActivity after starting
        // MainActivity.
        assertTrue(SharedUtils.isLogin(login) && login.isFinishing());
    }

    @Test
    public void smsCodeCountdownOnlyAfterServerAccepts() {
        // "12345" is rejected before any request, so its toast is read at once; for "1380000000x"
        // the test waits until a second toast has been shown.
        TextView check = requestCode("12345");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        requestCode("1380000000x");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String url = server.baseUrl();
        // With the server stopped the request fails with the network error toast; the finally
        // block restarts it on the port read back from its base URL so later tests in the class
        // still reach it.
        server.stop();
        try {
            requestCode(PHONE);
            waitForToast("网络开小差了");
        } finally {
            server.start(Integer.parseInt(url.replaceAll("\\D", "")));
        }
        // After a failed request the button keeps its first label and stays enabled: the countdown
        // only starts when the server accepts.
        assertEquals("获取验证码", check.getText().toString());
        assertTrue(check.isEnabled());
    }

    @Test
    public void phoneLoginNeedsTheRightCode() {
        TextView check = requestCode(PHONE);
        waitFor(() -> !check.isEnabled());
        // With the code field empty the tap fails locally, so that toast is read without waiting;
        // the wrong code goes to the server and its answer is waited for.
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.edit_code, "12345");
        login.findViewById(R.id.button_login).performClick();
        waitForToast("验证码错误");
        // A rejected code leaves the activity open, saves no user and starts nothing.
        assertFalse(login.isFinishing() || SharedUtils.isLogin(login));
        assertNull(nextStarted());
    }

    @Test
    public void agreementLinksOpenWebScreen() {
        login.findViewById(R.id.text_register).performClick();
        // waitStarted takes the started intent off Robolectric's queue, so the second link's check
        // sees only the second start.
        assertEquals("用户协议", waitStarted(WebActivity.class).getStringExtra(WebActivity.TITLE));
        login.findViewById(R.id.text_privacy).performClick();
        assertEquals("隐私政策", waitStarted(WebActivity.class).getStringExtra(WebActivity.TITLE));
    }

    @Test
    public void weChatButtonIgnoresRepeatTapsAndNeedsWeChat() throws Exception {
        View weChatButton = login.findViewById(R.id.image_wx);
        weChatButton.performClick();
        weChatButton.performClick();
        // Two taps in a row give one toast, so the repeated tap is dropped; after sleeping 1001
        // ms, just over a second, a third tap toasts again.
        assertEquals(1, ShadowToast.shownToastCount());
        // Robolectric's package manager has no WeChat installed, so the button only reaches the
        // not-installed toast.
        assertEquals("您的设备没有安装微信 请先下载微信", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1001);
        weChatButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void weChatRefusalsToast() {
        // Each error code pairs with the toast at the same index; ERR_OK without an auth code also
        // gives the unknown-error toast, and the toast count grows by one each round, i + 1.
        int[] errors = {ErrCode.ERR_USER_CANCEL, ErrCode.ERR_AUTH_DENIED, ErrCode.ERR_SENT_FAILED, ErrCode.ERR_OK};
        String[] toasts = {"取消授权", "拒绝授权", "未知异常", "未知异常"};
        for (int i = 0; i < errors.length; i++) {
            // Replacing the activity each round means each answer goes to a newly registered
            // LoginActivity.
            close();
            open();
            weChatAnswers(errors[i], null);
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void boundWeChatOpensMain() {
        // The auth code the server receives decides the outcome; this one leads straight to a
        // saved user and MainActivity.
        weChatAnswers(ErrCode.ERR_OK, "wx-code-bound");
        waitStarted(MainActivity.class);
        assertTrue(SharedUtils.isLogin(login));
    }

    @Test
    public void unboundWeChatBindsPhoneThenOpensMain() {
        weChatAnswers(ErrCode.ERR_OK, "wx-code-unbound");
        // No user is saved yet: LoginActivity waits for BindPhoneActivity's result before going
        // on.
        Intent toBind = waitStarted(BindPhoneActivity.class);
        assertFalse(SharedUtils.isLogin(login));
        BindPhoneActivity bind = start(BindPhoneActivity.class, toBind);
        View bindButton = bind.findViewById(R.id.button_bind);
        // Ten digits keep the bind button disabled; eleven digits starting with 2 enable it but
        // are refused on tap with the phone format toast; only the third number is sent.
        setText(bind, R.id.edit_phone, "1380000000");
        assertFalse(bindButton.isEnabled());
        setText(bind, R.id.edit_phone, "23800000002");
        bindButton.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        setText(bind, R.id.edit_phone, "13800000002");
        bindButton.performClick();
        Intent toCheck = waitStarted(CheckCodeActivity.class);
        // The value under key_0 in the "data" bundle is handed from BindPhoneActivity on to
        // CheckCodeActivity unchanged.
        assertEquals(toBind.getBundleExtra("data").getString("key_0"), toCheck.getBundleExtra("data").getString("key_0"));
        CheckCodeActivity check = start(CheckCodeActivity.class, toCheck);
        View okButton = check.findViewById(R.id.button_ok);
        // Five digits keep OK disabled; the SMS code, six digits as AppTestBase's smsCode pattern
        // reads it, enables it.
        setText(check, R.id.edit_code, "12345");
        assertFalse(okButton.isEnabled());
        setText(check, R.id.edit_code, smsCode("13800000002"));
        assertTrue(okButton.isEnabled());
        okButton.performClick();
        waitFor(check::isFinishing);
        assertTrue(SharedUtils.isLogin(check));
        // Robolectric does not pass results between activities on its own, so each result is
        // delivered by hand: CheckCodeActivity's finishes BindPhoneActivity, and
        // BindPhoneActivity's makes LoginActivity start MainActivity.
        shadowOf(bind).receiveResult(toCheck, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertTrue(bind.isFinishing());
        shadowOf(login).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitStarted(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void expiredTokenLogsOutToLogin() throws Exception {
        loginAs(PHONE);
        // A zero token lifetime makes MainActivity's first request meet an expired token; the
        // lifetime is set back to 3600000 ms, one hour, because the server lives for the whole
        // test class.
        server.setTokenTtlMillis(0);
        MainActivity main = start(MainActivity.class, null);
        waitStarted(LoginActivity.class);
        waitForToast("登录已过期，请重新登录");
        assertFalse(SharedUtils.isLogin(main));
        assertTrue(main.isFinishing());
        server.setTokenTtlMillis(3600_000L);
    }

    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the code button so callers can watch its enabled state and label.
     */
    private TextView requestCode(String phone) {
        setText(login, R.id.edit_phone, phone);
        TextView check = login.findViewById(R.id.text_check);
        check.performClick();
        return check;
    }

    /** WeChat's auth answer as WeChat hands it to WXEntryActivity. */
    private void weChatAnswers(int error, String code) {
        // Puts WeChat's SendAuth response into the intent extras along with the token key, message
        // package, SDK version and checksum extras that come with it; WXEntryActivity handles it
        // during setup and must finish at once.
        SendAuth.Resp response = new SendAuth.Resp();
        response.errCode = error;
        response.code = code;
        Bundle answer = new Bundle();
        response.toBundle(answer);
        String weChatPackage = "com.tencent.mm";
        Intent intent = new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", weChatPackage)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, weChatPackage));
        assertTrue(start(WXEntryActivity.class, intent).isFinishing());
    }
}
