/*
 * Toggles the player between a locked landscape fullscreen state and the normal state. The
 * activity's lockState field picks the branch (0 unlocked, 1 locked) and is flipped on each click.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.view.View;
import android.view.WindowManager;

import obdelor.info.sxhdvideoplayer.R;

class LockClickListener implements View.OnClickListener {
	final MainActivity activity;
	LockClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.lockState==0){
			activity.setLandscape(true);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.lockState=1;
			activity.lockButton.setImageResource(R.drawable.unlock);
			// Locking hides the action bar and player layout, and unlocking shows them again, so
			// the visible controls always follow lockState.
			activity.actionBar.setVisibility(View.GONE);
			activity.playerLayout.setVisibility(View.GONE);
		}else{
			activity.setLandscape(false);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.lockState=0;
			activity.lockButton.setImageResource(R.drawable.lock);
			activity.actionBar.setVisibility(View.VISIBLE);
			activity.playerLayout.setVisibility(View.VISIBLE);
		}

	}
}
