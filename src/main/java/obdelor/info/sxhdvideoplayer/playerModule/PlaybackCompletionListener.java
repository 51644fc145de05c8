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
        if (activity.repeatModeFlag == 2) {
            if (activity.videoIndex < GalleryAdapter.galleryModelList.size() - 1) {
                Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(activity.videoIndex + 1).isAd() + "and position==" + activity.videoIndex + "1");
                if (!GalleryAdapter.galleryModelList.get(activity.videoIndex + 1).isAd()) {
                    activity.playVideo(activity.videoIndex + 1);
                } else {
                    if (activity.videoIndex < GalleryAdapter.galleryModelList.size() - 2) {
                        activity.playVideo(activity.videoIndex + 2);
                    } else {
                        activity.playVideo(0);
                    }

                }
            } else {

                activity.playVideo(0);
            }

        } else if (activity.repeatModeFlag == 1) {
            activity.playVideo(activity.videoIndex);

        } else {
            activity.playButton.setBackgroundResource(R.drawable.play);

        }


    }

}
