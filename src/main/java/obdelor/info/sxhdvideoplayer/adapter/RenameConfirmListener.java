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

        // oldPath is the parent directory of the bucket's path, not the file itself.
        String oldPath = new File(menuListener.owner.adapter.filteredBuckets.get(menuListener.owner.position).path).getParent();

        Log.println(Log.ASSERT, "filePath", newName);
        Log.println(Log.ASSERT, "newName", "" + oldPath);

        File oldFile = new File(oldPath);
        String ext = "";
        // A directory keeps no extension, so the new name is used exactly as typed.
        if (oldFile.isFile()) {
            ext = oldPath.substring(oldPath.lastIndexOf("."), oldPath.length());
        }

        // Example: oldPath "/sdcard/Movies" and newName "Clips" give "/sdcard/Clips".
        // On failure the dialog stays open, so another name can be tried or the rename cancelled.
        if (!oldFile.renameTo(new File(oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName + ext))) {
            Toast.makeText(menuListener.owner.adapter.activity, "Rename failed", Toast.LENGTH_SHORT).show();
            return;
        }
        menuListener.owner.adapter.notifyDataSetChanged();
        dialog.dismiss();

    }
}
