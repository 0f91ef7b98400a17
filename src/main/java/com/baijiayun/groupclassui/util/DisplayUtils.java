/*
 * Converts dp to pixels by delegating to the live core's DisplayUtils.
 */
package com.baijiayun.groupclassui.util;

import android.content.Context;

public class DisplayUtils {
    public static int dip2px(Context context, float dp) {
        return com.baijiayun.livecore.utils.DisplayUtils.dip2px(context, dp);
    }
}
