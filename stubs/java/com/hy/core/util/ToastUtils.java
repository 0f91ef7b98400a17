// Stand-in for the base library com.hy.core (not served): short toasts, shown on the main thread.
package com.hy.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void info(Context context, String msg) {
        show(context, msg);
    }

    public static void error(Context context, String msg) {
        show(context, msg);
    }

    private static void show(Context context, final String msg) {
        final Context app = context.getApplicationContext();
        // Download callbacks run on a worker thread; a Toast needs the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
