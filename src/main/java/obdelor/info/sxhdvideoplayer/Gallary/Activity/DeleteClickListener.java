/*
 * Handles the delete icon on one grid cell by asking the adapter's activity to remove the clip at
 * the position captured when the cell was bound.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final GalleryGridAdapter adapter;
    final int position;
    // Always null; the click is routed through adapter.
    final GalleryGridAdapter targetAdapter;
    DeleteClickListener(final GalleryGridAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
        this.targetAdapter = null;
    }

    public void onClick(View v) {
        this.adapter.activity.removeClip(this.position);
    }
}
