// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): what a request delivers its resource (or its failure) to.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public interface Target<R> {
    void onResourceReady(R resource, Transition<? super R> transition);

    void onLoadFailed(Drawable errorDrawable);
}
