/*
 * Starts the app's screens, packing arguments into a Bundle stored under the "data" extra, so each
 * target Activity must read them from that bundle.
 */
package com.telsalio.patriarch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telsalio.patriarch.activity.BindPhoneActivity;
import com.telsalio.patriarch.activity.CheckCodeActivity;
import com.telsalio.patriarch.activity.LoginActivity;
import com.telsalio.patriarch.activity.MainActivity;
import com.hy.core.util.BaseSwitchUtils;

public class SwitchUtils extends BaseSwitchUtils {

    public static final String TYPE = "type";

    public static final int REQUEST_CODE_IMAGE_PICKER = 1000;//头像选择

    public static void toMain(Context context, int type) {
        Bundle bundle = new Bundle();
        // The type int goes under TYPE inside that bundle, not as a top-level extra.
        bundle.putInt(TYPE, type);
        context.startActivity(new Intent(context, MainActivity.class).putExtra("data", bundle));
    }

    public static void toLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Started for a result, so the caller gets the outcome in onActivityResult with the same
     * requestCode. The key is stored under key_0.
     */
    public static void toBindPhone(Activity activity, String key, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("key_0", key);
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class).putExtra("data", bundle), requestCode);
    }

    /**
     * Uses the same layout as toBindPhone and adds the phone under key_1; the target reads both
     * keys from the data bundle.
     */
    public static void toCheckCode(Activity activity, String key, String phone, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("key_0", key);
        bundle.putString("key_1", phone);
        activity.startActivityForResult(new Intent(activity, CheckCodeActivity.class).putExtra("data", bundle), requestCode);
    }

}
