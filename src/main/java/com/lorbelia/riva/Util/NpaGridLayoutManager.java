/*
 * A GridLayoutManager that changes only one thing: predictive item animations are turned off.
 * Layout and spans are unchanged.
 */
package com.lorbelia.riva.Util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A GridLayoutManager without predictive animations, safe when the list changes under it. */
public class NpaGridLayoutManager extends GridLayoutManager {
    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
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
