// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): request options; only centerCrop, applied when the target view has a size.
package com.bumptech.glide.request;

public class RequestOptions {
    private boolean centerCrop;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
