/*
 * Base list adapter with a fixed column count whose items carry stable ids: the constructor adds
 * the initial items after StableIdAdapter gives each an id, and subclasses supply the views.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import obdelor.info.sxhdvideoplayer.Gallary.config.ListUtils;

public abstract class GridAdapter extends StableIdAdapter {
    private ArrayList<Object> items = new ArrayList<>();
    private Context context;
    private int columnCount;

    public GridAdapter(Context context, List<?> initialItemList, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        populate(initialItemList);
    }

    private void populate(List<?> itemList) {
        // Ids are assigned before the items are added, so getItemId finds an id for every stored
        // item.
        assignIds(itemList);
        items.addAll(itemList);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void move(int from, int to) {
        // A target at or past the end is ignored: with five items, move(1, 5) does nothing.
        if (to < getCount()) {
            ListUtils.move(items, from, to);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}
