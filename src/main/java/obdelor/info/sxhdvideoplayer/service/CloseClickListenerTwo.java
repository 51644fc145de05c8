package obdelor.info.sxhdvideoplayer.service;

import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class CloseClickListenerTwo implements View.OnClickListener {

    final serviceTwo service;


    CloseClickListenerTwo(serviceTwo service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {

            // Stops pending progress updates first so none run against the popup while it is
            // removed.
            service.progressHandler.removeCallbacks(service.progressTask);

            // Any exception silently skips the remaining steps, so a failing removeView leaves
            // instance set and the service running.
            try {

                if (service.fullscreenMode) {
                    service.overlayController.hide();
                }

                if (service.subtitleView != null) {
                    service.subtitleView.setPlayer(null);
                }

                GalleryActivityNew.hasRecorded = true;
                serviceTwo.currentPath = null;
                GalleryActivityNew.mediaCount = 4;

                GalleryActivityNew.sortOrder--;


                // remove the popup
                service.windowManager.removeView(service.popupView);

                serviceTwo.instance = null;

                // we're done with this service instance
                service.stopSelf();


            } catch (Exception e) {
                // swallow
            }



    }
}
