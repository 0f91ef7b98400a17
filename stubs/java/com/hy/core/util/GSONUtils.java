// Stand-in for the base library com.hy.core (not served): the shared Gson.
package com.hy.core.util;

import com.google.gson.Gson;

public class GSONUtils {

    private static final Gson GSON = new Gson();

    public static Gson newInstance() {
        return GSON;
    }
}
