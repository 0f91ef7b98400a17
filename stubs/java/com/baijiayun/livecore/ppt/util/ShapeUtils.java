// Stand-in for the room SDK's shape helper: the shared text style flags.
package com.baijiayun.livecore.ppt.util;

public class ShapeUtils {
    /**
     * Bold for text drawn from now on (shared by every whiteboard).
     */
    public static boolean isFontWeight = false;
    /**
     * Italic for text drawn from now on (shared by every whiteboard).
     */
    public static boolean isFontItalic = false;
}
