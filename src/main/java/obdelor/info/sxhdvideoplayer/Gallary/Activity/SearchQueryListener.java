/*
 * Filters both the folder and the video adapters on every text change, skipping whichever static
 * adapter is still null.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final GalleryActivityNew activity;
    SearchQueryListener(GalleryActivityNew activity) {
        this.activity = activity;
    }
    public boolean onQueryTextChange(String newText) {
        if (GalleryActivityNew.folderAdapter != null)
            GalleryActivityNew.folderAdapter.getFilter().filter(newText);
        if (GalleryActivityNew.videoAdapter != null)
            GalleryActivityNew.videoAdapter.getFilter().filter(newText);
        return true;
    }
    /**
     * Returning false on submit lets the search view handle submission itself; filtering has
     * already happened as the text changed.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
