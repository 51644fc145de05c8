/*
 * Dialog button handler that calls refreshState on the given service's parentService, whatever
 * button index arrives; parentService is read once, when the listener is built.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.content.DialogInterface;

class AppOpenDialogClickListener implements DialogInterface.OnClickListener {

    final ApplicationOpenService serviceRef;
    final ApplicationOpenService service;

    AppOpenDialogClickListener(ApplicationOpenService service) {
        this.serviceRef = service;
        this.service = serviceRef.parentService;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        service.refreshState();
    }
}
