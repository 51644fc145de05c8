/*
 * Narrows the bucket grid to buckets whose display name contains the query. performFiltering
 * builds the match list from adapter.allBuckets, and publishResults installs it as
 * adapter.filteredBuckets and redraws. The Filter base class runs performFiltering off the UI
 * thread and publishResults on it, so the adapter's lists are only swapped on the UI thread.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;

import obdelor.info.sxhdvideoplayer.Gallary.config.GalleryItem;

/**
 * Filters buckets by display-name substring. The name and the query are lowercased before
 * matching.
 */
class BucketFilter extends Filter {

    final BucketGridAdapter adapter ;
    BucketFilter (BucketGridAdapter adapter){

        this.adapter=adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        String charString = constraint.toString();
        ArrayList<GalleryItem> matches;

        // An empty query hands back allBuckets itself, not a copy, so afterwards filteredBuckets
        // and allBuckets are one list object.
        if (charString.isEmpty()) {
            matches = adapter.allBuckets;

        } else {

            ArrayList<GalleryItem> filteredList = new ArrayList<>();
            for (GalleryItem row : adapter.allBuckets) {
                if (row.displayName.toLowerCase().contains(charString.toLowerCase())) {
                    filteredList.add(row);
                    Log.println(Log.ASSERT, "111--", "" + row);

                }
            }

            matches = filteredList;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = matches;
        Log.println(Log.ASSERT, "222", "" + matches);


        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredBuckets = (ArrayList<GalleryItem>) results.values;
        adapter.notifyDataSetChanged();

    }
}
