/*
 * When the media player finishes preparing, stores it on the activity reached through the owning
 * volume toggle listener, so other code can use it.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
        final VolumeToggleListener owner;

        MediaPreparedListener(VolumeToggleListener owner) {
            this.owner = owner;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            owner.activity.mediaPlayer = mp;
        }
    }
