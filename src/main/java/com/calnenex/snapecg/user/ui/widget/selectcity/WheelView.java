/*
 * Vertical picker that renders only a window of adapter rows around the current index, rebuilding
 * every child view when the adapter, its data, the window size or the index changes. A drag steps
 * the index by one row for each move event that crosses a full row height, and a tap without a
 * drag jumps to the tapped row. Every index change goes through setCurrentItem, which rebuilds the
 * rows and then notifies the listeners.
 */
package com.calnenex.snapecg.user.ui.widget.selectcity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calnenex.snapecg.user.adapter.selectcityadapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项及其上下若干项，上下拖动或点击上下的项切换当前项
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /**
     * lastY is where the last step happened, downY where the touch began, and dragged records
     * whether any step occurred during the current gesture.
     */
    private float lastY;
    private float downY;
    private boolean dragged;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregistering from the old adapter keeps its data changes from rebuilding this wheel
        // after it has been replaced.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项；超出范围的位置不处理，当前项改变时通知监听
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Out-of-range or unchanged indexes return without rebuilding or notifying, so listeners
        // only see real changes.
        if (index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // Example: 5 visible items and current 0 request indexes -2 to 2; -2 and -1 are outside
        // the adapter and get the empty item, which keeps the current row in the middle. An even
        // count such as 4 still shows 5 rows, since half is 2.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = null;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                item = viewAdapter.getItem(i, null, this);
            }
            if (item == null) {
                item = viewAdapter.getEmptyItem(null, this);
            }
            // When the adapter offers no empty item, the row is skipped and the rows below it move
            // up.
            if (item == null) {
                continue;
            }
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Uses the first child's laid-out height; before layout (height 0) or with no rows, it falls
     * back to 40 dp.
     */
    private int itemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture after the wheel has
                    // received the down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                int step = itemHeight();
                if (Math.abs(dy) >= step) {
                    dragged = true;
                    lastY = event.getY();
                    // Moving the finger up (negative dy) advances to the next item and moving it
                    // down goes back; resetting lastY means the next step needs another full row
                    // height.
                    setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged && Math.abs(event.getY() - downY) < itemHeight() / 2f) {
                    // Example: 40 px rows, 5 visible items and current 3; a tap at y=130 gives row
                    // 3, so the index becomes 3 + 3 - 2 = 4.
                    int row = (int) (event.getY() / itemHeight());
                    setCurrentItem(currentItem + row - visibleItems / 2);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
