/*
 * Built with the menu listener and then the dialog, in that order; the click handler acts on the
 * dialog alone.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the delete dialog and leaves the file untouched.
 */
class DeleteCancelListener implements View.OnClickListener {
    final Dialog alert;

    final VideoMenuItemListener menuListener;
    DeleteCancelListener(VideoMenuItemListener menuListener,Dialog alert)
    {


        this.menuListener=menuListener;
        this.alert=alert;
    }
    @Override
    public void onClick(View v) {
        alert.dismiss();
    }
}
