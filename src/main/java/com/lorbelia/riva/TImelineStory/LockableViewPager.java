/*
 * Locks or unlocks paging by passing the opposite of setSwipeLocked's flag to CustomViewPager's
 * setPagingEnabled.
 */
package com.lorbelia.riva.TImelineStory;

import android.content.Context;
import android.util.AttributeSet;

import com.lorbelia.riva.Util.CustomViewPager;

/** A ViewPager whose swiping between stories can be locked. */
public class LockableViewPager extends CustomViewPager {
    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        setPagingEnabled(!swipeLocked);
    }
}
