/*
 * Shows a horizontal RecyclerView's scroll position in the header's progress bar as a value from 0
 * to 100, reversed for Arabic.
 */
package com.lorbelia.riva.ProductListing

import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController

class ProductListScrollProgressListener(private val headerHolder: ProductListingActivity.ProductListAdapter.HeaderViewHolder) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val offset = recyclerView.computeHorizontalScrollOffset()
        val extent = recyclerView.computeHorizontalScrollExtent()
        val range = recyclerView.computeHorizontalScrollRange()
        // Offset divided by the scrollable span: offset 150, range 500 and extent 200 give 50. If
        // range equals extent, the float division gives NaN or infinity, and toInt turns these
        // into 0 or Int.MAX_VALUE.
        val percentage = 100.0f * offset / (range - extent)

        // The bar is looked up on every scroll event.
        val pb: ProgressBar = headerHolder.itemView.findViewById(R.id.progressAssociateRvProduct)
        // Arabic layouts scroll right-to-left, so the progress runs in reverse
        if (AppController.getInstance().isLangArebic){
            pb.max = 100
            pb.progress = 100 - percentage.toInt()
        }else{
            pb.max = 100
            pb.progress = percentage.toInt()
        }
    }
}
