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
	public void onClick(View arg0) {
		// With stretchState 0 a click stretches the video view to the full display size. With 1 it
		// restores wrap_content so the view sizes itself to the video.
		if(activity.stretchState==0){
			/////////Ratio Button ///////
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The cast requires the video view's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) MainActivity.videoView.getLayoutParams();

			Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics2 = new DisplayMetrics();

			display.getMetrics(metrics2);
			// E.g. a 1080x1920 display sets the view to exactly 1080x1920, whatever the video's
			// aspect ratio.
			int w = metrics2.widthPixels;
			int h = metrics2.heightPixels;
			params.width=w;
			params.height=h;


			MainActivity.videoView.setLayoutParams(params);
			activity.stretchState=1;
			activity.ratioButton.setImageResource(R.drawable.normal);

		}
		else{
			/////////Ratio Button /////
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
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
