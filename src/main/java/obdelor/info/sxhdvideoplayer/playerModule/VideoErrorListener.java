package obdelor.info.sxhdvideoplayer.playerModule;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;

//Video Error Listener
class VideoErrorListener implements MediaPlayer.OnErrorListener{
	final MainActivity activity;
	VideoErrorListener(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		//Display Error Message
		Toast.makeText(activity.getApplicationContext(), "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
			// With skipOnError set, the failing item is skipped and the next gallery entry is
			// loaded; otherwise the activity closes.
			if(activity.skipOnError){
				try{
					// An index past the end of the list throws into the catch below, so nothing
					// new plays.
					activity.currentIndex = activity.currentIndex + 1;
					MainActivity.currentUrl = GalleryAdapter.galleryModelList.get(activity.currentIndex).path;
					MainActivity.videoPath = MainActivity.currentUrl;
					Uri videoUri = Uri.parse(MainActivity.currentUrl);

						MainActivity.videoView.setVideoURI(videoUri);
						activity.progressBar.setProgress(0);
						activity.progressBar.setMax(MainActivity.videoView.getDuration());
						     MainActivity.videoView.start();
						

					activity.scheduleProgressUpdate();
				}
				catch(Exception e){

				}
			}else{
			activity.finish();
				//Finish the activity, by default
			}
		
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and skips the completion callback.
		return true;
	}
	
}
