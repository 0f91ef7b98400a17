/*
 * Collects a phone number to bind to an account, which is identified by a bind key passed as
 * "key_0" in the launching intent's "data" bundle. Each edit toggles the clear icon and enables
 * the bind button at exactly 11 characters. Either the button or the keyboard's Done action
 * validates the number and asks the server for a code. On success it opens the code-check screen
 * with request code 0. When that screen returns RESULT_OK, this activity passes the result on and
 * finishes.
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
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.telsalio.patriarch.util.SwitchUtils;
import com.hy.core.base.IActivity;
import com.hy.core.util.SystemUtils;
import com.hy.core.util.ToastUtils;

public class BindPhoneActivity extends AppCompatActivity implements IActivity, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    EditText mPhoneView;
    ImageView mClearView;
    Button mBindView;
    ApiUtils mApiUtils;
    String mBindKey;

    @Override
    public int getContentView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public boolean displayBackMenu() {
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The launcher must supply a "data" bundle; getBundleExtra returns null without one, and
        // getString would then throw.
        mBindKey = getIntent().getBundleExtra("data").getString("key_0");
        mApiUtils = new ApiUtils(this);

        SystemUtils.setStatusBarTextColor(getWindow(), true);

        mPhoneView = findViewById(R.id.edit_phone);
        mPhoneView.addTextChangedListener(this);
        mPhoneView.setOnEditorActionListener(this);
        mClearView = findViewById(R.id.image_clear);
        mClearView.setOnClickListener(this);
        mBindView = findViewById(R.id.button_bind);
        mBindView.setOnClickListener(this);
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
        // Enabling checks only the length, so "23456789012" enables the button; the leading-1 rule
        // is applied only on submit.
        mClearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        mBindView.setEnabled(s.length() == 11);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String phone = v.getText().toString().trim();
            // Rejects empty input, any length other than 11, and numbers not starting with 1.
            // Returning true marks the Done action as handled after the toast.
            if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
                ToastUtils.info(this, "请输入正确的手机号");
                return true;
            }
            bindCode(phone);
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_clear:
                mPhoneView.setText("");
                break;
            case R.id.button_bind:
                String phone = mPhoneView.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
                    ToastUtils.info(this, "请输入正确的手机号");
                    return;
                }
                bindCode(phone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed to SwitchUtils.toCheckCode in bindCode, so only
        // the code-check screen's result is forwarded.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void bindCode(String phone) {
        mApiUtils.bindCode(phone, new DialogCallback<Object>(this) {
            @Override
            public void onResponse(Object data) {
                // The code-check screen starts only after the server accepts the request.
                // CheckCodeActivity reads its bind key and phone from key_0 and key_1 of its data
                // bundle.
                SwitchUtils.toCheckCode(BindPhoneActivity.this, mBindKey, phone, 0);
            }
        });
    }
}
