/*
 * Lets the user drag the DefaultService popup window. Each event first goes to the service's scale
 * and gesture detectors. ACTION_DOWN then records the window and finger start points. ACTION_MOVE
 * moves the window by the finger's offset from that start, clamps the result and applies it
 * through the WindowManager.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class DefaultDragTouchListener implements View.OnTouchListener {

    DefaultService service;
    /**
     * Saved at ACTION_DOWN. Each move is measured from these, so the window follows the finger's
     * total travel rather than a sum of small steps.
     */
    double startWindowX;
    double startWindowY;
    double startRawX;
    double startRawY;
    /**
     * Read from the service in the constructor, so service.layoutParams must already be set. Every
     * move edits that same object.
     */
    WindowManager.LayoutParams layoutParams;

    DefaultDragTouchListener(DefaultService service) {
        layoutParams = service.layoutParams;
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        service.scaleDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a window at x=100 with the finger down at raw x 500 and now at 560
                // gives x = 100 + 60 = 160.
                layoutParams.x = (int) (startWindowX + (event.getRawX() - startRawX));
                layoutParams.y = (int) (startWindowY + (event.getRawY() - startRawY));
                // Keep the popup's offset from the centre within half the screen size
                if (service.fullscreenMode) {
                    if (layoutParams.y > service.screenHeight / 2) {
                        layoutParams.y = service.screenHeight / 2;
                    }
                    if (layoutParams.y < -service.screenHeight / 2) {
                        layoutParams.y = -service.screenHeight / 2;
                    }
                    if (layoutParams.x > service.screenWidth / 2) {
                        layoutParams.x = service.screenWidth / 2;
                    }
                    if (layoutParams.x < -(service.screenWidth / 2)) {
                        layoutParams.x = -(service.screenWidth / 2);
                    }
                } else {
                    // With screenWidth 1080 and screenHeight 1920, y stays within -540 to 540 and
                    // x within -960 to 960.
                    if (layoutParams.y > service.screenWidth / 2) {
                        layoutParams.y = service.screenWidth / 2;
                    }
                    if (layoutParams.y < -service.screenWidth / 2) {
                        layoutParams.y = -service.screenWidth / 2;
                    }
                    if (layoutParams.x > service.screenHeight / 2) {
                        layoutParams.x = service.screenHeight / 2;
                    }
                    if (layoutParams.x < -(service.screenHeight / 2)) {
                        layoutParams.x = -(service.screenHeight / 2);
                    }
                }
                service.windowManager.updateViewLayout(service.popupView, layoutParams);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the drag update.
        return false;
    }
}
