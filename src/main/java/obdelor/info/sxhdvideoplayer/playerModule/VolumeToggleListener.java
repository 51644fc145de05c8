/*
 * Mutes and unmutes the device music stream from the player's mute button. It uses the activity's
 * muteState flag (0 unmuted, 1 muted) and its AudioManager. Each click also sets a
 * MediaPreparedListener on the video view, so the next prepared player is stored on the activity.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.media.AudioManager;
import android.view.View;

import obdelor.info.sxhdvideoplayer.R;

class VolumeToggleListener implements View.OnClickListener{
    MainActivity activity;
    // The music volume at the moment of muting, given back on unmute.
    int savedVolume;

    VolumeToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
                MainActivity.videoView.setOnPreparedListener(new MediaPreparedListener(VolumeToggleListener.this));
                if (activity.muteState == 0) {
                    activity.muteState = 1;
                    activity.muteButton.setImageResource(R.drawable.volumeoff);
                    savedVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Flag 0 changes the volume without showing the system volume panel or playing
                    // a sound.
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                } else {
                    activity.muteState = 0;
                    activity.muteButton.setImageResource(R.drawable.volomeon);
                    activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

                }

            }
        }
