/*
 * Closes the rename dialog unchanged; the dialog is built non-cancelable, so this button is its
 * only way out besides a successful rename.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.view.View;

class RenameCancelListener implements View.OnClickListener {
    final Dialog dialog;
    final BucketMenuItemListener menuListener;

    RenameCancelListener(BucketMenuItemListener menuListener, Dialog dialog) {
        this.menuListener=menuListener;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
