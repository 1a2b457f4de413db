// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): an ad, as listeners receive it.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
