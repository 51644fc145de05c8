/*
 * Turns horizontal flings into seek requests. handleTouch feeds every event to a GestureDetector,
 * whose fling listener reports 3 through the callback for a rightward fling and 4 for a leftward
 * one. Flings that are mostly vertical, too short or too slow report nothing.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureController {
    private GestureCallback callback;
    private GestureDetector gestureDetector;
    private int touchSlop;
    private int minFlingVelocity;

    public GestureController(Activity activity, GestureCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(activity, new FlingListener());
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        // Both thresholds are read once, in scaled pixels for this device's density, and a fling
        // must exceed both.
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void handleTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dx = e2.getX() - e1.getX();
            // The horizontal distance must beat the vertical one: a 400 px drag to the right with
            // no vertical change passes, while a 400 px drag straight down fails the first test.
            if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > touchSlop
                    && Math.abs(velocityX) > minFlingVelocity) {
                callback.onSeekRequested(dx > 0 ? 3 : 4);
                return true;
            }
            return false;
        }
    }

    public interface GestureCallback {
        void onSeekRequested(int seekAction);
    }
}
