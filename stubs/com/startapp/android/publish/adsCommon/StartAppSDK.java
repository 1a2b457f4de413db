// Stand-in for StartApp in-app SDK 3.x (com.startapp:inapp-sdk, StartApp-SDK): SDK start; nothing to start here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
