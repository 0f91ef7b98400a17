/*
 * Signs a user in either with a phone and SMS code or through WX authorization. The check link
 * validates the phone and asks the server for a code, and its countdown starts on success. Login,
 * or the keyboard's Done action, then sends phone and code, saves the returned user and opens the
 * main screen. The WX button, throttled to one accepted tap per second, sends an auth request.
 * Outcomes reach this activity as EventWXLogin events on the EventBus, which it registers for in
 * init and leaves in onDestroy. A WX user that needs binding goes to the bind-phone flow with
 * request code 0, and a RESULT_OK return opens the main screen.
 */
package com.telsalio.patriarch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalio.patriarch.R;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.model.event.EventWXLogin;
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.telsalio.patriarch.util.ConstantUtils;
import com.telsalio.patriarch.util.SharedUtils;
import com.telsalio.patriarch.util.SwitchUtils;
import com.hy.core.base.IActivity;
import com.hy.core.util.SystemUtils;
import com.hy.core.util.ToastUtils;
import com.hy.core.util.ViewUtils;
import com.hy.core.view.CountDownView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements IActivity, TextView.OnEditorActionListener, View.OnClickListener {

    ApiUtils mApiUtils;

    EditText mPhoneView;
    EditText mCodeView;
    CountDownView mCheckView;

    /**
     * Millisecond timestamps that start at 0, so the first WX tap and the first event always pass
     * their interval checks.
     */
    long mLastClickTimeMillis;
    long mLastWXLoginTimeMillis;

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public boolean displayBackMenu() {
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mApiUtils = new ApiUtils(this);

        SystemUtils.setStatusBarTextColor(getWindow(), true);

        ViewUtils.initStatusBar(findViewById(R.id.status_bar));

        mPhoneView = findViewById(R.id.edit_phone);
        mCodeView = findViewById(R.id.edit_code);
        mCodeView.setOnEditorActionListener(this);
        mCheckView = findViewById(R.id.text_check);
        mCheckView.setOnClickListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.image_wx).setOnClickListener(this);
        findViewById(R.id.text_register).setOnClickListener(this);
        findViewById(R.id.text_privacy).setOnClickListener(this);

        // Pairs with the unregister in onDestroy; without this registration, onEventWXLogin is
        // never delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void load(boolean silence) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done on the code field submits the whole login, so the phone is validated here as
            // well.
            loginForPhone();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_check:
                String phone = mPhoneView.getText().toString().trim();
                // Same rule as loginForPhone: non-empty, 11 characters, leading 1. "13800000000"
                // passes; "2380000000" fails on both length and prefix.
                if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
                    ToastUtils.info(this, "请输入正确的手机号");
                    return;
                }
                loginCode(phone);
                break;
            case R.id.button_login:
                loginForPhone();
                break;
            case R.id.image_wx:
                long time = System.currentTimeMillis();
                // A tap counts only if more than 1000 ms have passed since the last accepted tap.
                // A tap 500 ms later is dropped and does not reset the timer.
                if (time - mLastClickTimeMillis > 1000) {
                    mLastClickTimeMillis = time;
                    toWX();
                }
                break;
            case R.id.text_register:
                SwitchUtils.toWeb(this, ConstantUtils.TITLE_REGISTER, ConstantUtils.H5_REGISTER);
                break;
            case R.id.text_privacy:
                SwitchUtils.toWeb(this, ConstantUtils.TITLE_PRIVACY, ConstantUtils.H5_PRIVACY);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread because the handler shows toasts and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWXLogin(EventWXLogin event) {
        long time = System.currentTimeMillis();
        // Events within 2000 ms of the last accepted one are ignored. "-2", "-1" and "0" each show
        // a toast, and any other value is sent to the server as an auth code.
        if (time - mLastWXLoginTimeMillis > 2000) {
            mLastWXLoginTimeMillis = time;
            if ("-2".equals(event.code)) {
                ToastUtils.error(this, "未知异常");
            } else if ("-1".equals(event.code)) {
                ToastUtils.info(this, "拒绝授权");
            } else if ("0".equals(event.code)) {
                ToastUtils.info(this, "取消授权");
            } else {
                loginForWX(event.code);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Request code 0 is the one used for toBindPhone. By this point CheckCodeActivity has
            // saved the user, so only the main screen remains to open.
            SwitchUtils.toMain(this, 0);
            finish();
        }
    }

    private void loginCode(String phone) {
        mApiUtils.loginCode(phone, new DialogCallback<Object>(this) {
            @Override
            public void onResponse(Object data) {
                // The countdown starts only after the server accepts the code request, not on the
                // tap itself.
                mCheckView.start();
            }
        });
    }

    private void loginForPhone() {
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtils.info(this, "请输入正确的手机号");
            return;
        }
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.info(this, "请输入验证码");
            return;
        }
        mApiUtils.loginForPhone(phone, code, new DialogCallback<User>(this, true, false) {
            @Override
            public void onResponse(User user) {
                SharedUtils.saveUser(LoginActivity.this, user);
                SwitchUtils.toMain(LoginActivity.this, 0);
                finish();
            }
        });
    }

    /**
     * The last WX auth code sent to the server, so loginForWX skips a repeated code. It starts
     * null, and code.equals(null) is false, so the first code always goes through.
     */
    String mCode;

    private void loginForWX(String code) {
        if (code.equals(mCode)) return;
        mCode = code;
        mApiUtils.loginForWX(code, new DialogCallback<User>(this, true, false) {
            @Override
            public void onResponse(User user) {
                // When bind is set, the user is not saved here. The bind-phone flow receives
                // bindKey, and this activity stays open to receive that flow's result.
                if (user.bind) {
                    SwitchUtils.toBindPhone(LoginActivity.this, user.bindKey, 0);
                } else {
                    SharedUtils.saveUser(LoginActivity.this, user);
                    SwitchUtils.toMain(LoginActivity.this, 0);
                    finish();
                }
            }
        });
    }

    private void toWX() {
        String APP_ID = "YOUR_WX_APP_ID";
        // A new API instance is created and registered on each accepted tap, before the installed
        // check.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        wxapi.registerApp(APP_ID);
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.info(this, "您的设备没有安装微信 请先下载微信");
            return;
        }

        // sendReq does not return the outcome; this activity receives it only through
        // onEventWXLogin.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxapi.sendReq(req);
    }
}
