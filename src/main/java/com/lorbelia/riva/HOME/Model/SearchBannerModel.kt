package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** What the search screen shows before the customer types, taken from the home answer. */
data class SearchBannerModel(
    var popular_banners: ArrayList<PopularBanner>? = null,
    var popular_searches: ArrayList<PopularSearches>? = null,
    var popular_top_scroll: ArrayList<PopularTopScroll>? = null
) : Serializable
