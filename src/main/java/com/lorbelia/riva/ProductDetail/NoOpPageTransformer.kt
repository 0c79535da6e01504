package com.lorbelia.riva.ProductDetail

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A page transformer that leaves pages untransformed.
 */
class NoOpPageTransformer : ViewPager.PageTransformer {
    /**
     * Pages keep their default layout; no alpha, scale or translation is applied.
     */
    override fun transformPage(page: View, position: Float) {
        // Do nothing
    }
}
