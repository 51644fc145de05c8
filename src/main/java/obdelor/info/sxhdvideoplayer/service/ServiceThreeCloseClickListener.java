package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class ServiceThreeCloseClickListener implements View.OnClickListener {

    final serviceThree serviceRef;

    ServiceThreeCloseClickListener(serviceThree service) {
        this.serviceRef = service;
    }

    @Override
    public void onClick(View view) {
        // The pending hide task is cancelled before the view is torn down.
        serviceRef.hideHandler.removeCallbacks(serviceRef.hideControlsTask);
        try {
            if (serviceRef.fullscreenMode) {
                serviceRef.overlayController.hide();
            }
            if (serviceRef.subtitleView != null) {
                serviceRef.subtitleView.setPlayer(null);
            }
            // These statics are reset before removeView. A throw there skips instance and
            // stopSelf, and the exception is swallowed.
            GalleryActivityNew.hasImages = true;
            serviceThree.currentPath = null;
            GalleryActivityNew.lastMediaCount = 0;
            GalleryActivityNew.sortOrder--;
            serviceRef.windowManager.removeView(serviceRef.popupView);
            serviceThree.instance = null;
            serviceRef.stopSelf();
        } catch (Exception ex) {

        }
    }
}
