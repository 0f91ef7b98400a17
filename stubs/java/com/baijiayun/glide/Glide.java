// Stand-in for the room SDK's bundled Glide: hands on to the served Glide (com.bumptech.glide).
package com.baijiayun.glide;

import android.content.Context;

public class Glide {
    private static volatile String lastLoadedUrl;

    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }

    /**
     * The url of the latest load started through this stand-in (null if none).
     */
    public static String getLastLoadedUrl() {
        return lastLoadedUrl;
    }

    static void setLastLoadedUrl(String url) {
        lastLoadedUrl = url;
    }
}
