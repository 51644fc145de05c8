// Stand-in for the Google Mobile Ads SDK class of this name: no network; every load reports no fill.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
