/*
 * Closes the new-folder dialog from its cancel button; unlike the create button's listener, it
 * reads no text and changes no folders, preferences or buckets.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.app.Dialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
    final Dialog dialog;
    final MainMenuItemClickListener menuListener;
    CancelDialogClickListener(MainMenuItemClickListener listener, Dialog dialog) {
        this.menuListener = listener;
        this.dialog = dialog;
    }
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
