package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

/**
 * Every button routed here calls refreshState, whatever its index.
 */
class ServiceOneRetryClickListener implements DialogInterface.OnClickListener {

    final serviceTwo serviceRef;

    ServiceOneRetryClickListener(serviceTwo service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        serviceRef.refreshState();
    }
}
