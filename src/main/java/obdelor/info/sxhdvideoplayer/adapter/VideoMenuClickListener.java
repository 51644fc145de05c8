package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;
import android.widget.PopupMenu;

import obdelor.info.sxhdvideoplayer.R;

/**
 * Anchors the popup to the tapped view; position is fixed at bind time and read later by the menu
 * handlers.
 */
class VideoMenuClickListener implements View.OnClickListener {

    final GalleryAdapter adapter;
    final int position;

    VideoMenuClickListener(final GalleryAdapter adapter, int position) {


        this.adapter = adapter;
        this.position = position;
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
