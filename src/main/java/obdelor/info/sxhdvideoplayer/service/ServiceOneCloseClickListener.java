package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class ServiceOneCloseClickListener implements View.OnClickListener {

    final serviceOne serviceRef;

    ServiceOneCloseClickListener(serviceOne service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(View view) {
        // The hide task is cancelled before teardown so it cannot touch a removed view.
        serviceRef.controlsHandler.removeCallbacks(serviceRef.hideControlsRunnable);
        try {
            if (serviceRef.fullscreenMode) {
                serviceRef.fullscreenController.exitFullscreen();
            }
            if (serviceRef.subtitleBox != null) {
                serviceRef.subtitleBox.setPlayer(null);
            }
            // These statics are reset before removeView. If removeView throws, appContext and
            // stopSelf are skipped and the exception is swallowed.
            GalleryActivityNew.playerClosed = true;
            serviceOne.currentVideoPath = null;
            GalleryActivityNew.pageCount = 2;
            GalleryActivityNew.sortOrder--;
            serviceRef.windowManager.removeView(serviceRef.popupView);
            serviceOne.appContext = null;
            serviceRef.stopSelf();
        } catch (Exception ex) {

        }
    }
}
