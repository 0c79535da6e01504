/*
 * Customizes how a collapsing app bar reacts to dragging and to nested scrolls and flings from its
 * scrolling sibling. A single enabled flag, read by both the drag callback and
 * onStartNestedScroll, turns off dragging and nested scrolling together. The untyped
 * onNestedPreScroll records the last scroll direction, and onNestedFling uses it to align the sign
 * of the fling velocity. For a RecyclerView, a negative-velocity fling is marked consumed once the
 * list is past its first few items. A touch that arrives during a fling-type pre-scroll sets a
 * block flag that silences nested scrolling until onStopNestedScroll clears both flags.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Uses a {@link AppBarLayout.Behavior.DragCallback} to allow or prevent the drag gesture,
 * and blocks nested scrolling of the app bar once a fling has started.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {
    // Adapter position of the first visible RecyclerView child above which a fling counts as consumed
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    /**
     * Matches the non-touch (fling) type value passed to the typed onNestedPreScroll.
     */
    private static final int TYPE_FLING = 1;
    /**
     * Direction of the last untyped pre-scroll: true when dy was positive.
     */
    private boolean isPositive;

    private boolean enabled = true;

    private boolean isFlinging;
    /**
     * Set when a touch arrives mid-fling and cleared only in onStopNestedScroll.
     */
    private boolean shouldBlockNestedScroll;

    public FlingBehavior() {
        super();
        setDragCallback();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDragCallback();
    }

    private void setDragCallback() {
        setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return enabled;
            }
        });
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Forces the sign of the velocity to follow the last recorded direction; for example,
        // velocityY 800 after a dy of -12 becomes -800.
        if ((velocityY > 0 && ! isPositive) ||
                (velocityY < 0 && isPositive)) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Example: a first visible child at adapter position 5 gives consumed true, and one at
            // position 2 gives false; the result is what the superclass receives.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        isPositive = dy > 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning false while disabled keeps this behavior out of the nested scroll, so
        // CoordinatorLayout sends it none of that scroll's later callbacks.
        return enabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final AppBarLayout child, final MotionEvent ev) {
        // A touch on the bar during a fling arms the block, so the rest of that fling no longer
        // moves the bar.
        if (isFlinging) {
            shouldBlockNestedScroll = true;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final int dx, final int dy, final int[] consumed, final int type) {
        // A fling-type pre-scroll marks the fling, and the superclass still runs unless a touch
        // has armed the block.
        if (type == TYPE_FLING) {
            this.isFlinging = true;
        }
        if (!this.shouldBlockNestedScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int type) {
        if (!this.shouldBlockNestedScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout abl, final View target, final int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Both flags reset after the superclass finishes, ready for the next gesture.
        this.isFlinging = false;
        this.shouldBlockNestedScroll = false;
    }
}
