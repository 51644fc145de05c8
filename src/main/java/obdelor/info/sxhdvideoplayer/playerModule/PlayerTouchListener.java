/*
 * Feeds every touch on the player view to the activity's gesture, scale and scroll detectors,
 * records the time a touch starts, and resets the overlay when the finger lifts.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener{


    MainActivity activity;

   PlayerTouchListener(MainActivity activity){
       this.activity = activity;
   }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

       activity.gestureDetector.onTouchEvent(event);
        activity.scaleDetector.onTouchEvent(event);
        activity.scrollDetector.onTouchEvent(event);

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.lastTime = System.currentTimeMillis();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
             activity.resetOverlay();
        }
        // Returning true claims the whole gesture, so the later move and up events keep arriving
        // here.
        return true;
    }
}
