package obdelor.info.sxhdvideoplayer.popupVideoModule;

/**
 * Reports either a finished load through onLoaded or a failure through onError2.
 */
public interface ResultCallback {

    public void onLoaded();

    public void onError2();
}
