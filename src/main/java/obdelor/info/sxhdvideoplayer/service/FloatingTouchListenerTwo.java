/*
 * Drags the floating popup. Each event is passed to the service's scale and gesture detectors;
 * then ACTION_DOWN saves the window origin and raw touch point, and ACTION_MOVE places the window
 * at origin plus finger travel, clamps it and commits it with updateViewLayout. It edits the
 * service's LayoutParams in place, so the preparation listener's sizing and this dragging act on
 * one object.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FloatingTouchListenerTwo implements View.OnTouchListener {
    final serviceTwo service;
    /**
     * Aliases service.layoutParams at construction; a later reassignment in the service would not
     * reach this field.
     */
    WindowManager.LayoutParams params;

    /**
     * Fixed base for every move, so each MOVE is measured from the press point rather than from
     * the previous event.
     */
    double startX;
    double startY;
    double startRawX;
    double startRawY;


    FloatingTouchListenerTwo(serviceTwo service) {
        this.service = service;
        this.params = this.service.layoutParams;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        service.scaleDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                startRawX = event.getRawX();
                startRawY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Example: origin y -50, pressed at raw 300 and dragged to 420 gives y 70, before
                // clamping.
                params.x = (int) (startX + (event.getRawX() - startRawX));
                params.y = (int) (startY + (event.getRawY() - startRawY));
                // keep the popup centre within half a screen of the middle
                if (!service.fullscreenMode) {
                    // Here screenWidth is the long side: outside fullscreen it bounds y and
                    // screenHeight bounds x.
                    if (params.y > service.screenWidth / 2) {
                        params.y = service.screenWidth / 2;
                    }
                    if (params.y < -service.screenWidth / 2) {
                        params.y = -service.screenWidth / 2;
                    }
                    if (params.x > service.screenHeight / 2) {
                        params.x = service.screenHeight / 2;
                    }
                    if (params.x < -service.screenHeight / 2) {
                        params.x = -service.screenHeight / 2;
                    }
                } else {
                    // Fullscreen swaps the bounds: y within ±screenHeight/2 and x within
                    // ±screenWidth/2, the reverse of FloatingTouchListenerThree's fullscreen
                    // branch.
                    if (params.y > service.screenHeight / 2) {
                        params.y = service.screenHeight / 2;
                    }
                    if (params.y < -service.screenHeight / 2) {
                        params.y = -service.screenHeight / 2;
                    }
                    if (params.x > service.screenWidth / 2) {
                        params.x = service.screenWidth / 2;
                    }
                    if (params.x < -service.screenWidth / 2) {
                        params.x = -service.screenWidth / 2;
                    }
                }
                // Applied on every move, even when clamping left the position unchanged.
                service.windowManager.updateViewLayout(service.popupView, params);
                break;
        }
        // Not consuming the event lets the view's own touch handling run too.
        return false;
    }
}
