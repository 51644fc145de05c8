/*
 * Close-button handler for the serviceThree popup. It cancels the pending hide task, hides the
 * overlay in fullscreen mode, detaches subtitles, resets shared statics, removes the popup window
 * and stops the service.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class ServiceThreeCloseClickListener implements View.OnClickListener {

    final serviceThree service;

    ServiceThreeCloseClickListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // This is placed before the try, so the hide-controls task is cancelled even if the
        // teardown below throws.
        service.hideHandler.removeCallbacks(service.hideControlsTask);
        try {
            if (service.fullscreenMode) {
                service.overlayController.hide();
            }
            if (service.subtitleView != null) {
                // Unbinds the subtitle view from the player before the popup window is removed.
                service.subtitleView.setPlayer(null);
            }
            // These statics are reset before removeView. A throw there skips instance and
            // stopSelf, and the exception is swallowed.
            GalleryActivityNew.hasImages = true;
            serviceThree.currentPath = null;
            GalleryActivityNew.lastMediaCount = 0;
            GalleryActivityNew.sortOrder--;
            service.windowManager.removeView(service.popupView);
            serviceThree.instance = null;
            service.stopSelf();
        } catch (Exception ex) {

        }
    }
}
