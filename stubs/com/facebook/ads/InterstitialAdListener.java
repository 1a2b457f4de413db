// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): also told when an interstitial is displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
