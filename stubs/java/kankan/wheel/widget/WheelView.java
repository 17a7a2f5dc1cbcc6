// Stand-in for the android-wheel widget's WheelView, written for this app from its callers, not the
// library's code. It shows the previous, current and next items and moves one item per item
// height of vertical drag; there is no fling or animation.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

    /** Drag distance per item while no item has been laid out yet. */
    private static final int DEFAULT_ITEM_HEIGHT = 40;

    private WheelViewAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /** Item views of the previous, current and next rows, handed back to the adapter for reuse. */
    private final View[] rows = new View[3];
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (clamped to the adapter's items); animated is ignored. */
    public void setCurrentItem(int index, boolean animated) {
        if (getItemsCount() == 0) {
            return;
        }
        int newItem = clamp(index);
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldItem, newItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up brings the next item into the middle.
                int step = itemHeight();
                int steps = (int) ((lastY - event.getY()) / step);
                if (steps != 0) {
                    lastY -= steps * step;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int itemHeight() {
        View current = rows[1];
        if (current != null && current.getHeight() > 0) {
            return current.getHeight();
        }
        return DEFAULT_ITEM_HEIGHT;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, getItemsCount() - 1));
    }

    private void showItems() {
        removeAllViews();
        int count = getItemsCount();
        for (int row = 0; row < rows.length; row++) {
            int index = currentItem - 1 + row;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = adapter.getItem(index, rows[row], this);
            view.setSelected(index == currentItem);
            rows[row] = view;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
