// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): the banner size asked for (the stand-in banner takes no room whatever the size).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
