/*
 * Drives XListView with synthetic touch drags to check its pull-to-refresh. The listener counts
 * onRefresh calls in refreshes, a short drag must leave the count at 0, and a long one must raise
 * it to 1.
 */
package com.lornetec.live800lib.ui.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.lornetec.live800lib.AppHost;
import com.lornetec.live800lib.ui.view.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    /**
     * Raised only by the listener. JUnit makes a new instance for each test method, so it starts
     * at 0.
     */
    private int refreshes = 0;

    /**
     * As the chat screen sets it up: pull refresh on, load off. Nothing of the header shows before
     * a pull. A release after a pull past the header's height refreshes, and the header stays
     * shown while refreshing; a short pull does not.
     */
    @Test
    public void pullPastHeaderRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        activity.setContentView(list);
        // Lets layout run, so the header's height is measured before it is read.
        AppHost.idle();
        // Child 0 is taken to be the header. A height of 0 means it is hidden before any pull.
        assertEquals(0, list.getChildAt(0).getHeight());

        // Moves 8 px in all, a short pull.
        drag(list, 100, 104, 108);
        assertEquals(0, refreshes);
        // Moves 600 px in all, far enough that the release triggers a refresh.
        drag(list, 100, 200, 400, 700);
        assertEquals(1, refreshes);
        // The header stays open while the refresh is running.
        assertTrue(list.getChildAt(0).getHeight() > 0);
    }

    /**
     * Sends DOWN at the first y, one MOVE for each further y at 20 ms steps, and UP at the last y,
     * all at x=50. It then idles so work posted after the release runs. For example, drag(list,
     * 100, 200, 400, 700) gives DOWN at 100, MOVEs at +20, +40 and +60 ms, and UP at 700 at +80
     * ms.
     */
    private static void drag(XListView list, float... ys) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * ys.length, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        AppHost.idle();
    }
}
