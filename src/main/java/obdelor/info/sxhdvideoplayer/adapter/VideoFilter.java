/*
 * Filters the video list by file name. performFiltering matches the part of each path after its
 * last slash against the query, and publishResults writes the result into the static
 * GalleryAdapter.galleryModelList and redraws. Because that list is static, the menu and delete
 * handlers index into the filtered list after a search.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import obdelor.info.sxhdvideoplayer.model.FlaggedItem;

class VideoFilter extends Filter {

    final GalleryAdapter adapter ;
    VideoFilter (GalleryAdapter adapter){

        this.adapter=adapter;
    }
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        String charString = constraint.toString();
        List<FlaggedItem> matches;

        // An empty query restores adapter.allVideos, the unfiltered source.
        if (charString.isEmpty()) {
            matches = adapter.allVideos;

        } else {

            ArrayList<FlaggedItem> filteredList = new ArrayList<>();
            for (FlaggedItem row : adapter.allVideos) {

                // A path without '/' gives -1 here, so the whole path is the name.
                int slashIndex = row.path.lastIndexOf("/");
                // For /sdcard/Movies/Trip.mp4 the name is Trip.mp4, so trip matches but movies
                // does not.
                String name=row.path.substring(slashIndex + 1);
                // The name and the query are lowercased before matching.
                if (name.toLowerCase().contains(charString.toLowerCase())) {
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
        // Every query, empty or not, replaces the static list; an empty query makes it allVideos
        // itself.
        GalleryAdapter.galleryModelList = (ArrayList<FlaggedItem>) results.values;
        adapter.notifyDataSetChanged();

    }
}
