/*
 * Drives a PullToRefreshListView, laid out at 480 by 800, with synthetic touch drags and records
 * which refresh callback fires. A long pull down refreshes once, and further pulls are ignored
 * until onRefreshComplete. A short pull does nothing, and so does a pull up before setMode(BOTH).
 * setRefreshing fires the pull-down callback without any touch.
 */
package com.dallatec.public_library.common.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity);
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                events.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                events.add("up");
            }
        });
        // The fixed size gives the view real dimensions, and idling runs the pending layout before
        // any drag.
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses at y 400, moves in ten steps of dy/10 each 10 ms apart, and releases at 400 + dy
     * after 120 ms. A positive dy pulls down; for dy 300 the moves go 430, 460 and so on up to
     * 700.
     */
    private void drag(float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullPastTheLoadingLayoutRefreshesFromThatEnd() {
        // the header row is list position 0, so the first item is position 1
        assertEquals("a", view.getRefreshableView().getItemAtPosition(1));

        // 300 px is far enough to trigger a refresh; the 60 px drag below is not.
        drag(300);
        assertEquals("[down]", events.toString());
        drag(300);
        assertEquals("no second refresh while refreshing", "[down]", events.toString());
        // Ends the refresh so that later pulls can trigger again.
        view.onRefreshComplete();

        drag(60);
        drag(-300);
        assertEquals("short pull and pull-up (start-only mode) do nothing", "[down]", events.toString());

        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(-300);
        assertEquals("[down, up]", events.toString());
        view.onRefreshComplete();

        // Fires onPullDownToRefresh directly, with no drag.
        view.setRefreshing();
        assertEquals("[down, up, down]", events.toString());
    }
}
