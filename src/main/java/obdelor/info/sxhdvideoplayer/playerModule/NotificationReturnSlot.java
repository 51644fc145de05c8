/*
 * Activity that records the gallery's selected position once per process, reads a "DO" command
 * string from its starting intent and then finishes.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.app.Activity;
import android.os.Bundle;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;

public class NotificationReturnSlot extends Activity{

	String command;
	/**
	 * Static, so the value outlives this short-lived activity and can be read elsewhere.
	 */
	public static int startPosition=0;
	public static int launchCount=1;
	PlayerNotification controller;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transp);
		// remember the selected position only on the first launch
		if(launchCount==1){
		startPosition=GalleryAdapter.selectedPosition;
		launchCount++;
		}
	
		
			
		
		// Missing extras throw here and are swallowed, leaving command null; PlayerNotification
		// gets this activity as its context.
		try{
			controller = new PlayerNotification(NotificationReturnSlot.this);
			Bundle extras = getIntent().getExtras();
			command = (String) extras.get("DO");
		}
		catch(Exception e){
		
		}
		
		// the commands need no handling here
		if(command==null)finish();
		else if(command.equals("playpause")) {
		}else	if(command.equals("stop")) {
		}else	if(command.equals("next")) {
		}else	if(command.equals("openvideo")) {
		}
		finish();
		
	}
	

}
