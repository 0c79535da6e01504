package com.lorbelia.riva.ProductListing.fragements

import android.animation.Animator
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.AlgoliaException
import com.algolia.search.saas.Client
import com.algolia.search.saas.Query
import com.lorbelia.riva.Category.fragment.CategoryFragment
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.HOME.fragment.HomeFragment
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.lorbelia.riva.loadingdialog.LoadingView
import org.json.JSONObject

// This file is one part of the ProductListFragment class, showing its listing setup,
// empty-state, typeface and size handling, and the category loading code.
// Members used here but declared in other parts of the class:
//   constructor ProductListFragment()
//   private fun productListAlgolia(strFilterType: String?, strQuery: String?, show_progress: Boolean)
//   private fun getAssociateProducts(associateObject: JSONObject): ArrayList<AssociateProductModel>
//   private fun onCategoriesLoaded(catLevel0: JSONObject, catLevel1: JSONObject, catLevel2: JSONObject, catLevel3: JSONObject, fragment: ProductListFragment, obj: JSONObject?, e: AlgoliaException?)
//   inner class ProductListAdapter
//   fun changeLayout(type: String?)
class ProductListFragment : Fragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductListFragment().apply {
                // Callers read these values back from the arguments under the keys "param1" and
                // "param2".
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    private var rcyProductListing: RecyclerView? = null

    private var loadingView: LoadingView? = null
    private var relNoResult: LinearLayout? = null
    private var imgEmptyProduct: ImageView? = null
    private var lnMain: RelativeLayout? = null
    private var relData: RelativeLayout? = null
    private var relFooter: RelativeLayout? = null
    var strSearchedWord: String? = null




    private var txtNoResult: TextView? = null
    private var txtNote: TextView? = null
    private var txtContinue: TextView? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeDarkBold: Typeface? = null

    private var mActivity: HomeActivity? = null

    private var txtResults: TextView? = null
    private var txtFilter: TextView? = null
    private var txtSort: TextView? = null

    private var strSort_Order: String? = null


    private var globalClass: Global? = null
    private var cd: ConnectionDetector? = null

    private var adapter: ProductListAdapter? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var layoutManagerGlobal: GridLayoutManager? = null
    private var client: Client? = null
    private var typeFilter_Text: Typeface? = null
    private var scrollPost = 0
    private var typeButtonFont: Typeface? = null
    private var txtSizeUnSelect = 0f
    private var txtSizeSelect = 0f
    private var fiveDp: Int = 0
    private var tenDp: Int = 0
    private var fifteenDp: Int = 0
    private var twentyDp: Int = 0
    /**
     * Returned by getHeader(), and "" until it is assigned.
     */
    private var header: String? = ""
    private var numberOfResult: String? = ""
    private var isFromRefresh = false
    // Skeleton screen shown while products load
    var lnrSkeleton: LinearLayout? = null

    /**
     * When obj is null, nothing is added to the list. The exception, which may be null, is logged
     * in every case. With org.json, getJSONObject throws if the "associated_products" key is
     * missing.
     */
    private fun onAssociatedProductsLoaded(associateProductList: ArrayList<AssociateProductModel>, fragment: ProductListFragment, obj: JSONObject?, e: AlgoliaException?) {
        val associated_products = obj?.getJSONObject("associated_products")
        if (associated_products != null) {
            associateProductList.addAll(fragment.getAssociateProducts(associated_products))
            AppController.instance.printResponse("associated_products :: $associateProductList")
        }
        AppController.instance.printResponse("associated_products :: $e")
    }
    private fun onSwipeRefresh(fragment: ProductListFragment) {
        // Set before the delayed reload so that code running during the reload can tell it came
        // from a pull-to-refresh.
        isFromRefresh = true
        swipeRefreshLayout?.isRefreshing = true
        // The refresh spinner stays visible for 1000 ms and is cleared before the query starts.
        // The query is run with show_progress false, so no second progress indicator appears. A
        // null or empty search word is sent as "" rather than null.
        swipeRefreshLayout?.postDelayed(Runnable {
            swipeRefreshLayout?.isRefreshing = false
            if (cd!!.isConnectingToInternet())
                if (!strSearchedWord.isNullOrEmpty()) {
                    productListAlgolia(strSort_Order, strSearchedWord, false)
                } else {
                    productListAlgolia(strSort_Order, "", false)
                }
            else {
                Global.showSnackbar(lnMain!!, activity?.resources?.getString(R.string.noInternet).toString())
            }
        }, 1000)
    }
    private fun popBackToParent(fragment: ProductListFragment, view: View) {
        // Only a HomeFragment or CategoryFragment parent is popped. Any other parent is left
        // unchanged.
        if (parentFragment is HomeFragment)
            (parentFragment as HomeFragment).popBackCompletely()
        if (parentFragment is CategoryFragment) (parentFragment as CategoryFragment).popBackCompletely()
    }
    private fun scrollToTop(fragment: ProductListFragment, view: View) {
        rcyProductListing?.smoothScrollToPosition(0)
    }

    /**
     * When Global.empty_product is null, the empty-state views keep their previous content. Any
     * field that is null or empty hides its view.
     */
    private fun setEmptyPage() {
        var empty_product = Global.empty_product
        if (empty_product != null) {
            if (!empty_product.icon.isNullOrEmpty()) {
                Global.loadImagesUsingCoil(mActivity!!, empty_product.icon, imgEmptyProduct!!)
                imgEmptyProduct?.visibility= View.VISIBLE
            }else {
                imgEmptyProduct?.visibility= View.GONE
            }
            if (!empty_product.title.isNullOrEmpty()) {
                txtNoResult?.text= empty_product.title
                txtNoResult?.visibility= View.VISIBLE
            }else
            {
                txtNoResult?.visibility= View.GONE
            }
            if (!empty_product.subtitle.isNullOrEmpty()) {
                txtNote?.text= empty_product.subtitle
                txtNote?.visibility= View.VISIBLE
            }else
            {
                txtNote?.visibility= View.GONE
            }
        }
    }

    private fun setTypeface() {
        typeMedium = AppController.instance.semiBold
        typeNormal = AppController.instance.normalFont
        typeSemibold = AppController.instance.semiBold
        typeBold = AppController.instance.boldFont
        typeDarkBold = AppController.instance.fontBoldGotham
        typeFilter_Text = AppController.instance.mediumfont
        typeButtonFont = AppController.instance.buttonFont
        txtNoResult?.setTypeface(typeBold)
        txtNote?.setTypeface(typeNormal)
        txtContinue?.setTypeface(typeMedium)
        txtResults?.setTypeface(typeBold)
        txtFilter?.setTypeface(typeBold)
        txtSort?.setTypeface(typeBold)

    }
    private fun setSizes() {
        txtSizeUnSelect = globalClass!!.dp2px(activity?.resources!!.getDimensionPixelSize(R.dimen.SubTitleTextSize).toFloat()).toFloat()
        txtSizeSelect = globalClass!!.dp2px(activity?.resources!!.getDimensionPixelSize(R.dimen.TitleTextSize).toFloat()).toFloat()

        // These calls must run while the fragment is attached, because a null activity throws
        // here.
        fiveDp = activity?.resources?.getDimensionPixelSize(R.dimen.five_dp)!!
        tenDp = activity?.resources?.getDimensionPixelSize(R.dimen.ten_dp)!!
        fifteenDp = activity?.resources?.getDimensionPixelSize(R.dimen.fifteen_dp)!!
        twentyDp = activity?.resources?.getDimensionPixelSize(R.dimen.twenty_dp)!!

    }
    fun getHeader(): String? {
        return header
    }
    fun getSubtitle(): String? {
        return numberOfResult
    }
    private fun setAdapter(arrList: ArrayList<ProductData.Data.Product>?, type: String?,cat:String?,column:Int) {
        // Both a null list and an empty list lead to the empty state. Pull-to-refresh is enabled
        // only while the empty state is shown.
        if (arrList != null && arrList.size > 0) {
            swipeRefreshLayout?.isEnabled = false
            rcyProductListing?.visibility = View.VISIBLE
            relNoResult?.visibility = View.GONE
            relData?.visibility = View.VISIBLE
            relFooter?.visibility = View.GONE
            adapter!!.changeLayout(type)
            // A new grid manager is built on every call, so the column count can change between
            // calls. scrollPost then restores the saved position on the rebuilt list.
            layoutManagerGlobal = GridLayoutManager(mActivity, column)
            rcyProductListing?.layoutManager = layoutManagerGlobal
            rcyProductListing?.adapter = adapter
            adapter!!.notifyDataSetChanged()
            rcyProductListing?.scrollToPosition(scrollPost)
        } else {
            // Fade out the skeleton screen before showing the empty state
            if (lnrSkeleton != null) {
                if (lnrSkeleton?.visibility == View.VISIBLE) {
                    lnrSkeleton!!.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(object : AnimatorListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Checked again because lnrSkeleton can be set to null during the
                                // animation.
                                if (lnrSkeleton != null)
                                    lnrSkeleton?.visibility= View.GONE
                            }
                        })
                }
            }
            swipeRefreshLayout?.isEnabled = true
            rcyProductListing?.visibility = View.GONE
            relNoResult?.visibility = View.VISIBLE
            relData?.visibility = View.GONE
            relFooter?.visibility = View.GONE
        }
    }
    private fun getAllCategories() {
        // mActivity must be set before this runs, because the loading view is attached to it.
        loadingView = LoadingView.Builder(mActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
                .attachTo(mActivity)
        val queryCategories = Query()
        // No page is set, so this single request returns at most the first 1000 matching
        // categories.
        queryCategories.setHitsPerPage(1000)
        // Only categories flagged to appear in the menu are fetched.
        queryCategories.setFilters("include_in_menu=1")
        val jsonCatlevel0 = JSONObject()
        val jsonCatlevel1 = JSONObject()
        val jsonCatlevel2 = JSONObject()
        val jsonCatlevel3 = JSONObject()
        val fragment = this
        // The index name is built from the current store code, so each store queries its own
        // categories index. The result arrives asynchronously, and the four level objects are
        // created fresh on every call, so each load starts from empty objects.
        client!!.getIndex("magento_" + AppController.instance.getStoreCode() + "_categories").searchAsync(queryCategories) { jsonObject: JSONObject?, algoliaException: AlgoliaException? ->
            onCategoriesLoaded(jsonCatlevel0, jsonCatlevel1, jsonCatlevel2, jsonCatlevel3, fragment, jsonObject, algoliaException)
        }
    }

}
