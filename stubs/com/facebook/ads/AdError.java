// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): why an ad failed (never produced here: stand-in ads do not fail).
package com.facebook.ads;

public class AdError {
}
