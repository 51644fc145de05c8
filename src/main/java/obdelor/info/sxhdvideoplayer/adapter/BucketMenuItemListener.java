/*
 * Handles the bucket popup's items by title. Rename opens a dialog whose buttons are handled by
 * RenameConfirmListener and RenameCancelListener, and Delete removes the bucket from the media
 * store and from both bucket lists. Both read the bucket through owner.adapter and owner.position.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.File;

import obdelor.info.sxhdvideoplayer.Gallary.config.GalleryItem;
import obdelor.info.sxhdvideoplayer.R;

class BucketMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final BucketMenuClickListener owner;

    BucketMenuItemListener(BucketMenuClickListener owner) {
        this.owner=owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().equals("Rename")) {

            Dialog dialog = new Dialog(owner.adapter.activity);
            LayoutInflater inflater = owner.adapter.activity.getLayoutInflater();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View dialogView = inflater.inflate(R.layout.new_folder_create_dialog, null);
            dialog.setContentView(dialogView);
            // Back presses and outside taps do not close this dialog, so it closes only through
            // its buttons.
            dialog.setCancelable(false);

            EditText newNameEdittext = (EditText) dialogView.findViewById(R.id.name);
            Button createButton = (Button) dialogView.findViewById(R.id.create);
            createButton.setOnClickListener(new RenameConfirmListener(this, newNameEdittext, dialog));
            Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new RenameCancelListener(this, dialog));

            dialog.show();
        }
        if (item.getTitle().equals("Delete")) {


            // Delete targets the bucket's parent directory; the store removes every row of the
            // bucket, and the bucket leaves the shown list.
            GalleryItem bucket = owner.adapter.filteredBuckets.get(owner.position);
            File file = new File(new File(bucket.path).getParent());
            // The returned URI is not used; FileProvider throws IllegalArgumentException when the
            // directory lies outside the paths configured for that authority, which stops the
            // delete before any row is removed.
            FileProvider.getUriForFile(owner.adapter.activity, owner.adapter.activity.getApplicationContext().getPackageName() + ".provider", file);
            owner.adapter.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{"" + bucket.bucketId});
            // When the two lists are still one object, the second remove finds nothing and returns
            // false.
            owner.adapter.allBuckets.remove(bucket);
            owner.adapter.filteredBuckets.remove(bucket);
            owner.adapter.notifyDataSetChanged();
        }
        // Returning true marks the click as handled for every item, matched or not.
        return true;
    }
}
