/*
 * Takes the verification code sent to a phone and completes the binding. The bind key and the
 * phone arrive as "key_0" and "key_1" in the intent's "data" bundle. The OK button is enabled at
 * exactly six characters, and either it or the keyboard's Done action submits the trimmed code. A
 * successful response stores the returned user through SharedUtils. The activity then finishes
 * with RESULT_OK and a "data" extra that holds an empty bundle, and the bind screen passes this on
 * to its own caller.
 */
package com.telsalio.patriarch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalio.patriarch.R;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.telsalio.patriarch.util.SharedUtils;
import com.hy.core.base.IActivity;
import com.hy.core.util.SystemUtils;
import com.hy.core.util.ToastUtils;

public class CheckCodeActivity extends AppCompatActivity implements IActivity, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    EditText mCodeView;
    ImageView mClearView;
    Button mOkView;

    ApiUtils mApiUtils;

    String mBindKey;
    String mPhone;

    @Override
    public int getContentView() {
        return R.layout.activity_check_code;
    }

    @Override
    public boolean displayBackMenu() {
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // getBundleExtra returns null if the launcher left out the bundle, and the getString calls
        // below would then throw.
        Bundle data = getIntent().getBundleExtra("data");
        mBindKey = data.getString("key_0");
        mPhone = data.getString("key_1");
        mApiUtils = new ApiUtils(this);

        SystemUtils.setStatusBarTextColor(getWindow(), true);

        mCodeView = findViewById(R.id.edit_code);
        mCodeView.addTextChangedListener(this);
        mCodeView.setOnEditorActionListener(this);
        mClearView = findViewById(R.id.image_clear);
        mClearView.setOnClickListener(this);
        mOkView = findViewById(R.id.button_ok);
        mOkView.setOnClickListener(this);
    }

    @Override
    public void load(boolean silence) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        mClearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        // Enabling depends only on length: "123456" enables the button, "12345" does not. The
        // submit paths themselves only require a non-empty trimmed code.
        mOkView.setEnabled(s.length() == 6);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String code = v.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.info(this, "请输入验证码");
                return true;
            }
            bindPhone(code);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_clear:
                mCodeView.setText("");
                break;
            case R.id.button_ok:
                String code = mCodeView.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.info(this, "请输入验证码");
                    return;
                }
                bindPhone(code);
                break;
            default:
                break;
        }
    }

    private void bindPhone(String code) {
        // mBindKey and mPhone are set in init, so this call depends on init having read the bundle
        // first.
        mApiUtils.bindPhone(mBindKey, mPhone, code, new DialogCallback<User>(this, true, false) {
            @Override
            public void onResponse(User user) {
                // The user is saved before finishing, so it is already stored when the caller
                // receives RESULT_OK.
                SharedUtils.saveUser(CheckCodeActivity.this, user);
                Bundle bundle = new Bundle();
                // The bundle is empty. BindPhoneActivity forwards this intent unchanged, and
                // LoginActivity acts only on the result code.
                setResult(RESULT_OK, new Intent().putExtra("data", bundle));
                finish();
            }
        });
    }
}
