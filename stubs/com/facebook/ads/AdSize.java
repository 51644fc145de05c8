// Stand-in for the Facebook Audience Network SDK class of this name: no network; every load reports no fill.
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's sizes.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
