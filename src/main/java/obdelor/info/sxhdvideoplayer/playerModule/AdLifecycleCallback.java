/*
 * Lifecycle callback for an ad's video controller whose end-of-video override only defers to the
 * superclass.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import com.google.android.gms.ads.VideoController;

//ADMOB METHOD
class AdLifecycleCallback extends VideoController.VideoLifecycleCallbacks {
    final MainActivity activity;
    AdLifecycleCallback(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
