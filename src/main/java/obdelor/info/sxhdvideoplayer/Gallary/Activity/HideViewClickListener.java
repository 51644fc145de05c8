package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final GalleryActivityNew activity;
    HideViewClickListener(GalleryActivityNew gan) {
        this.activity = gan;
    }
    /**
     * Removes the header from layout; SearchCloseListener makes it visible again.
     */
    public void onClick(View param1View) {
        activity.headerText.setVisibility(View.GONE);

    }
}
