/*
 * Gives the home page a handle on one story row's TimeLineAdapter, so it can push badge updates
 * into it later.
 */
package com.lorbelia.riva.HOME.Adapter

/**
 * The story row of a home page: its TimeLineAdapter, whose "new" badges follow the seen stories.
 */
class HomeDataAdapter(private val timeLineAdapter: TimeLineAdapter) {

    /**
     * Redraws every tile, because any badge in the new list may differ from the old one.
     */
    fun updateBadeList(badges: ArrayList<Int>) {
        timeLineAdapter.arrlBadge = badges
        timeLineAdapter.notifyDataSetChanged()
    }

    /** Videos of the row open in VideoActivity, so nothing plays inside the row itself. */
    fun stopVideo() {
    }
}
