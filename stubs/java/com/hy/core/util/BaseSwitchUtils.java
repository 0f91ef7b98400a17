// Stand-in for the base library com.hy.core (not served): opens the web screen and the system installer.
package com.hy.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.hy.core.activity.WebActivity;

import java.io.File;

public class BaseSwitchUtils {

    public static void toWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra(WebActivity.TITLE, title)
                .putExtra(WebActivity.URL, url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hands a downloaded APK to the system installer. */
    public static void toSystemInstall(Context context, File file) {
        Uri uri;
        String authority = context.getPackageName() + ".fileprovider";
        // From Android 7 a file address may not leave the app: the FileProvider with this authority
        // (paths in res/xml/stubs_file_paths.xml) shares it when the manifest declares it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
