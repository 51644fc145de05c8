/*
 * Toggles between grid and list display from a single icon and reloads the current content so the
 * new layout takes effect. In video mode, the span count of the recycler view's layout manager is
 * swapped. In the other modes, the icon's image and the flag change together before the folder
 * list or the open folder reloads.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import obdelor.info.sxhdvideoplayer.R;

/**
 * Flips the grid/list mode kept in showAsGrid; what gets reloaded depends on browseMode and
 * then listMode.
 */
class ViewModeToggleListener implements View.OnClickListener {
    final GalleryActivityNew activity;
    final ImageView toggleIcon;
    ViewModeToggleListener(GalleryActivityNew activity, ImageView view) {
        this.activity = activity;
        this.toggleIcon = view;
    }
    public void onClick(View v) {
        // Video mode changes only the layout manager, using 2 spans for grid and 1 for list, and
        // leaves the icon image as it was.
        if (activity.browseMode.equals("Video")) {
            activity.showAsGrid = !activity.showAsGrid;
            if (activity.showAsGrid) {
                activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            } else {
                activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
            }
            activity.queryVideos("", 0);
        } else  {
            Log.println(Log.ASSERT,"konu",activity.listMode);
            if (activity.listMode.equals("konu")) {
                if (!activity.showAsGrid) {
                    // The icon shows the mode a further tap would switch to: moving to grid sets
                    // the list image, and moving to list sets the grid image.
                    this.toggleIcon.setImageResource(R.drawable.list);
                    activity.showAsGrid = true;
                } else {
                    this.toggleIcon.setImageResource(R.drawable.grid);
                    activity.showAsGrid = false;
                }
                activity.loadBuckets();
            }else  if(activity.listMode.equals("bucket")){
                // Inside one folder the same flag flips, but only the selected folder reloads, by
                // its selectedBucketId.
                if ( activity.showAsGrid) {
                    this.toggleIcon.setImageResource(R.drawable.grid);
                    activity.showAsGrid = false;
                } else {
                    this.toggleIcon.setImageResource(R.drawable.list);
                    activity.showAsGrid = true;

                }
                activity.folderAdapter.loadBucket(activity.selectedFolder,activity.selectedBucketId);
            }
            else if(activity.listMode.equals("list")){

                // This branch behaves the same as the "konu" branch; a listMode matching none of
                // the three values leaves the flag and icon unchanged and reloads nothing.
                if (!activity.showAsGrid) {
                    this.toggleIcon.setImageResource(R.drawable.list);
                    activity.showAsGrid = true;
                } else {
                    this.toggleIcon.setImageResource(R.drawable.grid);
                    activity.showAsGrid = false;
                }
                activity.loadBuckets();

            }

        }

    }
}
