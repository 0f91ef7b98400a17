/*
 * Shows a startup screen that takes the user through a fixed chain of steps: on first launch an
 * agreement dialog, then a storage-permission check, then a server version check, then an optional
 * update download, and finally a zoom animation that routes to the main or login screen. Each step
 * starts the next one from a callback or button handler, so the order is enforced by the callbacks
 * rather than by `load` itself. A denied permission, a declined agreement or a failed download
 * ends the chain and finishes the activity.
 */
package com.telsalio.patriarch.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalio.patriarch.R;
import com.telsalio.patriarch.model.Version;
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.telsalio.patriarch.util.ConstantUtils;
import com.telsalio.patriarch.util.DownloadUtils;
import com.telsalio.patriarch.util.SharedUtils;
import com.telsalio.patriarch.util.SwitchUtils;
import com.hy.core.base.IActivity;
import com.hy.core.util.DialogUtils;
import com.hy.core.util.PermissionUtils;
import com.hy.core.util.SystemUtils;
import com.hy.core.util.ToastUtils;

import java.io.File;

public class SplashActivity extends AppCompatActivity implements IActivity {
    /**
     * Length of the logo zoom in `go()`, in milliseconds. It also sets how long the splash stays
     * before navigation.
     */
    private static final int DURATION = 2000;
    /**
     * Both storage permissions must be granted before the version check runs.
     */
    private static final String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void init(Bundle savedInstanceState) {
        SystemUtils.setStatusBarTextColor(getWindow(), true);
    }

    @Override
    public void load(boolean isReconnect) {
        // First launch: ask the user to accept the agreement and privacy policy
        if (SharedUtils.getFirst(this)) {
            // Inflated with no parent because the view is handed to the dialog through `setView`.
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_splash, null);
            TextView textWeb = view.findViewById(R.id.text_web);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff7043"));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The span offsets below (50–56 and 57–63) are fixed character positions in this text.
            // Any edit to the wording must move them, or the wrong characters become clickable.
            builder.append("我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议有任何疑问、意⻅或建议，可以拨打010-55550123电话与我们联系。");
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    SwitchUtils.toWeb(SplashActivity.this, ConstantUtils.TITLE_REGISTER, ConstantUtils.H5_REGISTER);
                }
            }, 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A new span with the same color is created here because `colorSpan` is attached again
            // at 57–63. Attaching one span object twice to a Spannable moves it rather than
            // duplicating it.
            builder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    SwitchUtils.toWeb(SplashActivity.this, ConstantUtils.TITLE_PRIVACY, ConstantUtils.H5_PRIVACY);
                }
            }, 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, 57, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textWeb.setText(builder);
            textWeb.setMovementMethod(LinkMovementMethod.getInstance());
            // The dialog cannot be dismissed by back or an outside touch, so one of the two
            // buttons must be chosen. Agreeing clears the first-launch flag before the permission
            // check, so the dialog is not shown again. Declining finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle("用户协议与隐私保护")
                    .setPositiveButton("同意并使用", (dialog, which) -> {
                        SharedUtils.saveFirst(SplashActivity.this, false);
                        checkPermission();
                    })
                    .setNegativeButton("暂不使用", (dialog, which) -> finish())
                    .setView(view)
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
            // Returns early so the permission check waits for the agreement button.
            return;
        }

        checkPermission();
    }

    private void checkPermission() {
        // `permissionOk` runs only on success. On denial a permission dialog is shown instead and
        // the startup chain stops here.
        PermissionUtils.checkPermission(this, PERMISSION_LIST, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionResult(boolean success) {
                if (success) {
                    permissionOk();
                } else
                    DialogUtils.showPermissionDialog(SplashActivity.this, true, getString(R.string.app_name), "读写手机存储");
            }
        });
    }

    private void permissionOk() {
        String versionName = SystemUtils.getAppBuildVersion(this);
        // The server decides from the installed version name whether an update is needed and
        // whether it is forced.
        new ApiUtils(this).updateVersion(versionName, new DialogCallback<Version>(this, false) {
            @Override
            public void onResponse(Version data) {
                // A forced update passes `showLater = false`, which drops the "later" button so
                // the user cannot skip it.
                if (data.needUpdate) {
                    if (data.forceUpdate)
                        showUpdateDialog(false, data);
                    else
                        showUpdateDialog(true, data);
                } else
                    go();
            }

            @Override
            public void onFailure() {
                // Keeps the base failure handling, then proceeds to `go()` so a failed version
                // check does not block startup.
                super.onFailure();
                go();
            }
        });
    }

    private void showUpdateDialog(boolean showLater, @NonNull Version data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("更新提示")
                .setMessage(data.suggestMsg)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    try {
                        download(data.apkResourceUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.error(SplashActivity.this, "下载失败");
                        finish();
                    }
                });
        // Without this button, the only way out of the non-cancelable dialog is to download.
        if (showLater)
            builder.setNegativeButton("下次再说", (dialog, which) -> go());
        builder.show().setCanceledOnTouchOutside(false);
    }

    private void download(String url) {
        // Non-cancelable and horizontal with max 100, so the progress values from the listener are
        // shown as percentages.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("下载中...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.show();
        // On success the file goes to the system installer and `go()` is never called, so the app
        // does not navigate on from here. On failure the activity finishes.
        DownloadUtils.get().download(url, "zzyd", new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                pd.dismiss();
                SwitchUtils.toSystemInstall(SplashActivity.this, file);
            }

            @Override
            public void onDownloading(int progress) {
                pd.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                pd.dismiss();
                ToastUtils.error(SplashActivity.this, "下载失败");
                finish();
            }
        });
    }

    private void go() {
        View image = findViewById(R.id.image);
        // Navigation happens in `onAnimationEnd`, so it waits the full `DURATION`.
        image.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (SharedUtils.isLogin(SplashActivity.this))
                            SwitchUtils.toMain(SplashActivity.this, 0);
                        else
                            SwitchUtils.toLogin(SplashActivity.this);
                        // Finishing removes the splash from the back stack, so back from the next
                        // screen does not return here.
                        finish();
                    }
                })
                .start();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean displayBackMenu() {
        return false;
    }
}
