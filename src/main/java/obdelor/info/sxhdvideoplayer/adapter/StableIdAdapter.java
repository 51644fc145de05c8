/*
 * Gives each item a running integer id from 0 up, kept in a map keyed by the item itself, and
 * reports those ids as stable.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements ColumnReorderable{
    private int nextId = 0;
    private HashMap<Object, Integer> idMap = new HashMap<>();

    protected void assignId(Object item) {
        idMap.put(item, nextId++);
    }

    protected void assignIds(List<?> itemList) {
        for (Object item : itemList) {
            assignId(item);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Positions outside 0 to idMap.size() - 1 give -1.
        if (position < 0 || position >= idMap.size()) {
            return -1;
        }
        return idMap.get(getItem(position));
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }
}
