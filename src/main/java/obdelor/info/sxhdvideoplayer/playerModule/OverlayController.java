/*
 * Adds and removes an invisible, zero-sized window over other apps through the system window
 * manager. The constructor creates one bare view. show attaches that view with parameters that
 * make it unfocusable, untouchable, transparent and landscape-locked. hide detaches it only when
 * it is currently attached. Because show swallows any exception, a failed add leaves the view
 * unattached, and hide then does nothing.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class OverlayController {

    private final WindowManager windowManager;
    private final View overlayView;

    public OverlayController(Context context) {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        overlayView = new View(context);
    }

    private WindowManager.LayoutParams createLayoutParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // From Android 8 an app may no longer add toast windows; overlays take their own type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Zero width and height with zero alpha keep the window from covering or showing anything.
        params.width = 0;
        params.height = 0;
        params.format = PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        // The attached window carries this landscape request for as long as it stays added.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return params;
    }

    public void show() {

        try {
            windowManager.addView(overlayView, createLayoutParams());
            overlayView.setVisibility(View.VISIBLE);
        }catch (Exception e){}
    }

    public void hide() {
        // isAttachedToWindow is not available before KitKat, so a non-null window token serves as
        // the attachment test there; removing a view that is not attached would throw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? overlayView.getWindowToken() != null : overlayView.isAttachedToWindow()) {
            windowManager.removeView(overlayView);
        }
    }
}
