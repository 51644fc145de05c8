package obdelor.info.sxhdvideoplayer.setting;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

/**
 * Receives native ad events for SettingActivity and hands a loaded ad back to it for rendering.
 * Only the loaded and error callbacks do anything; the other callbacks are empty.
 */
class SettingAdListener implements NativeAdListener 
{
	final SettingActivity owner;
	
	SettingAdListener(SettingActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
    public void onAdLoaded(Ad ad)
	{
		// Renders only the ad the activity currently holds, so a callback for any other ad
		// instance is dropped.
		if (owner.nativeAd == null || owner.nativeAd != ad) 
        {
        	// OnLoad() called for an unknown instance of Ad.
            return;
        }
		SettingActivity.showNativeAd(owner, owner.nativeAd);
    }
    
	@Override
    public void onAdClicked(Ad ad)
    {
    }

	@Override
    public void onError(Ad ad, AdError error)
    {
        // Only logs the failure; no ad view is added to the container.
        Log.e("FB Ad TAG", "The native wasn't loaded yet, Error Code : " + error.getErrorMessage());
    }

	@Override
    public void onLoggingImpression(Ad ad)
    {
    }

	@Override
	public void onMediaDownloaded(Ad ad) 
	{
	}
}
