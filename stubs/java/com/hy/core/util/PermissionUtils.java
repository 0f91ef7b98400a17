// Stand-in for the base library com.hy.core (not served): runtime permission check and request with the real grant result.
package com.hy.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtils {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public interface OnPermissionListener {
        /** true when every permission asked for is granted. */
        void onPermissionResult(boolean success);
    }

    /**
     * Answers true at once when all are granted; else asks the user (ActivityCompat.requestPermissions
     * through the activity's result registry) and answers with the grant result.
     */
    public static void checkPermission(Activity activity, String[] permissions, final OnPermissionListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.onPermissionResult(true);
            return;
        }
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "PermissionUtils#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    boolean all = !result.isEmpty();
                    for (Boolean value : result.values()) {
                        all &= Boolean.TRUE.equals(value);
                    }
                    listener.onPermissionResult(all);
                });
        holder[0] = launcher;
        launcher.launch(permissions);
    }
}
