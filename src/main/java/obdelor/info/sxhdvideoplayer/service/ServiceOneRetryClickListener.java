package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

/**
 * Every button routed here calls onPopupHidden, whatever its index.
 */
class ServiceOneRetryClickListener implements DialogInterface.OnClickListener {

    final serviceOne serviceRef;

    ServiceOneRetryClickListener(serviceOne service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        serviceRef.onPopupHidden();
    }
}
