/*
 * VideoView that adds a setter fixing its surface buffer size; its constructors only forward to
 * VideoView.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VodView extends VideoView {
	 
	  public VodView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	  }
	 
	  public VodView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	  }
	 
	  public VodView(Context context) {
		 super(context);
	  }

	  
	  public void setVideoSize(int width, int height){
		// The surface buffer becomes width by height pixels and is scaled to fit the view.
		this.getHolder().setFixedSize(width, height);
	  }
	 }
