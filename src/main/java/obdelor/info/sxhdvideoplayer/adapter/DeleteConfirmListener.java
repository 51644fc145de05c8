/*
 * Runs when the delete confirmation's OK button is pressed. It reads the item from the static
 * GalleryAdapter.galleryModelList, which VideoFilter replaces with filter results, so
 * owner.position indexes the list as currently shown.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/**
 * Removes the video at the row's position from the media store, then from the shown
 * list.
 */
class DeleteConfirmListener implements View.OnClickListener {
    final Dialog alert;

    final VideoMenuItemListener menuListener;
    DeleteConfirmListener(VideoMenuItemListener menuListener,Dialog alert)
    {


        this.menuListener=menuListener;
        this.alert=alert;
    }
    @Override
    public void onClick(View v) {
        File file = new File(GalleryAdapter.galleryModelList.get(menuListener.owner.position).path);
        FileProvider.getUriForFile(menuListener.owner.adapter.activity, menuListener.owner.adapter.activity.getApplicationContext().getPackageName() + ".provider", file);
        // Store rows are matched on the full file path in DATA; the list entry is then removed by
        // index, and the dialog closes.
        menuListener.owner.adapter.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
        GalleryAdapter.galleryModelList.remove(menuListener.owner.position);
        menuListener.owner.adapter.notifyDataSetChanged();
        alert.dismiss();
    }
}
