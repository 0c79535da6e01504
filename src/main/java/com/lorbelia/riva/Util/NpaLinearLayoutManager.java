/*
 * A LinearLayoutManager that changes only one thing: predictive item animations are turned off.
 * Orientation and reversal go straight to the parent.
 */
package com.lorbelia.riva.Util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A LinearLayoutManager without predictive animations, safe when the list changes under it. */
public class NpaLinearLayoutManager extends LinearLayoutManager {
    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass it runs for predictive
     * animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
