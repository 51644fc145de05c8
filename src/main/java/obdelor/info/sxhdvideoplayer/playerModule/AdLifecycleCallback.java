package obdelor.info.sxhdvideoplayer.playerModule;

import com.google.android.gms.ads.l;

//ADMOB METHOD
class AdLifecycleCallback extends l.a_2 {
    final MainActivity activity;
    AdLifecycleCallback(MainActivity activity){
        this.activity = activity;
    }
    /**
     * Delegates to the parent implementation unchanged.
     */
    @Override
    public void a() {
        super.a();
    }
}
