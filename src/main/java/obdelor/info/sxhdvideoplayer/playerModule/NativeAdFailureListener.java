/*
 * Ad listener that reports a native ad load failure only by showing a short toast with the error
 * code.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

//ADMOB METHOD
class NativeAdFailureListener extends AdListener{
    final MainActivity activity;
    NativeAdFailureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(activity, "Failed to load native ad: "
                + errorCode, Toast.LENGTH_SHORT).show();
    }
}
