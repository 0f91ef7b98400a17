// Stand-in for the base library com.hy.core (not served): image loading through the served Glide.
package com.hy.core.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoadUtils {

    public static void displayNormalImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
