// Stand-in for the room SDK's bundled Glide request builder: hands on to the served Glide.
package com.baijiayun.glide;

import com.baijiayun.glide.request.target.SimpleTarget;

public class RequestBuilder<T> {
    private final com.bumptech.glide.RequestBuilder<T> delegate;
    private final String url;

    RequestBuilder(com.bumptech.glide.RequestBuilder<T> delegate, String url) {
        this.delegate = delegate;
        this.url = url;
    }

    public RequestBuilder<T> load(String url) {
        return new RequestBuilder<>(delegate.load(url), url);
    }

    /**
     * Starts the load; the target gets the resource on the main thread.
     */
    public void into(SimpleTarget<T> target) {
        Glide.setLastLoadedUrl(url);
        delegate.into(target.getGlideTarget());
    }
}
