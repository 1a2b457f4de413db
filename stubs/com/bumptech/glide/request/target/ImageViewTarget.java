// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): a target that puts the resource into its ImageView via setResource.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public abstract class ImageViewTarget<Z> extends BaseTarget<Z> {
    protected final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        setResource(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A null error drawable leaves the previous image in place here, whereas Glide's
        // ImageViewTarget clears the view.
        if (errorDrawable != null) view.setImageDrawable(errorDrawable);
    }

    protected abstract void setResource(Z resource);
}
