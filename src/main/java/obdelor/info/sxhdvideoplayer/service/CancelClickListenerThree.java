/*
 * Closes the dialog whose button was clicked by calling cancel, so any cancel listener on that
 * dialog also runs.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

class CancelClickListenerThree implements DialogInterface.OnClickListener {
    final serviceThree service;

    CancelClickListenerThree(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
