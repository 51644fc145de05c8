/*
 * Forwards a dialog button click to the owning serviceTwo's refreshState, ignoring which dialog
 * and which button raised it.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

/**
 * Leaves all popup teardown to the service's refreshState.
 */
class StopClickListenerTwo implements DialogInterface.OnClickListener {

    final serviceTwo service;

    StopClickListenerTwo(serviceTwo service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.refreshState();
    }
}
