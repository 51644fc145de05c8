/*
 * Clicking the dialog button cancels the dialog rather than dismissing it, so its cancel listener,
 * if any, also fires.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

class CancelClickListenerTwo implements DialogInterface.OnClickListener {
    final serviceTwo service;

    CancelClickListenerTwo(serviceTwo service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
