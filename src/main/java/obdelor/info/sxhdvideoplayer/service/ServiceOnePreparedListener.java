package obdelor.info.sxhdvideoplayer.service;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import obdelor.info.sxhdvideoplayer.R;

class ServiceOnePreparedListener implements MediaPlayer.OnPreparedListener {

    final serviceOne serviceRef;

    ServiceOnePreparedListener(serviceOne service) {
        this.serviceRef = service;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Timed-text listeners on MediaPlayer require API 16 or later.
        if (serviceRef.trackInfoEnabled && Build.VERSION.SDK_INT >= 16) {
            serviceRef.setupTimedTextListener(mediaPlayer);
        }
        if (serviceRef.subtitlesOn && serviceOne.currentVideoPath != null) {
            if (LauncherUtils.fileExists(serviceRef.subtitlePathFor(serviceOne.currentVideoPath))) {
                serviceRef.subtitleBox.setVisibility(View.VISIBLE);
                serviceRef.subtitleBox.setPlayer(mediaPlayer);
                serviceRef.subtitleBox.loadSubtitle(serviceRef.subtitlePathFor(serviceOne.currentVideoPath), "/x-subrip");
            } else {
                // With no subtitle file the box is emptied and hidden but still given a null path,
                // so earlier subtitles are dropped.
                serviceRef.subtitleBox.setText("");
                serviceRef.subtitleBox.setVisibility(View.GONE);
                serviceRef.subtitleBox.setPlayer(mediaPlayer);
                serviceRef.subtitleBox.loadSubtitle(null, "/x-subrip");
            }
        }
        // These statics receive the video's dimensions swapped. screenWidth holds the height and
        // screenHeight the width, so aspectRatio is video width over video height.
        serviceOne.screenWidth = mediaPlayer.getVideoHeight();
        serviceOne.screenHeight = mediaPlayer.getVideoWidth();
        serviceRef.aspectRatio = ((float) serviceOne.screenHeight) / ((float) serviceOne.screenWidth);
        if (serviceRef.fullscreenMode) {
            serviceRef.windowParams.x = 0;
            serviceRef.windowParams.y = 0;
            serviceRef.windowParams.gravity = Gravity.CENTER;
            // Fit to maxHeight, then cap at maxWidth. Example: 1920 by 1080 with a 16:9 ratio
            // gives 3413, which is capped to 1080 with a height of 607.
            serviceRef.windowParams.height = serviceRef.maxHeight;
            serviceRef.windowParams.width = (int) (serviceRef.windowParams.height * serviceRef.aspectRatio);
            if (serviceRef.windowParams.width > serviceRef.maxWidth) {
                serviceRef.windowParams.width = serviceRef.maxWidth;
                serviceRef.windowParams.height = (int) (serviceRef.windowParams.width / serviceRef.aspectRatio);
            }
            serviceRef.videoView.setVideoSize(serviceRef.windowParams.width, serviceRef.windowParams.height);
            serviceRef.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
        } else {
            // This is true for portrait videos, which get largeWidth (150 dp). Landscape videos
            // get smallWidth (260 dp).
            if (serviceOne.screenWidth > serviceOne.screenHeight) {
                serviceRef.windowParams.width = serviceRef.dpToPx(LauncherUtils.largeWidth);
            } else {
                serviceRef.windowParams.width = serviceRef.dpToPx(LauncherUtils.smallWidth);
            }
            serviceRef.windowParams.height = (int) (serviceRef.windowParams.width / serviceRef.aspectRatio);
            serviceRef.videoView.setVideoSize(serviceRef.windowParams.width, serviceRef.windowParams.height);
        }
        // The size changes reach the window only through this update.
        serviceRef.windowManager.updateViewLayout(serviceRef.popupView, serviceRef.windowParams);
        serviceRef.volumeButton.setBackgroundResource(R.drawable.volume_icon);
        mediaPlayer.setVolume(100, 100);
        // The controls become visible only once playback is prepared.
        serviceRef.bottomLayout.setVisibility(View.VISIBLE);
        serviceRef.topLayout.setVisibility(View.VISIBLE);
    }
}
