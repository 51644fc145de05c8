// Stand-in for the Google Mobile Ads SDK class of this name: no network; every load reports no fill.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/** Never handed out here, as no load fills. */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract VideoController getVideoController();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
