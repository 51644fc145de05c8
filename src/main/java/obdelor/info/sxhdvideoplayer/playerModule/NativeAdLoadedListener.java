/*
 * Takes each loaded native ad, stores it on the activity, fills a freshly inflated ad view with
 * it, swaps that view into the activity's frame layout and then wires the close button.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import obdelor.info.sxhdvideoplayer.R;

//ADMOB METHOD
class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener{
    final MainActivity activity;
    NativeAdLoadedListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

        // Only one ad is held: any previous one gets destroy() before the reference is replaced.
        if (activity.nativeAd != null) {
            activity.nativeAd.destroy();
        }

        activity.nativeAd = unifiedNativeAd;


        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                .inflate(R.layout.admob_native, null);
        activity.populateNativeAd(unifiedNativeAd, adView);

        // Clearing first keeps only the newest ad view in the frame.
        activity.frameLayout.removeAllViews();
        activity.frameLayout.addView(adView);

        // A new close listener is set on every load, replacing the previous one.
        activity.adCloseButton.setOnClickListener(new AdCloseClickListener(this));
    }
}
