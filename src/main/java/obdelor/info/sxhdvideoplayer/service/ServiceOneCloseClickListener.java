/*
 * Close-button handler for the serviceTwo popup. It cancels the pending hide task, hides the
 * overlay in fullscreen mode, detaches subtitles, resets shared statics, removes the popup window
 * and stops the service.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class ServiceOneCloseClickListener implements View.OnClickListener {

    final serviceTwo serviceRef;

    ServiceOneCloseClickListener(serviceTwo service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(View view) {
        // This runs outside the try, so the scheduled hide-controls task is cancelled even when
        // the teardown below fails.
        serviceRef.hideHandler.removeCallbacks(serviceRef.hideControlsTask);
        try {
            if (serviceRef.fullscreenMode) {
                serviceRef.overlayController.hide();
            }
            if (serviceRef.subtitleView != null) {
                serviceRef.subtitleView.setPlayer(null);
            }
            // These statics are reset before removeView. If removeView throws, instance and
            // stopSelf are skipped and the exception is swallowed.
            GalleryActivityNew.playerClosed = true;
            serviceTwo.currentPath = null;
            GalleryActivityNew.pageCount = 2;
            GalleryActivityNew.sortOrder--;
            serviceRef.windowManager.removeView(serviceRef.popupView);
            serviceTwo.instance = null;
            serviceRef.stopSelf();
        } catch (Exception ex) {

        }
    }
}
