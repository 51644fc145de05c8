/*
 * Returns one shared instance whatever context is passed, and its two getters always give the
 * fixed strings single and video.
 */
package obdelor.info.sxhdvideoplayer.Gallary.config;

import android.content.Context;

public class ConfigManager {
    private static ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getFlag() {
        return "single";
    }

    public String getInputType() {
        return "video";
    }
}
