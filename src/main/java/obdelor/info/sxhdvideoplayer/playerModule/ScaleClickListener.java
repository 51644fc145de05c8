package obdelor.info.sxhdvideoplayer.playerModule;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import obdelor.info.sxhdvideoplayer.R;

class ScaleClickListener implements View.OnClickListener {
	final MainActivity activity;
	ScaleClickListener(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// With stretchState 0 a click stretches the video view to the full display size. With 1 it
		// restores wrap_content so the view sizes itself to the video.
		if(activity.stretchState==0){
			/////////Ratio Button ///////
			// The cast requires the video view's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) MainActivity.videoView.getLayoutParams();

			Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();

			display.getMetrics(displayMetrics);
			// E.g. a 1080x1920 display sets the view to exactly 1080x1920, whatever the video's
			// aspect ratio.
			params.width=displayMetrics.widthPixels;
			params.height=displayMetrics.heightPixels;


			MainActivity.videoView.setLayoutParams(params);
			activity.stretchState=1;
			activity.ratioButton.setImageResource(R.drawable.normal);

		}
		else{
			/////////Ratio Button /////
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) MainActivity.videoView.getLayoutParams();

			// wrap_content on both sides lets VideoView keep the video's own aspect ratio.
			params.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			MainActivity.videoView.setLayoutParams(params);
			activity.stretchState=0;
			activity.ratioButton.setImageResource(R.drawable.scretch);
		}

	}
}
