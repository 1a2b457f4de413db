// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): told when an ad loads, fails, is clicked or logs an impression.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
