package obdelor.info.sxhdvideoplayer.popupVideoModule;

/**
 * Reports a home key press through onHomePressed and a recent-apps key press through
 * onRecentAppsPressed.
 */
public interface ResultCallback {

    public void onRecentAppsPressed();

    public void onHomePressed();
}
