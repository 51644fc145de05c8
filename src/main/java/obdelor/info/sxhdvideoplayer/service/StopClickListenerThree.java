package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

/**
 * Hands the click to the service's refreshState, which is empty, so the button only closes the
 * dialog.
 */
class StopClickListenerThree implements DialogInterface.OnClickListener {

    final serviceThree service;

    StopClickListenerThree(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.refreshState();
    }
}
