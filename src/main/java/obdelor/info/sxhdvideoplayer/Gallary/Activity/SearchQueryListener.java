package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final GalleryActivityNew activity;
    SearchQueryListener(GalleryActivityNew gan) {
        this.activity = gan;
    }
    /**
     * Filters on every keystroke; either static adapter may be null, so each is checked first.
     */
    public boolean onQueryTextChange(String param1String) {
        if (GalleryActivityNew.folderAdapter != null)
            GalleryActivityNew.folderAdapter.getFilter().filter(param1String);
        if (GalleryActivityNew.videoAdapter != null)
            GalleryActivityNew.videoAdapter.getFilter().filter(param1String);
        return true;
    }
    /**
     * Returning false leaves submit to the search view's default handling.
     */
    public boolean onQueryTextSubmit(String param1String) {
        return false;
    }
}
