/*
 * Linear layout manager whose smooth scrolls to a position move at a fixed time per inch of
 * screen, converted to pixels by the display density, so the physical speed stays the same across
 * screens.
 */
package com.lorbelia.riva.ProductListing;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MyCustomLayoutManager extends LinearLayoutManager {
    /**
     * Time to scroll one inch; a larger value gives a slower scroll.
     */
    private static final float MILLISECONDS_PER_INCH = 80f;

    private Context mContext;

    public MyCustomLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final
    int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, so the direction follows its orientation and
                // current layout.
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 160 dpi, 80 / 160 = 0.5, so 1000 px takes about 500
                // ms; at 480 dpi, 1000 px takes about 167 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
