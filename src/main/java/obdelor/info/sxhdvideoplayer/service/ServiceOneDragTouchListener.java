/*
 * Lets the user drag the serviceTwo popup window. Each touch event is passed to the service's
 * scale and gesture detectors before the drag logic runs. ACTION_DOWN stores the window and finger
 * start positions. Each ACTION_MOVE rebuilds the window position from that start plus the finger's
 * travel, clamps it around the centre and pushes it to the WindowManager.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class ServiceOneDragTouchListener implements View.OnTouchListener {

    final serviceTwo service;
    /**
     * Taken from the service in the constructor, so the service must set layoutParams before
     * building this listener. Moves edit that object directly.
     */
    WindowManager.LayoutParams layoutParams;
    double startWindowX;
    double startWindowY;
    double startRawX;
    /**
     * Start points recorded on ACTION_DOWN, against which every later move is measured.
     */
    double startRawY;

    ServiceOneDragTouchListener(serviceTwo service) {
        this.service = service;
        layoutParams = this.service.layoutParams;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        service.scaleDetector.onTouchEvent(motionEvent);
        service.gestureDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                startRawX = motionEvent.getRawX();
                startRawY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: startWindowY 40 with the finger pressed at raw y 900 and now at 1000
                // gives y = 40 + 100 = 140.
                layoutParams.x = (int) (startWindowX + (motionEvent.getRawX() - startRawX));
                layoutParams.y = (int) (startWindowY + (motionEvent.getRawY() - startRawY));
                // Keep the popup's offset from the centre within half the screen size
                if (service.fullscreenMode) {
                    // With screenHeight 1080, y stays within -540 to 540.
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
                    // In this mode screenWidth bounds y and screenHeight bounds x.
                    if (layoutParams.y > service.screenWidth / 2) {
                        // With screenWidth 1080, y stays within -540 to 540. With screenHeight
                        // 1920, x stays within -960 to 960.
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
                // The window moves only when updateViewLayout applies the edited parameters.
                service.windowManager.updateViewLayout(service.popupView, layoutParams);
                break;
        }
        // The event is not consumed, so the view's default touch handling also receives it.
        return false;
    }
}
