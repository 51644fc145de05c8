package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Gson type token for a list of strings.
class FileListTypeToken extends TypeToken<ArrayList<String>> {
   final  GalleryActivityNew activity;
    /**
     * Subclassing captures ArrayList<String> so Gson can read the generic list type.
     */
    FileListTypeToken(GalleryActivityNew activity) {
        this.activity = activity;
    }
}
