// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk:5.1.0): why an ad failed (never produced here: stand-in ads do not fail).
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
