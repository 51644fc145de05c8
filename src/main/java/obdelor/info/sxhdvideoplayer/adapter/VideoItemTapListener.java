package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;

/**
 * Same handling as VideoItemClickListener: the tap reads adapter.position when it happens.
 */
class VideoItemTapListener implements View.OnClickListener {
    final GalleryAdapter adapter;

    VideoItemTapListener(GalleryAdapter adapter)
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
