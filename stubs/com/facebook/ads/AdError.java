// Stand-in for the Facebook Audience Network SDK class of this name: no network; every load reports no fill.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        // errorCode is dropped; the SDK class keeps it for getErrorCode.
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
