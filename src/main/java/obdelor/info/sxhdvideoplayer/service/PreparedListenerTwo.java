/*
 * Sets up the popup when its MediaPlayer finishes preparing. It attaches the timed-text listener,
 * then shows or hides the external subtitle file for the current path. The window is sized from
 * the video's aspect ratio, filling the screen in fullscreen or using a dp width picked by
 * orientation otherwise. The result is pushed to the WindowManager, and sound and both control
 * bars are restored.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import obdelor.info.sxhdvideoplayer.R;

class PreparedListenerTwo implements MediaPlayer.OnPreparedListener {
    final serviceTwo service;

    PreparedListenerTwo(serviceTwo service) {
        this.service = service;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Unlike PreparedListenerThree, the timed-text listener is gated on subtitleEnabled rather
        // than on an internal-subtitle flag, and still only on API 16 or later.
        if (service.subtitleEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                service.attachTimedTextListener(mp);
            }
        }

            // The path is rebuilt by subtitlePathFor for the check and again for loading; when the
            // file is absent, the view is hidden and rebound with null subtitles, so the old file
            // stops showing.
            if (service.subtitleEnabled && serviceTwo.currentPath != null) {
                if (LauncherUtils.fileExists(service.subtitlePathFor(serviceTwo.currentPath))) {
                    service.subtitleView.setVisibility(View.VISIBLE);

                    service.subtitleView.setPlayer(mp);
                    service.subtitleView.setSubtitles(service.subtitlePathFor(serviceTwo.currentPath), "/x-subrip");
                } else {
                    service.subtitleView.setText("");
                    service.subtitleView.setVisibility(View.GONE);
                    service.subtitleView.setPlayer(mp);
                    service.subtitleView.setSubtitles(null, "/x-subrip");
                }
            }



        // size the popup from the video dimensions
        service.videoHeight = mp.getVideoHeight();
        service.videoWidth = mp.getVideoWidth();
        // The float cast keeps the fraction: 1920 by 1080 gives about 1.778; a height of 0 makes
        // the ratio infinite or NaN.
        service.aspectRatio = service.videoWidth / (float) service.videoHeight;

        if (service.fullscreenMode) {
            // Fullscreen zeroes the offsets and centres the window, discarding wherever it was
            // dragged.
            service.layoutParams.x = 0;
            service.layoutParams.y = 0;

            service.layoutParams.gravity = Gravity.CENTER;
            // Height fills screenHeight (short side here); a width past screenWidth is capped and
            // height recomputed: 1000 high at 2.0 is 2000 wide, capped at 1600 gives 800 high.
            service.layoutParams.height = service.screenHeight;

            service.layoutParams.width = (int) (service.layoutParams.height * service.aspectRatio);

            if (service.layoutParams.width > service.screenWidth) {
                service.layoutParams.width = service.screenWidth;
                service.layoutParams.height = (int) (service.layoutParams.width / service.aspectRatio);
            }
            service.videoView.setVideoSize(service.layoutParams.width, service.layoutParams.height);
            service.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);


        } else {
            // Taller-than-wide videos get portraitWidth; square ones count as landscape.
            if (service.videoHeight > service.videoWidth) {
                // portrait videos
                service.layoutParams.width = service.dpToPx(LauncherUtils.portraitWidth);

            } else {
                service.layoutParams.width = service.dpToPx(LauncherUtils.landscapeWidth);
            }
            // Height follows the chosen width: 360 px wide at ratio 0.5625 gives 640 high.
            service.layoutParams.height = (int) (service.layoutParams.width / service.aspectRatio);
            service.videoView.setVideoSize(service.layoutParams.width, service.layoutParams.height);
        }

        service.windowManager.updateViewLayout(service.popupView, service.layoutParams);
        // Each prepared video starts unmuted, with the icon and the player volume reset together.
        service.muteButton.setBackgroundResource(R.drawable.volume_icon);
        mp.setVolume(100, 100);
        service.bottomLayout.setVisibility(View.VISIBLE);
        service.topLayout.setVisibility(View.VISIBLE);
    }
}
