// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): entry point handing out a RequestManager.
package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static RequestManager with(FragmentActivity activity) {
        return new RequestManager();
    }
}
