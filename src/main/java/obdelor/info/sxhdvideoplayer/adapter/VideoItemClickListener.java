/*
 * Records the tapped view and position on the adapter's clickedView and clickedPosition fields
 * before calling handleItemClick with the same two values.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;

/**
 * Uses the list position this view was bound at.
 */
class VideoItemClickListener implements View.OnClickListener {
    final GalleryAdapter adapter;
    final int position;
    VideoItemClickListener(GalleryAdapter adapter, int position)
    {


        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onClick(View v) {
        adapter.clickedView=v;
        adapter.clickedPosition=position;
        adapter.handleItemClick(v, position);

    }
}
