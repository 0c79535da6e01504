/*
 * Pagination listener that hides or shows the activity's floating action button when the base
 * class calls hideUp or showUp. Through loadVideo it stores the first completely visible item
 * position in the activity. When more items are requested, it raises currentPage and loads the
 * next page via loadmoreAlgolia, using the searched word or an empty query.
 */
package com.lorbelia.riva.ProductListing

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.lorbelia.riva.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class PaginationFabScrollListener(private val activity: ProductListingActivity, mLayoutManager: GridLayoutManager):
    PaginationScrollListener(mLayoutManager) {

    override fun hideUp() {
        // The button is looked up on every call. If the layout has no floating_action_button, the
        // lookup yields null and setting visibility throws.
        activity.findViewById<FloatingActionButton>(R.id.floating_action_button)
            .visibility = View.GONE
    }

    override fun showUp() {
        activity.findViewById<FloatingActionButton>(R.id.floating_action_button).setVisibility(
            View.VISIBLE
        )
    }

    override fun loadVideo(mLayoutManager: GridLayoutManager, firstCompletelyVisibleItemPosition: Int) {
        activity.firstCompletelyVisibleItem = firstCompletelyVisibleItemPosition
    }

    override fun pauseVideo(mLayoutManager: GridLayoutManager, firstCompletelyVisibleItemPosition: Int) {
    }

    private var isLoading = false
    /**
     * Captured once when the listener is built, so later changes to totalPages are not picked up.
     */
    private val totalPageCount: Int = activity.totalPages

    override fun getTotalPageCount(): Int {
        return totalPageCount;
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun loadMoreItems() {
        // On the last page nothing is requested and the loading flag stays unchanged.
        if (!activity.isLastPage){
            setLoading(true)
            activity.currentPage = activity.currentPage + 1
            if (activity.strSearchedWord == null || activity.strSearchedWord!!.isEmpty()){
                activity.loadmoreAlgolia("")
            }else{
                activity.loadmoreAlgolia(activity.strSearchedWord!!)
            }
        }
    }
}
