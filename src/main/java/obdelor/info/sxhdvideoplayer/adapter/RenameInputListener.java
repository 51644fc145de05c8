/*
 * Hands the typed name to the adapter's renameFile; a nonzero result is reported with a short
 * Rename failed toast, and zero shows nothing.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Passes the entered name, the original path and the row's position to renameFile.
 */
class RenameInputListener implements MaterialDialog.InputCallback {
    final String filePath;

    final VideoMenuItemListener menuListener;
    RenameInputListener(VideoMenuItemListener menuListener,String filePath)
    {


        this.menuListener=menuListener;
        this.filePath=filePath;
    }
    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        // The dialog's input range keeps the typed name between 2 and 50 characters before it
        // reaches this call.
        if (menuListener.owner.adapter.renameFile(filePath, input.toString(),menuListener.owner.position) != 0)
            Toast.makeText(menuListener.owner.adapter.activity, "Rename failed", Toast.LENGTH_SHORT).show();
    }
}
