/*
 * Handles the prepared event for the serviceTwo popup's MediaPlayer. It wires up subtitles,
 * computes the aspect ratio from the video size and resizes the window. Fullscreen mode fits the
 * screen, centred; otherwise a fixed dp width is used per orientation. It then applies the layout,
 * restores the volume and shows the top and bottom control bars.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import obdelor.info.sxhdvideoplayer.R;

class ServiceOnePreparedListener implements MediaPlayer.OnPreparedListener {

    final serviceTwo serviceRef;

    ServiceOnePreparedListener(serviceTwo service) {
        this.serviceRef = service;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Timed-text subtitles from the video itself are attached only when hasInternalSubtitle is
        // set and the platform is Jelly Bean or newer.
        if (serviceRef.hasInternalSubtitle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            serviceRef.attachTimedTextListener(mediaPlayer);
        }
        // Skipped when subtitles are turned off or no path is set. Otherwise the external subtitle
        // path comes from subtitlePathFor applied to currentPath.
        if (serviceRef.subtitleEnabled && serviceTwo.currentPath != null) {
            if (LauncherUtils.fileExists(serviceRef.subtitlePathFor(serviceTwo.currentPath))) {
                serviceRef.subtitleView.setVisibility(View.VISIBLE);
                serviceRef.subtitleView.setPlayer(mediaPlayer);
                serviceRef.subtitleView.setSubtitles(serviceRef.subtitlePathFor(serviceTwo.currentPath), "/x-subrip");
            } else {
                // With no subtitle file, the view is cleared, hidden and given a null source while
                // staying bound to the player.
                serviceRef.subtitleView.setText("");
                serviceRef.subtitleView.setVisibility(View.GONE);
                serviceRef.subtitleView.setPlayer(mediaPlayer);
                serviceRef.subtitleView.setSubtitles(null, "/x-subrip");
            }
        }
        // aspectRatio is video width over video height.
        serviceRef.videoHeight = mediaPlayer.getVideoHeight();
        serviceRef.videoWidth = mediaPlayer.getVideoWidth();
        serviceRef.aspectRatio = (float) serviceRef.videoWidth / serviceRef.videoHeight;
        if (serviceRef.fullscreenMode) {
            // Zero offsets and centre gravity place the resized window in the middle of the
            // screen.
            serviceRef.layoutParams.x = 0;
            serviceRef.layoutParams.y = 0;
            serviceRef.layoutParams.gravity = Gravity.CENTER;
            // Fit to screenHeight, then cap at screenWidth. Example: 1080 high at 2.0 gives 2160,
            // which a screenWidth of 1920 caps to 1920 with a height of 960.
            serviceRef.layoutParams.height = serviceRef.screenHeight;
            serviceRef.layoutParams.width = (int) (serviceRef.layoutParams.height * serviceRef.aspectRatio);
            if (serviceRef.layoutParams.width > serviceRef.screenWidth) {
                serviceRef.layoutParams.width = serviceRef.screenWidth;
                serviceRef.layoutParams.height = (int) (serviceRef.layoutParams.width / serviceRef.aspectRatio);
            }
            serviceRef.videoView.setVideoSize(serviceRef.layoutParams.width, serviceRef.layoutParams.height);
            // In fullscreen the toggle button shows its zoom-out image.
            serviceRef.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
        } else {
            // This is true for portrait videos, which get portraitWidth (150 dp). Landscape videos
            // get landscapeWidth (260 dp).
            if (serviceRef.videoHeight > serviceRef.videoWidth) {
                serviceRef.layoutParams.width = serviceRef.dpToPx(LauncherUtils.portraitWidth);
            } else {
                serviceRef.layoutParams.width = serviceRef.dpToPx(LauncherUtils.landscapeWidth);
            }
            // Example: if dpToPx turns 150 into 300 px, a 1080x1920 video with ratio 0.5625 gets a
            // height of 300 / 0.5625 = 533.
            serviceRef.layoutParams.height = (int) (serviceRef.layoutParams.width / serviceRef.aspectRatio);
            serviceRef.videoView.setVideoSize(serviceRef.layoutParams.width, serviceRef.layoutParams.height);
        }
        // The new size is applied to the already attached popup view.
        serviceRef.windowManager.updateViewLayout(serviceRef.popupView, serviceRef.layoutParams);
        // The mute button returns to its volume icon and the volume is set, so each prepared video
        // starts with sound.
        serviceRef.muteButton.setBackgroundResource(R.drawable.volume_icon);
        mediaPlayer.setVolume(100, 100);
        serviceRef.bottomLayout.setVisibility(View.VISIBLE);
        serviceRef.topLayout.setVisibility(View.VISIBLE);
    }
}
