/*
 * Pagination listener that moves to the next page when the base class asks for more items: it
 * raises the activity's currentPage and calls loadmoreAlgolia. The video and up-button hooks are
 * empty. Nothing in this class resets isLoading to false.
 */
package com.lorbelia.riva.ProductListing

import androidx.recyclerview.widget.GridLayoutManager

open class LoadMoreScrollListener(private val activity: ProductListingActivity, mLayoutManager: GridLayoutManager):
    PaginationScrollListener(mLayoutManager) {

    override fun hideUp() {}

    override fun showUp() {}

    override fun loadVideo(mLayoutManager: GridLayoutManager, firstCompletelyVisibleItemPosition: Int) {}

    override fun pauseVideo(mLayoutManager: GridLayoutManager, firstCompletelyVisibleItemPosition: Int) {}

    private var isLoading = false
    /**
     * Read once at construction, so later changes to activity.totalPages are not seen.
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
        if (!activity.isLastPage){
            setLoading(true)
            activity.currentPage = activity.currentPage + 1
            // A null search word and an empty one both fall back to an empty query.
            if (activity.strSearchedWord == null || activity.strSearchedWord!!.isEmpty()){
                activity.loadmoreAlgolia("")
            }else{
                activity.loadmoreAlgolia(activity.strSearchedWord)
            }
        }
    }
}
