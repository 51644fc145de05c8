/*
 * Dialog button handler that cancels its dialog whatever button index it receives.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

class ServiceOneCancelClickListener implements DialogInterface.OnClickListener {

    final serviceTwo serviceRef;

    ServiceOneCancelClickListener(serviceTwo service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel runs the dialog's cancel listener, if one is set, and dismisses it.
        dialogInterface.cancel();
    }
}
