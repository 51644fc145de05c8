package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

/**
 * Leaves all popup teardown to the service's onPopupHidden.
 */
class StopClickListenerThree implements DialogInterface.OnClickListener {

    final serviceThree service;

    StopClickListenerThree(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.onPopupHidden();
    }
}
