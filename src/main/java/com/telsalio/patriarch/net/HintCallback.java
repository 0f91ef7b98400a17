/*
 * Turns a Retrofit reply into subclass hooks by reading the Result code, showing error toasts
 * along the way. Codes 0 and 130003 pass the data to onResponse(T). Code 40001 clears the saved
 * user, opens the login screen and closes MainActivity. Any other code, or a missing body, shows a
 * toast and calls onFailure. Both entry points call onFinish last.
 */
package com.telsalio.patriarch.net;

import android.content.Context;
import android.text.TextUtils;

import com.telsalio.patriarch.activity.MainActivity;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.util.SharedUtils;
import com.telsalio.patriarch.util.SwitchUtils;
import com.hy.core.model.Result;
import com.hy.core.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HintCallback<T> implements Callback<Result<T>> {

    protected Context mContext;

    public HintCallback(Context context) {
        mContext = context;
    }

    public abstract void onResponse(T data);

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        Result<T> result = response.body();
        // Retrofit leaves the body null for non-2xx HTTP replies, so those replies land here too.
        if (null == result) {
            ToastUtils.error(mContext, "系统开小差了");
            onFailure();
        } else if (result.code == 0) {
            onResponse(result.data);
        } else if (40014 == result.code) {
            // For non-User data under this code, neither onResponse nor onFailure runs; only
            // onFinish is called.
            if (result.data instanceof User) {
                //未绑定
                ((User) result.data).bind = true;
                onResponse(result.data);
            }
        } else if (40001 == result.code) {
            //已登录但身份验证码过期
            SharedUtils.removeUser(mContext);
            SwitchUtils.toLogin(mContext);
            if (!TextUtils.isEmpty(result.msg)) {
                ToastUtils.error(mContext, result.msg);
            }
            onFailure();
            // Finishing after the login screen has started keeps MainActivity from staying behind
            // it.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).finish();
            }
        } else if (130003 == result.code) {
            onResponse(result.data);
        } else {
            if (!TextUtils.isEmpty(result.msg)) {
                ToastUtils.error(mContext, result.msg);
            }
            onFailure();
        }
        onFinish();
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        ToastUtils.error(mContext, "网络开小差了");
        onFailure();
        onFinish();
    }

    public void onFailure() {

    }

    public void onFinish() {

    }

}
