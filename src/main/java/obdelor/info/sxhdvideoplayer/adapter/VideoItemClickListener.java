package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;

/**
 * Uses adapter.position as it stands at tap time, not the position this view was bound at.
 */
class VideoItemClickListener implements View.OnClickListener {
    final GalleryAdapter adapter;
    VideoItemClickListener(GalleryAdapter adapter)
    {


        this.adapter=adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.headerView=v;
        adapter.tempCount=adapter.position;
        adapter.handleItemClick(v, adapter.position);

    }
}
