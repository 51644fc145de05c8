/*
 * Click handler that hides the activity's native ad frame and its close button, reaching the
 * activity through the loaded-ad listener that installed it.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.view.View;

//ADMOB METHOD
class AdCloseClickListener implements View.OnClickListener {
    final NativeAdLoadedListener loadedListener;
    AdCloseClickListener(NativeAdLoadedListener loadedListener){
        this.loadedListener = loadedListener;
    }

    @Override
    public void onClick(View v) {
        loadedListener.activity.frameLayout.setVisibility(View.GONE);
        loadedListener.activity.adCloseButton.setVisibility(View.GONE);
    }
}
