// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): entry point handing out a RequestManager.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
