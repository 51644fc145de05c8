/*
 * Restores the header text when the search view closes; returning false leaves the search view's
 * own close handling in place.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.support.v7.widget.SearchView;
import android.view.View;

class SearchCloseListener implements SearchView.OnCloseListener {
    final GalleryActivityNew activity;
    SearchCloseListener(GalleryActivityNew activity) {
        this.activity = activity;
    }
    public boolean onClose() {
        activity.headerText.setVisibility(View.VISIBLE);
        return false;
    }
}
