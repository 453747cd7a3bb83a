/*
 * Tests that MyViewPager leaves touches to its pages until scrolling is switched on with
 * setScollable(true), and then turns a swipe into a page change. A three-page pager is laid out in
 * an activity, and each page records the touch actions it receives in pageTouches, which shows
 * whether the pager took the gesture away.
 */
package com.zalvavo.pms.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyViewPagerTest {

    private final List<Integer> pageTouches = new ArrayList<>();

    private MyViewPager pager() {
        MyViewPager pager = new MyViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
            // Pages are clickable so they take the DOWN and the rest of the gesture, and the
            // listener returns false so that handling still runs.
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setClickable(true);
                page.setOnTouchListener((v, e) -> { pageTouches.add(e.getActionMasked()); return false; });
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
        // A 480 by 800 size and an idle looper give the pager a layout, so it has room to scroll.
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(pager, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private static MotionEvent event(long down, int step, int action, float x) {
        // Event times step 20 ms per step from the down time, and y stays at 400.
        return MotionEvent.obtain(down, down + step * 20L, action, x, 400, 0);
    }

    private void swipeLeft(MyViewPager pager) {
        long down = SystemClock.uptimeMillis();
        // Moves from x 400 to 60 through four MOVE events, 340 pixels to the left.
        float[] xs = {400, 360, 300, 200, 120, 60};
        pager.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, xs[0]));
        for (int i = 1; i < xs.length - 1; i++) pager.dispatchTouchEvent(event(down, i, MotionEvent.ACTION_MOVE, xs[i]));
        pager.dispatchTouchEvent(event(down, xs.length - 1, MotionEvent.ACTION_UP, xs[xs.length - 1]));
    }

    @Test
    public void swipeChangesPageOnlyAfterScrollingIsSwitchedOn() {
        MyViewPager pager = pager();
        long now = SystemClock.uptimeMillis();
        // Before setScollable(true) the pager neither intercepts nor handles touches.
        assertFalse(pager.onInterceptTouchEvent(event(now, 0, MotionEvent.ACTION_DOWN, 400)));
        assertFalse(pager.onTouchEvent(event(now, 0, MotionEvent.ACTION_DOWN, 400)));
        assertFalse(pager.onTouchEvent(event(now, 1, MotionEvent.ACTION_MOVE, 100)));

        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        // The page received the whole gesture, up to its UP.
        assertEquals(MotionEvent.ACTION_UP, (int) pageTouches.get(pageTouches.size() - 1));

        pager.setScollable(true);
        pageTouches.clear();
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        // The pager now took the gesture over part way, so the page saw a CANCEL instead of the
        // UP.
        assertEquals(MotionEvent.ACTION_CANCEL, (int) pageTouches.get(pageTouches.size() - 1));
    }
}
