/*
 * Decides what happens when a video finishes, using the static repeat mode on MainActivity and the
 * gallery list shared through GalleryAdapter. It reads the activity's current index and hands the
 * chosen index to MainActivity.playVideoAt, or only resets the play button when no repeat is set.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.media.MediaPlayer;
import android.util.Log;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    MainActivity activity;

    PlaybackCompletionListener(MainActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 2: play the next entry, skipping ad entries; 1: repeat the current one; otherwise stop
        if (MainActivity.repeatMode == 2) {
            // Example with 5 entries: from index 2, entry 3 is checked, and if it is flagged entry
            // 4 plays because 2 < 3. From index 3 with entry 4 flagged, playback wraps to 0. From
            // the last index it also wraps to 0.
            if (activity.currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
                Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(activity.currentIndex + 1).getFlagged() + "and position==" + activity.currentIndex + "1");
                if (!GalleryAdapter.galleryModelList.get(activity.currentIndex + 1).getFlagged()) {
                    MainActivity.playVideoAt(activity, activity.currentIndex + 1);
                } else {
                    if (activity.currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
                        MainActivity.playVideoAt(activity, activity.currentIndex + 2);
                    } else {
                        MainActivity.playVideoAt(activity, 0);
                    }

                }
            } else {

                MainActivity.playVideoAt(activity, 0);
            }

        } else if (MainActivity.repeatMode == 1) {
            MainActivity.playVideoAt(activity, activity.currentIndex);

        } else {
            // With repeat off, only the play button's icon changes back to play.
            activity.playButton.setBackgroundResource(R.drawable.play);

        }


    }

}
