// Stand-in for the room SDK's bundled Glide request manager: hands on to the served Glide.
package com.baijiayun.glide;

import android.graphics.Bitmap;

import com.baijiayun.glide.request.target.SimpleTarget;

public class RequestManager {
    private final com.bumptech.glide.RequestManager delegate;

    RequestManager(com.bumptech.glide.RequestManager delegate) {
        this.delegate = delegate;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(delegate.asBitmap(), null);
    }

    /**
     * Cancels the target's load and frees its resource; a null target is ignored.
     */
    public void clear(SimpleTarget<?> target) {
        if (target != null) {
            delegate.clear(target.getGlideTarget());
        }
    }
}
