// Stand-in for the base library com.hy.core (not served): the loading dialog and the missing-permission dialog.
package com.hy.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    public static Dialog createLoadingDialog(Context context, boolean cancel) {
        int padding = ScreenUtils.dp2px(context, 24);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(padding / 2, 0, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        return dialog;
    }

    /**
     * Tells which permissions are missing and offers the app's settings page. With finish true,
     * closing the dialog either way finishes the activity.
     */
    public static void showPermissionDialog(final Activity activity, final boolean finish, String appName, String... permissions) {
        String message = "请在 设置-应用-" + appName + "-权限 中开启" + TextUtils.join("、", permissions)
                + "权限，以正常使用" + appName + "的功能";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", (d, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .create();
        if (finish) dialog.setOnDismissListener(d -> activity.finish());
        dialog.show();
    }
}
