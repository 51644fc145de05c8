/*
 * Contract for reporting a column count and moving an item between positions.
 */
package obdelor.info.sxhdvideoplayer.adapter;

public interface ColumnReorderable {
    int getColumnCount();
    void move(int from, int to);
}
