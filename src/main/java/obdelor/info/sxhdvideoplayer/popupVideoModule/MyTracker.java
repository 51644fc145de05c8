/*
 * Application subclass that declares no members, so the default Application behaviour applies.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.app.Application;

public class MyTracker extends Application {

}
