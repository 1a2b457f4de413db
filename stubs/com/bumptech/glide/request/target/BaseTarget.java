// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): a target that ignores failures.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public abstract class BaseTarget<Z> implements Target<Z> {
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
