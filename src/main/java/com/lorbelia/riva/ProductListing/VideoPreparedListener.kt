/*
 * Makes the header's myVideo view visible once the player reports it is prepared, on the main
 * thread; completion and stop leave the view unchanged.
 */
package com.lorbelia.riva.ProductListing

import android.view.View

import com.lorbelia.riva.Util.ui.SimpleMainThreadMediaPlayerListener

class VideoPreparedListener(private val headerHolder: ProductListingActivity.ProductListAdapter.HeaderViewHolder) : SimpleMainThreadMediaPlayerListener() {
    override fun onVideoPreparedMainThread() {
        headerHolder.myVideo.visibility = View.VISIBLE
    }

    override fun onVideoCompletionMainThread() {

    }

    override fun onVideoStoppedMainThread() {

    }
}
