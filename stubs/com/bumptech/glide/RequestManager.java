// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): starts bitmap requests for its context.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<Bitmap>(context);
    }
}
