// Stand-in for the room SDK's bundled Glide simple target: wraps a target of the served Glide.
package com.baijiayun.glide.request.target;

import android.graphics.drawable.Drawable;

import com.baijiayun.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;

public abstract class SimpleTarget<Z> {
    private final CustomTarget<Z> glideTarget = new CustomTarget<Z>() {
        @Override
        public void onResourceReady(Z resource, com.bumptech.glide.request.transition.Transition<? super Z> transition) {
            SimpleTarget.this.onResourceReady(resource, null);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    };

    /**
     * Main thread; transition is always null.
     */
    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

    /**
     * The served Glide's target this one hands on to.
     */
    public CustomTarget<Z> getGlideTarget() {
        return glideTarget;
    }
}
