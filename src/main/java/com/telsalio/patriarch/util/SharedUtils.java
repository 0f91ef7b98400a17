/*
 * Stores the logged-in User as JSON, plus a first-launch flag, in the key-value storage provided
 * by BaseSharedUtils.
 */
package com.telsalio.patriarch.util;

import android.content.Context;
import android.text.TextUtils;

import com.telsalio.patriarch.model.User;
import com.hy.core.util.BaseSharedUtils;
import com.hy.core.util.GSONUtils;

public class SharedUtils extends BaseSharedUtils {

    private static final String USER = "user";
    private static final String FIRST = "first";

    public static User getUser(Context context) {
        // When nothing is saved, this parses an empty JSON object, which carries no token.
        return GSONUtils.newInstance().fromJson(getString(context, USER, "{}"), User.class);
    }

    public static void saveUser(Context context, User user) {
        saveString(context, USER, GSONUtils.newInstance().toJson(user));
    }

    public static void removeUser(Context context) {
        remove(context, USER);
    }

    /**
     * Login state is just a non-empty saved token, which HintCallback's 40001 branch clears.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getUser(context).token);
    }

    public static boolean getFirst(Context context) {
        // Defaults to true until saveFirst stores false; removeFirst brings the default back.
        return getBoolean(context, FIRST, true);
    }

    public static void saveFirst(Context context, boolean first) {
        saveBoolean(context, FIRST, first);
    }

    public static void removeFirst(Context context) {
        remove(context, FIRST);
    }

}
