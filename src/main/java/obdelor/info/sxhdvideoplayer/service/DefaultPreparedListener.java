/*
 * Runs once the DefaultService MediaPlayer is prepared. It attaches internal or external subtitles
 * and reads the video size. It then sizes the popup from the aspect ratio, fitting the screen in
 * fullscreen mode and using a fixed dp width otherwise. Finally it applies the layout and shows
 * both control bars with the volume reset.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import obdelor.info.sxhdvideoplayer.R;

class DefaultPreparedListener implements MediaPlayer.OnPreparedListener {

    final DefaultService service;

    DefaultPreparedListener(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Timed text from the video's own tracks is hooked up only when it has internal subtitles
        // and the platform is Jelly Bean or newer.
        if (service.hasInternalSubtitle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            service.setTimedTextListener(mediaPlayer);
        }
        // Nothing here runs when subtitles are switched off or no video path is set. Otherwise the
        // external file is looked up at the path subtitlePathFor derives from the video path.
        if (service.subtitleEnabled && DefaultService.videoPath != null) {
            if (LauncherUtils.fileExists(service.subtitlePathFor(DefaultService.videoPath))) {
                service.subtitleView.setVisibility(View.VISIBLE);
                service.subtitleView.setPlayer(mediaPlayer);
                service.subtitleView.setSubtitles(service.subtitlePathFor(DefaultService.videoPath), "/x-subrip");
            } else {
                // With no subtitle file, the view is emptied and hidden but still bound to this
                // player with a null source, so text from an earlier video is not left showing.
                service.subtitleView.setText("");
                service.subtitleView.setVisibility(View.GONE);
                service.subtitleView.setPlayer(mediaPlayer);
                service.subtitleView.setSubtitles(null, "/x-subrip");
            }
        }
        service.videoHeight = mediaPlayer.getVideoHeight();
        service.videoWidth = mediaPlayer.getVideoWidth();
        // Float division: a 1920x1080 video gives about 1.778.
        service.aspectRatio = (float) service.videoWidth / service.videoHeight;
        if (service.fullscreenMode) {
            // Zero offsets with centre gravity keep the resized window in the middle of the
            // screen.
            service.layoutParams.x = 0;
            service.layoutParams.y = 0;
            service.layoutParams.gravity = Gravity.CENTER;
            // Fullscreen mode fits the video to the screen. Example: on a 1920x1080 screen a 16:9
            // video fills 1920x1080, and a 2.4:1 video gives a width of 2592, which is capped to
            // 1920, and the height becomes 1920 / 2.4 = 800.
            service.layoutParams.height = service.screenHeight;
            service.layoutParams.width = (int) (service.layoutParams.height * service.aspectRatio);
            if (service.layoutParams.width > service.screenWidth) {
                service.layoutParams.width = service.screenWidth;
                service.layoutParams.height = (int) (service.layoutParams.width / service.aspectRatio);
            }
            service.videoView.setVideoSize(service.layoutParams.width, service.layoutParams.height);
            service.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
        } else {
            // Portrait videos use portraitWidth (150) and landscape videos use landscapeWidth
            // (260). The height follows from the aspect ratio.
            if (service.videoHeight > service.videoWidth) {
                service.layoutParams.width = service.dpToPx(LauncherUtils.portraitWidth);
            } else {
                service.layoutParams.width = service.dpToPx(LauncherUtils.landscapeWidth);
            }
            // Example: if dpToPx turns 260 into 520 px, a 16:9 video gets a height of 520 / 1.778
            // = 292.
            service.layoutParams.height = (int) (service.layoutParams.width / service.aspectRatio);
            service.videoView.setVideoSize(service.layoutParams.width, service.layoutParams.height);
        }
        service.windowManager.updateViewLayout(service.popupView, service.layoutParams);
        // The mute button goes back to its volume icon and the volume is set, so each newly
        // prepared video starts with sound.
        service.volumeButton.setBackgroundResource(R.drawable.volume_icon);
        mediaPlayer.setVolume(100, 100);
        service.bottomLayout.setVisibility(View.VISIBLE);
        service.topLayout.setVisibility(View.VISIBLE);
    }
}
