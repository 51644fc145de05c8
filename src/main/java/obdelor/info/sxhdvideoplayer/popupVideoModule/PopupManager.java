/*
 * Forwards the system close-dialogs broadcast to a ResultCallback. start registers a receiver on
 * the given context. A reason extra of homekey maps to onHomePressed and recentapps to
 * onRecentAppsPressed; any other reason, or none, does nothing. stop unregisters the receiver,
 * after which no calls arrive. The callback must be set before the first broadcast arrives.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PopupManager {
    private Context context;
    private ResultCallback callback;
    private SystemDialogReceiver receiver;

    public PopupManager(Context context) {
        this.context = context;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void start() {
        receiver = new SystemDialogReceiver();
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                callback.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                callback.onRecentAppsPressed();
            }
        }
    }
}
