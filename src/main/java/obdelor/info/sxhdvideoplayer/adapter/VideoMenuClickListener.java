package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;
import android.widget.PopupMenu;

import obdelor.info.sxhdvideoplayer.R;

/**
 * Anchors the popup to the tapped view. The menu handlers read adapter.position when they run, not
 * a position captured here.
 */
class VideoMenuClickListener implements View.OnClickListener {

    final GalleryAdapter adapter;

    VideoMenuClickListener(final GalleryAdapter adapter) {


        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, v);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.video_popup_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new VideoMenuItemListener(this));
        //displaying the popup
        popup.show();
    }
}
