// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): starts bitmap requests.
package com.bumptech.glide;

import android.graphics.Bitmap;

public class RequestManager {
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<Bitmap>();
    }
}
