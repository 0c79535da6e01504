package com.lorbelia.riva.ProductListing.fragements

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.faltenreich.skeletonlayout.SkeletonLayout
import kotlin.TypeCastException

/**
 * Fragment that shows a paged product listing in a one-column list or a two-column grid, with
 * filter lists taken from the first response.
 */
class ProductListFragment : Fragment() {

    var totalPages: Int = 0
    var currentPage: Int = 0

    var isLastPage: Boolean = false

    private var mActivity: HomeActivity? = null
    private var rcyProductListing: RecyclerView? = null
    private var txtResults: TextView? = null
    private var imgGridView: ImageView? = null
    private var imgListView: ImageView? = null
    private var relData: RelativeLayout? = null
    private var relFooter: RelativeLayout? = null
    private var relNoResult: LinearLayout? = null
    private var relRecycler: RelativeLayout? = null
    private var scrollCat: HorizontalScrollView? = null
    var lnrSkeleton: LinearLayout? = null
    private var skeletonCategories: SkeletonLayout? = null
    private var isList: Boolean? = null
    private var lnrToolbar: LinearLayout? = null
    private var arrayListProducts: ArrayList<ProductData.Data.Product>? = null
    private var adapter: ProductListAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var relCategories: RelativeLayout? = null
    private var homeModel: CollectionListItemModel? = null
    private var arrListfeatureData: ArrayList<ProductData.Data.Product> = ArrayList()
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var maxPrice: Double = 0.0
    private var originalMaxPrice: Double = 0.0
    private var arrListWishList: ArrayList<String>? = null
    private var is_from_search: Boolean = false
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var is_from_first_time: Boolean = false

    companion object {

        @JvmStatic
        fun newInstance(
            param1: String,
            param2: String
        ) = ProductListFragment().apply {
            // Arguments are stored under the keys "param1" and "param2".
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
    private var first_time_filter: Boolean = false


    // Handles a product listing response: fills the filter lists, marks wish-listed products,
    // and sets up the grid or list layout, the adapter and the fade-in animations.
    private fun handleResponse(productmodel: ProductData) {
        // Dismissed first so the progress indicator is cleared on every path, including the early
        // return below.
        dismissProgress()
        // The response must carry at least one page_info entry; only the first one is read.
        totalPages = productmodel.data.page_info.get(0).total_pages

        // Filter lists and the price ceiling are taken only while first_time_filter is set, then
        // the flag is cleared, so later pages keep the first response's values.
        if(first_time_filter!=null && first_time_filter == true){
            if(productmodel.data.filterData.size > 0 ){
                for(i in 0 until productmodel.data.filterData.size){
                    // Only these exact filter_type strings are kept; other types are ignored, and
                    // a repeated type overwrites the earlier list.
                    if(productmodel.data.filterData[i].filter_type == "colors"){
                        arrListColor = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "sizes"){
                        arrListSize = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "categories"){
                        arrListCategory = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "brands"){
                        arrListBrand = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "discounts"){
                        arrListDiscount = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }
                }

            }
            maxPrice = productmodel.data.max_productprice
            // Keeps an untouched copy of the ceiling, since maxPrice itself may be changed later.
            originalMaxPrice = maxPrice
            first_time_filter = false
        }

        var banner_index = 0
        // When the home model has a banner, one list entry is taken by it, so results need at
        // least two entries.
        if(homeModel != null && homeModel?.has_banner.equals("1")){
            banner_index = 1
        }

        // Results exist only when the list holds more entries than the banner slot, e.g. with a
        // banner, one entry still means no results.
        if(arrayListProducts?.size!!>banner_index){

            if(arrayListProducts!=null && arrayListProducts?.size!!>0){
                for(i in 0 until arrayListProducts?.size!!){
                    // Each product id is compared against every wish-list id; a match sets the
                    // flag but never clears it.
                    if(arrListWishList!=null && arrListWishList?.size!!>0){
                        for(ii in 0 until arrListWishList?.size!!){
                            if(arrayListProducts?.get(i)?.entity_id.equals(arrListWishList!!.get(ii))){
                                arrayListProducts?.get(i)?.set_wishList(true)
                            }
                        }
                    }
                }
            }

            // Products are appended, so this list grows across pages.
            arrListfeatureData.addAll(productmodel.data.products)

            relFooter?.visibility = View.GONE
            relNoResult?.visibility = View.GONE
            relData?.visibility = View.VISIBLE
            txtResults?.visibility = View.GONE
            imgGridView?.visibility = View.VISIBLE
            imgListView?.visibility = View.VISIBLE
            val total_items = productmodel.data.page_info.get(0).total_items
            txtResults?.text =
                total_items.toString() + " " + activity?.resources?.getString(R.string.result)
            // Last page is reached when the current page equals the total, e.g. page 5 of 5.
            isLastPage = (totalPages == currentPage)
            if(is_from_search!=null && is_from_search == true){
                relCategories?.visibility = View.GONE
                if(is_from_first_time !=null && is_from_first_time == true){
                    // With the category bar hidden, the top padding is the toolbar height less the
                    // fifty_dp dimension, e.g. 300 px minus 150 px gives 150 px; applied only on
                    // the first response.
                    val  height_of_view = lnrToolbar!!.height - (activity?.resources?.getDimension(R.dimen.fifty_dp))!!.toInt()
                    rcyProductListing?.setPadding(0, height_of_view, 0, 0)
                    is_from_first_time = false
                }

            }else{
                try{
                    relCategories?.visibility = View.VISIBLE
                    if(lnrToolbar!=null && lnrToolbar?.height!=null){
                        rcyProductListing?.setPadding(0, lnrToolbar?.height as Int, 0, 0)
                    }
                }catch (ex:TypeCastException){
                    return
                }

            }

            // The list layout is the default when isList has not been set.
            if(isList==null || isList!!|| mActivity==null){
                adapter = ProductListAdapter(
                    mActivity!!, arrayListProducts,"list","featured",
                    AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().getSemiBold()!!,
                    AppController.getInstance().getNormalFont()!!,relData!!
                )
                layoutManager=GridLayoutManager(mActivity!!,1)
            }else{
                adapter = ProductListAdapter(
                    mActivity!!, arrayListProducts,"grid","featured",
                    AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().getSemiBold()!!,
                    AppController.getInstance().getNormalFont()!!,relData!!
                )
                (relRecycler?.layoutParams as RelativeLayout.LayoutParams).setMargins(0, 0, 0, 0)
                layoutManager = GridLayoutManager(mActivity!!, 2)
                // Product items take one of the two columns; headers, the loading footer, any
                // other type and any lookup error span the full width.
                val lookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {

                        try {
                            if (adapter?.getItemViewType(position) == adapter?.getVIEW_TYPE_ITEM()) {
                                return 1
                            } else if (adapter?.getItemViewType(position) == adapter?.getVIEW_TYPE_HEADER()) {
                                return 2
                            } else {
                                return 2
                            }
                        } catch (ex: Exception) {
                            return 2
                        }
                    }
                }
                // With the cache off, span positions are recomputed after items such as the
                // loading footer are added.
                lookup.setSpanIndexCacheEnabled(false)
                layoutManager?.spanSizeLookup = lookup
            }

            rcyProductListing?.layoutManager = layoutManager
            rcyProductListing?.adapter = adapter

            // Categories fade in over one second, and the skeleton is hidden only when the fade
            // ends.
            scrollCat?.animate()?.alpha(1.0f)?.setDuration(1000)
                ?.setListener(object : AnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        skeletonCategories?.visibility = View.GONE
                        scrollCat?.visibility = View.VISIBLE
                    }
                })

            lnrSkeleton!!.animate().alpha(0f).setDuration(1000)
                .setListener(
                    object : AnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            // Checked again because this public field can change during the
                            // one-second fade.
                            if(lnrSkeleton!=null){
                                lnrSkeleton?.visibility = View.GONE
                            }
                        }
                    }
                )

            // The loading footer is added only while more pages remain, e.g. page 2 of 5 gets one.
            if (currentPage < totalPages) adapter?.addLoadingFooter() else isLastPage = true

        }else{

            // Fades the skeleton only if it is still showing.
            if(lnrSkeleton!=null && lnrSkeleton?.visibility == View.VISIBLE){
                lnrSkeleton!!.animate().alpha(0f).setDuration(1000)
                    .setListener(
                        object : AnimatorListener() {
                            override fun onAnimationEnd(animation: Animator?) {
                                if(lnrSkeleton!=null){
                                    lnrSkeleton?.visibility = View.GONE
                                }
                            }
                        }
                    )

            }
            relCategories?.visibility = View.INVISIBLE
            // Pull-to-refresh stays enabled on the empty state.
            swipeRefreshLayout?.setEnabled(true)
            relNoResult?.visibility = View.VISIBLE
            relData?.visibility = View.GONE
            relFooter?.visibility = View.GONE
            imgGridView?.visibility = View.GONE
            imgListView?.visibility = View.GONE
            txtResults?.visibility = View.GONE

        }

    }


}
