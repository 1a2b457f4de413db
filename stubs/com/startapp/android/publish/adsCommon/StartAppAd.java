// Stand-in for StartApp in-app SDK 3.x (com.startapp:inapp-sdk, StartApp-SDK): loads nothing and shows nothing (showAd returns false).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { AUTOMATIC, VIDEO }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
    }

    public boolean showAd() {
        return false;
    }
}
