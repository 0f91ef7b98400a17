/*
 * Adds a loading dialog to HintCallback. The dialog opens when the callback is constructed and
 * closes before the response or failure is passed on to HintCallback. Because it opens in the
 * constructor, create the callback right when the request is enqueued. The flags choose whether
 * any dialog is shown and whether the user can cancel it.
 */
package com.telsalio.patriarch.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.hy.core.model.Result;
import com.hy.core.util.DialogUtils;

import retrofit2.Call;
import retrofit2.Response;

public abstract class DialogCallback<T> extends HintCallback<T> {

    /**
     * Read by both show and dismiss; when false, no dialog is created or closed.
     */
    protected boolean mShow = true;
    protected boolean mCancel = true;
    protected Dialog mLoadingDialog;

    public DialogCallback(Context context) {
        super(context);
        showLoadingDialog();
    }

    public DialogCallback(Context context, boolean show) {
        super(context);
        mShow = show;
        showLoadingDialog();
    }

    public DialogCallback(Context context, boolean show, boolean cancel) {
        super(context);
        mShow = show;
        mCancel = cancel;
        showLoadingDialog();
    }

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        // The dialog is dismissed first, so it is already gone when the subclass handlers run,
        // including handlers that open another screen.
        dismissLoadingDialog();
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        dismissLoadingDialog();
        super.onFailure(call, t);
    }

    private void showLoadingDialog() {
        if (!mShow) return;
        // the dialog is only shown for a running Activity
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) return;
        if (null == mLoadingDialog) {
            mLoadingDialog = DialogUtils.createLoadingDialog(mContext, mCancel);
        } else {
            mLoadingDialog.setCancelable(mCancel);
            mLoadingDialog.setCanceledOnTouchOutside(mCancel);
        }
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // A finishing Activity is left alone, and dismiss is skipped for it.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
        if (null == mLoadingDialog || !mShow) return;
        if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

}
