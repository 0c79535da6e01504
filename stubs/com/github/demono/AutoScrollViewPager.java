// Stand-in for AutoScrollViewPager (com.github.demono), which the registry does not serve: a
// ViewPager that moves to the next page on a timer once started, and whose swiping can be locked.
package com.github.demono;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {
    private long intervalMs = 3000;
    private boolean cycle = true;
    private boolean swipeLocked = false;
    private boolean scrolling = false;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || getAdapter() == null || getAdapter().getCount() == 0) return;
            if (!cycle && getCurrentItem() == getAdapter().getCount() - 1) return;
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            postDelayed(this, intervalMs);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        scrolling = true;
        removeCallbacks(next);
        postDelayed(next, intervalMs);
    }

    public void startAutoScroll(int intervalMs) {
        this.intervalMs = intervalMs;
        startAutoScroll();
    }

    /** Whether the pages go round again after the last one. */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void stopAutoScroll() {
        scrolling = false;
        removeCallbacks(next);
    }

    public void setSwipeLocked(boolean locked) {
        swipeLocked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
