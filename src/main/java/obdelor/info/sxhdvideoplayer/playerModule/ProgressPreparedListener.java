/*
 * Once the player is prepared, moves the activity's progress bar to the player's current position,
 * which MediaPlayer reports in milliseconds.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.media.MediaPlayer;

class ProgressPreparedListener implements MediaPlayer.OnPreparedListener {

        MainActivity activity;

        ProgressPreparedListener(MainActivity activity){


            this.activity=activity;

        }

        @Override
        public void onPrepared(MediaPlayer mp) {

            activity.progressBar.setProgress(mp.getCurrentPosition());

        }
    }
