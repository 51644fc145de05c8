package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Renames the directory that holds the bucket's sample file to the name typed in the dialog.
 */
class RenameConfirmListener implements View.OnClickListener {
    final Dialog dialog;
    final EditText newNameEdittext;
    final BucketMenuItemListener menuListener;

    RenameConfirmListener(BucketMenuItemListener menuListener, EditText edt, final Dialog dialog) {
        this.menuListener=menuListener;
        this.newNameEdittext=edt;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        String newName = newNameEdittext.getText().toString();

        // oldName is the parent directory of the bucket's path, not the file itself.
        String oldName = new File(menuListener.owner.adapter.filteredBuckets.get(menuListener.owner.position).path).getParent();

        Log.println(Log.ASSERT, "filePath", "" + newName);
        Log.println(Log.ASSERT, "newName", "" + oldName);

        File sdCard = new File(oldName);
        String ext = "";
        // A directory keeps no extension, so the new name is used exactly as typed.
        if (sdCard.isFile()) {
            ext = oldName.substring(oldName.lastIndexOf("."), oldName.length());
        }

        newName.length();
        // Example: oldName "/sdcard/Movies" and newName "Clips" give "/sdcard/Clips".
        // On failure the dialog stays open, so another name can be tried or the rename cancelled.
        if (!sdCard.renameTo(new File(oldName.substring(0, oldName.lastIndexOf("/")) + "/" + newName + ext))) {
            Toast.makeText(menuListener.owner.adapter.activity, "Rename failed", Toast.LENGTH_SHORT).show();
            return;
        }
        menuListener.owner.adapter.notifyDataSetChanged();
        dialog.dismiss();

    }
}
