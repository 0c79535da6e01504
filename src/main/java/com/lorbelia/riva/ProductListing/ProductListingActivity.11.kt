package com.lorbelia.riva.ProductListing

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.faltenreich.skeletonlayout.SkeletonLayout

class ProductListingActivity : BaseActivity() {

    private var adapter: ProductListAdapter? = null
    private var arrListWishList: ArrayList<String>? = null
    private var homeModel: CollectionListItemModel? = null
    var isLastPage = false
    private var is_from_search = false
    var layoutManager: GridLayoutManager? = null
    private var is_from_first_time: Boolean = false
    private var maxPrice: Double = 0.0
    var totalPages = 0
    var currentPage = 0
    private var isList: Boolean? = null
    private var arrListfeatureData = ArrayList<ProductData.Data.Product>()
    private var arrListColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListCategory = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListDiscount: java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var first_time_filter = false

    // Applies a product listing response to the screen: filter labels, wishlist flags,
    // grid or list layout, scroll listeners and the empty-result view.
    private fun handleResponse(productmodel: ProductData) {
        dismissProgress()
        // Assumes page_info has at least one entry; an empty list throws here before any view is
        // updated.
        totalPages = productmodel.data.page_info[0].total_pages
        // Listeners are cleared before new ones are attached further down, so repeated responses
        // leave one paging listener instead of stacking one per page.
        findViewById<RecyclerView>(R.id.rcyProductListing).clearOnScrollListeners()
        // Filter labels, attribute lists and the max price are taken only from the first response
        // after first_time_filter is set; it is reset below so later pages keep them.
        if (first_time_filter) {

            for (j in 0 until productmodel.data.filterData.size) {

                if (productmodel.data.filterData[j].filter_type.equals("colors")) {
                    arrListColor = productmodel.data.filterData[j].filter_attributes

                    // Capitalises the first letter and lowercases the rest, e.g. "COLORS" becomes
                    // "Colors". An empty filter_name throws on substring.
                    findViewById<TextView>(R.id.txtColorNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("sizes")) {
                    arrListSize = productmodel.data.filterData[j].filter_attributes
                    findViewById<TextView>(R.id.txtSizeNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("categories")) {
                    arrListCategory = productmodel.data.filterData[j].filter_attributes
                    findViewById<TextView>(R.id.txtCatNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("brands")) {
                    arrListBrand = productmodel.data.filterData[j].filter_attributes


                    findViewById<TextView>(R.id.txtBrandNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("discounts")) {
                    arrListDiscount = productmodel.data.filterData[j].filter_attributes

                    findViewById<TextView>(R.id.txtDiscountNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )

                }
            }
            maxPrice = productmodel.data.max_productprice.toDouble()
            // The max price is stored in AppController as well as here, so other screens read the
            // same value.
            AppController.getInstance().setMax_price(maxPrice)

            first_time_filter = false
        } else {
            findViewById<RecyclerView>(R.id.rcyProductListing).clearOnScrollListeners()
        }

        // When has_banner is "1" a response needs at least two products to count as results;
        // exactly one product shows the empty view. A null homeModel gives cnt 0.
        val cnt: Int
        if (homeModel?.has_banner.equals("1")) {
            cnt = 1
        } else {
            cnt = 0
        }
        if (productmodel.data.products.size > cnt) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setEnabled(false)
            //for wishlist
            for (i in 0 until productmodel.data.products.size) {
                // Throws if arrListWishList is still null. Every product is compared with every
                // wishlisted id, so the cost is products times wishlist size.
                for (j in 0 until arrListWishList!!.size) {
                    if (productmodel.data.products[i].entity_id.equals(arrListWishList!!.get(j))) {
                        productmodel.data.products[i].set_wishList(true)
                    }
                }
            }
            // Products accumulate across pages; nothing in this method clears the list.
            arrListfeatureData.addAll(productmodel.data.products)
            //for footer
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtResults).visibility = View.GONE
            findViewById<ImageView>(R.id.imgGridView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgListView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtResults).text = (productmodel.data.page_info[0].total_items
                .toString() + " " + resources.getString(R.string.result))
            findViewById<TextView>(R.id.txtResultsFound).text = (productmodel.data.page_info[0].total_items
                .toString() + " " + resources.getString(R.string.result_found))
            if (totalPages == currentPage) isLastPage = true
            else isLastPage = false
            if(is_from_search){
                findViewById<RelativeLayout>(R.id.relCategories).visibility = View.GONE
                // The fifty_dp offset is applied only on the first search response; later
                // responses keep that padding.
                if(is_from_first_time){
                    findViewById<RecyclerView>(R.id.rcyProductListing).setPadding(
                        0,
                        findViewById<LinearLayout>(R.id.lnrToolbar).getHeight() - (getResources().getDimension(R.dimen.fifty_dp).toInt()),
                        0,
                        0
                    )
                    is_from_first_time = false
                }

            }else{
                findViewById<RelativeLayout>(R.id.relCategories).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcyProductListing).setPadding(0, findViewById<LinearLayout>(R.id.lnrToolbar).getHeight(), 0, 0)
            }
            // True selects the two-column layout. Null or false selects one column and fixes
            // isList to false for later responses.
            if (isList == true) {

                adapter = ProductListAdapter(
                    this, productmodel.data.products,
                    "grid", "featured", AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().semiBold!!,
                    AppController.getInstance().normalFont!!, findViewById<RelativeLayout>(R.id.relData)
                )
                val params =
                    findViewById<RelativeLayout>(R.id.relRecycler).getLayoutParams() as RelativeLayout.LayoutParams
                params.setMargins(
                    0,
                    0,
                    0,
                    0
                )

                layoutManager = GridLayoutManager(this, 2)
                // Items take one of the two columns. Headers and any other view type, such as a
                // loading footer, span the full width, as does any lookup that throws.
                val lookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        try {
                            when (adapter!!.getItemViewType(position)) {
                                adapter!!.getVIEW_TYPE_ITEM() -> return 1
                                adapter!!.getVIEW_TYPE_HEADER() -> return 2
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return 2
                        }

                        return 2
                    }
                }
                // Span indexes are recomputed on each layout rather than reused after items are
                // inserted or removed.
                lookup.isSpanIndexCacheEnabled = false
                layoutManager!!.spanSizeLookup = lookup
                isList = true
            } else {
                isList = false
                adapter = ProductListAdapter(
                    this, productmodel.data.products,
                    "list", "featured", AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().semiBold!!,
                    AppController.getInstance().normalFont!!, findViewById<RelativeLayout>(R.id.relData)
                )
                layoutManager = GridLayoutManager(this, 1)
            }
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rcyProductListing).setAdapter(
                adapter
            )
            // The skeleton is hidden only after the category strip has finished fading in.
            findViewById<HorizontalScrollView>(R.id.scrollCat).animate().alpha(1f).setDuration(1000).setListener(object : AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<SkeletonLayout>(R.id.skeletonCategories).visibility = View.GONE
                    findViewById<HorizontalScrollView>(R.id.scrollCat).visibility = View.VISIBLE
                }
            })
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(object :
                AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                }
            })
            // setOnScrollListener replaces the single earlier listener. The paging listener is
            // added to the list cleared at the top.
            findViewById<RecyclerView>(R.id.rcyProductListing).setOnScrollListener(
                ProductListingScrollListener(
                    this,
                    findViewById<LinearLayout>(R.id.lnrToolbar).getHeight()
                )
            )
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rcyProductListing).addOnScrollListener(
                ProductListingPageScrollListener(this, layoutManager)
            )
            // The loading footer is added only while pages remain; otherwise paging stops here.
            if (currentPage < totalPages) adapter!!.addLoadingFooter()
            else isLastPage = true
        } else {
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(object :
                AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                }
            })
            findViewById<RelativeLayout>(R.id.relCategories).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtResultsFound).text = (("0").toString() + " " + resources.getString(R.string.result_found))
            // Pull-to-refresh is enabled only when there are no results and is disabled again once
            // products arrive.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setEnabled(true)
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
            findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
            findViewById<TextView>(R.id.txtResults).visibility = View.GONE
        }
    }



    inner class ProductListingScrollListener(private val context: Context,
        private val toolbarHeight: Int

    ) : RecyclerView.OnScrollListener() {
        /**
         * Running scroll distance in pixels, measured against MINIMUM.
         */
        private var scrollDist = 0
        private val isVisible: Boolean = false
        private var MINIMUM = 25

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            var dy = dy
            super.onScrolled(recyclerView, dx, dy)
            if (isVisible && scrollDist > MINIMUM) {
                scrollDist = 0
            } else if (!isVisible && scrollDist < -MINIMUM) {

                scrollDist = 0
            }
            // With isVisible fixed at false, only upward scrolls (dy < 0) are summed. The total
            // resets on the next event after it passes -MINIMUM, e.g. -10, -10, -10 reaches -30
            // and resets to 0 on the fourth call.
            if (isVisible && dy > 0 || !isVisible && dy < 0) {
                scrollDist += dy
            }


        }


    }


}
