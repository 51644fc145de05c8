/*
 * Close-button handler for the DefaultService popup. It cancels the pending hide task, hides the
 * overlay in fullscreen mode, detaches subtitles, resets shared static state, removes the window
 * and stops the service.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class DefaultCloseClickListener implements View.OnClickListener {

    final DefaultService service;

    DefaultCloseClickListener(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // This runs before the try, so the queued hide-controls task is cancelled even if the
        // teardown below throws.
        service.hideHandler.removeCallbacks(service.hideControlsTask);
        try {
            if (service.fullscreenMode) {
                service.overlayController.hide();
            }
            if (service.subtitleView != null) {
                service.subtitleView.setPlayer(null);
            }
            DefaultService.videoPath = null;
            GalleryActivityNew.columnCount = 1;
            GalleryActivityNew.sortOrder--;
            service.windowManager.removeView(service.popupView);
            DefaultService.instance = null;
            service.stopSelf();
        } catch (Exception ex) {

        }
    }
}
