/*
 * Extends GridView with a drag-to-reorder mode. startEditMode records the dragged position, turns
 * the mode on and tells the drag listener. From then on onTouchEvent handles every event itself.
 * Each move onto another cell makes the adapter, which must implement ColumnReorderable, move the
 * item, and the tracked position follows it. Lifting or cancelling ends the mode and notifies the
 * drop listener. Outside edit mode, touches go to the normal GridView handling.
 */
package obdelor.info.sxhdvideoplayer.Gallary.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import obdelor.info.sxhdvideoplayer.adapter.ColumnReorderable;

public class DynamicGridView extends GridView {
    private OnDropListener dropListener;
    private OnDragListener dragListener;
    private boolean editMode;
    private int dragPosition;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // Moving over no cell, or over the cell the item already occupies, does nothing,
                // so the adapter moves the item at most once per cell entered.
                if (position != INVALID_POSITION && position != dragPosition) {
                    ((ColumnReorderable) getAdapter()).move(dragPosition, position);
                    if (dragListener != null) {
                        dragListener.onDragMoved(dragPosition, position);
                    }
                    // The item now sits at position, so the next move starts there: dragging from
                    // 0 onto cell 3 calls move(0, 3), and a later move onto cell 1 would call
                    // move(3, 1).
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editMode = false;
                if (dropListener != null) {
                    dropListener.onDrop();
                }
                break;
        }
        // Returns true for every action in edit mode, including DOWN, so the GridView's own
        // scrolling and item clicks see none of these events.
        return true;
    }

    public interface OnDropListener {
        void onDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragMoved(int from, int to);
    }
}
