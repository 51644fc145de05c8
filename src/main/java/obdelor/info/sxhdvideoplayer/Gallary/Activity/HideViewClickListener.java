/*
 * Hides the activity's header text on click; SearchCloseListener makes it visible again when the
 * search view closes.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final GalleryActivityNew activity;
    HideViewClickListener(GalleryActivityNew activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.headerText.setVisibility(View.GONE);

    }
}
