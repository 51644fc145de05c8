// Stand-in for the Facebook Audience Network SDK class of this name: no network; every load reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    /** Reports no fill (AdError 1001) to the listener, later on the main thread. */
    @Override
    public void loadAd() {
        final NativeAdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    /**
     * Registers nothing, so no click or impression ever reaches the listener, while the SDK wires
     * these views up for clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
            List<View> clickableViews) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
