/*
 * Moves one list element; the target index counts after removal.
 */
package obdelor.info.sxhdvideoplayer.Gallary.config;

import java.util.ArrayList;

public class ListUtils {
    public static void move(ArrayList<Object> list, int from, int to) {
        list.add(to, list.remove(from));
    }
}
