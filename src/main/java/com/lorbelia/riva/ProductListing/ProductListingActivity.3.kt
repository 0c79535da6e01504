package com.lorbelia.riva.ProductListing

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.google.android.material.snackbar.Snackbar

class ProductListingActivity : BaseActivity() {

    private var arrListCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var cd: ConnectionDetector? = null
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    lateinit var lyt_1: RelativeLayout
    private var simpleViewConfig: SimpleViewAnimator? = null
    private var typeBold: Typeface? = null

    lateinit var imgCart: ImageView
    /**
     * These are request codes for startActivityForResult. Each filter screen needs a distinct
     * value so its result can be told apart.
     */
    private var resultCodeColor: Int = 11
    private var resultCodeSize: Int = 12
    private var resultCodeCategory: Int = 14
    private var resultCodeBrand: Int = 35
    private var resultCodePrice: Int = 13
    private var resultCodeAvailability: Int = 16
    private var resultCodeDiscount: Int = 15

    private var strSizeName: String = ""
    private var strSizeIds: String = ""
    private var strColorName: String = ""
    private var strColorIds: String = ""
    private var strCategoryName: String = ""
    private var strCategoryIds: String = ""
    private var strDiscountName: String = ""
    private var strDiscountIds: String = ""
    private var strBrandName: String = ""
    private var strBrandIds: String = ""
    private var strSortBy: String = ""
    private var strSort_Order: String = ""
    private var strPrice_range: String = ""

    var strSearchedWord: String? = null
    lateinit var layoutManager: GridLayoutManager

    private var arrListfeatureData: ArrayList<ProductData.Data.Product>? = ArrayList()

    /**
     * This is true for the grid layout, despite its name. gridClick sets it true and listClick
     * sets it false.
     */
    private var isList: Boolean? = true
    var scrollPost: Int = 0
    private var sort_post: Int = 0

    private var isFromFilter: Boolean = false
    private var isExcludedChecked: Boolean = false

    private var minPrice: Double = 0.0
    private var maxPrice: Double = 0.0

    private val mVideoPlayerManager: SingleVideoPlayerManager = SingleVideoPlayerManager { }

    /**
     * Above zero, this makes applyFilters and refreshProducts treat the load as filtered.
     * resetFilters sets it back to 0.
     */
    var filterCount: Int = 0

    private fun gridClick(activity: ProductListingActivity, view: View) {
        // isList is true while the grid is shown. This only acts when switching from list to grid,
        // so a repeated tap does nothing.
        if (!isList!!) {
            if (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager != null) {
                // The first visible position is read before setAdapter swaps the layout. Both
                // modes are cast to GridLayoutManager, so any other manager type would throw here.
                scrollPost = (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            }
            // The footer margins are zeroed in both layouts, so switching never leaves an offset.
            val footerParam = findViewById<RelativeLayout>(R.id.relRecycler).layoutParams as RelativeLayout.LayoutParams
            footerParam.setMargins(0, 0, 0, 0)

            isList = true
            setAdapter(arrListfeatureData!!, "grid", "featured", 2)
            findViewById<ImageView>(R.id.imgGrid).background = resources.getDrawable(R.drawable.grid)
            findViewById<ImageView>(R.id.imgList).background = resources.getDrawable(R.drawable.list_unselected)
            findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.primary_text_color))
            findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.inactive_icon_color))
        }
    }

    private fun listClick(activity: ProductListingActivity, view: View) {
        // This only acts when the grid is showing. It switches to the list layout with the last
        // setAdapter argument as 1 instead of 2.
        if (isList!!) {

            if (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager != null) {
                scrollPost = (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            }
            val footerParam = findViewById<RelativeLayout>(R.id.relRecycler).layoutParams as RelativeLayout.LayoutParams

            footerParam.setMargins(0, 0, 0, 0)

            isList = false
            setAdapter(arrListfeatureData!!, "list", "featured", 1)
            findViewById<ImageView>(R.id.imgGrid).background = resources.getDrawable(R.drawable.grid_unselected)
            findViewById<ImageView>(R.id.imgList).background = resources.getDrawable(R.drawable.list)
            findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.primary_text_color))
        }
    }

    private fun showFilterPanel(activity: ProductListingActivity, view: View) {
        simpleViewConfig!!.visibility = View.VISIBLE
    }

    private fun closeScreen(activity: ProductListingActivity, view: View) {
        finish()
    }

    private fun applyFilters(activity: ProductListingActivity, view: View) {
        // Any counted filter, or a sort choice of 0, 1 or 2, marks the next load as filtered.
        // resetFilters sets sort_post to 3, which leaves it false unless filterCount is still
        // above zero.
        if (filterCount > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2) {
            isFromFilter = true
        } else {
            isFromFilter = false
        }

        simpleViewConfig!!.visibility = View.GONE

        // A non-empty search word narrows the query. Otherwise an empty string is sent.
        if (!strSearchedWord.isNullOrEmpty()) {
            productListAlgolia(strSort_Order, strSearchedWord!!, false)
        } else {
            productListAlgolia(strSort_Order, "", false)
        }
    }

    private fun refreshProducts(activity: ProductListingActivity, view: View) {

        // Same rule as applyFilters: a filter count above zero or a sort_post of 0 to 2 means a
        // filtered load.
        if (filterCount > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2) {
            isFromFilter = true
        } else {
            isFromFilter = false
        }

        simpleViewConfig!!.visibility = View.GONE


        // Playback is stopped before the list reloads.
        mVideoPlayerManager.stopAnyPlayback()
        // When offline, this only hides the panel and stops playback. No reload is made.
        if (cd!!.isConnectingToInternet()) {

            if (!strSearchedWord.isNullOrEmpty()) {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            } else {
                // Only a refresh without a search word passes true. applyFilters always passes
                // false.
                productListAlgolia(strSort_Order, "", true)
            }
        }
    }

    private fun resetFilters(activity: ProductListingActivity, view: View) {

        isFromFilter = false
        filterCount = 0
        // The reset control hides itself once everything is cleared.
        findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.tertiary_color))
        findViewById<TextView>(R.id.txtReset).visibility = View.GONE

        strSizeName = ""
        strSizeIds = ""
        strColorName = ""
        strColorIds = ""
        strCategoryName = ""
        strCategoryIds = ""
        strBrandName = ""
        strBrandIds = ""
        strDiscountName = ""
        strDiscountIds = ""
        strPrice_range = ""
        minPrice = 0.0
        // The upper bound goes back to the app-wide max_price rather than 0, so the price screen
        // reopens on the full range.
        maxPrice = AppController.getInstance().max_price




        // 3 is outside the 0 to 2 range that applyFilters and refreshProducts treat as a chosen
        // sort, so it reads as "no sort".
        sort_post = 3

        strSort_Order = ""
        strSortBy = ""

        findViewById<RadioButton>(R.id.radLow).isChecked = false
        findViewById<RadioButton>(R.id.radHigh).isChecked = false

        findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE

        findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE

        findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtPriceCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtDiscountCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE

        findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
        findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
        findViewById<TextView>(R.id.txtPriceNote).typeface = typeBold
        findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
        findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
        findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold

        findViewById<TextView>(R.id.txtColor).text = ""
        findViewById<TextView>(R.id.txtSize).text = ""
        findViewById<TextView>(R.id.txtCategory).text = ""
        findViewById<TextView>(R.id.txtPrice).text = ""
        findViewById<TextView>(R.id.txtDiscount1).text = ""
        findViewById<TextView>(R.id.txtBrand).text = ""

        var i: Int
        val len_color = arrListColor.size
        i = 0
        if (len_color > 0) {
            // The size check guards this do-while. Without it, an empty list would still run once
            // and throw on index 0. With 3 items, i runs 0, 1, 2 and stops when ++i reaches 3.
            do {
                arrListColor[i].set_added(false)
            } while (len_color != ++i)
        }


        val len_size = arrListSize.size
        i = 0
        if (len_size > 0) {
            do {
                arrListSize[i].set_added(false)
            } while (len_size != ++i)
        }


        val len_brand = arrListBrand.size
        i = 0
        if (len_brand > 0) {
            do {
                arrListBrand[i].set_added(false)
            } while (len_brand != ++i)
        }

        val len_discount = arrListDiscount.size
        i = 0
        if (len_discount > 0) {
            do {
                arrListDiscount[i].set_added(false)
            } while (len_discount != ++i)
        }

        isExcludedChecked = false

        // The reload after clearing happens only with a connection. The cleared UI state stays
        // either way.
        if (cd!!.isConnectingToInternet()) {
            if (!strSearchedWord.isNullOrEmpty()) {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            } else {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            }
        }

        // Availability count
        findViewById<ImageView>(R.id.imgAvailability).visibility = View.GONE
        findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.GONE
    }

    private fun openColorFilter(activity: ProductListingActivity, view: View) {
        if (arrListColor.size > 0) {
            val intent = Intent(this, ColorActivity::class.java)
            intent.putExtra("arrylist", arrListColor)
            intent.putExtra("head", findViewById<TextView>(R.id.txtColorNote).text.toString())
            startActivityForResult(intent, resultCodeColor)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry colors are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openSizeFilter(activity: ProductListingActivity, view: View) {
        if (arrListSize.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListSize)
            intent.putExtra("head", findViewById<TextView>(R.id.txtSizeNote).text.toString())
            startActivityForResult(intent, resultCodeSize)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry sizes are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openDiscountFilter(activity: ProductListingActivity, view: View) {
        if (arrListDiscount.size > 0) {
            // The list is stored back after reversing, so every later open and the filter screen
            // see the reversed order.
            arrListDiscount = getAlphabeticalList(arrListDiscount)
            arrListDiscount.reverse()
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListDiscount)
            intent.putExtra("head", findViewById<TextView>(R.id.txtDiscountNote).text.toString())
            startActivityForResult(intent, resultCodeDiscount)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry discounts are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openBrandFilter(activity: ProductListingActivity, view: View) {
        if (arrListBrand.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListBrand)
            intent.putExtra("head", findViewById<TextView>(R.id.txtBrandNote).text.toString())
            startActivityForResult(intent, resultCodeBrand)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry brands are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openCategoryFilter(activity: ProductListingActivity, view: View) {
        if (arrListCategory.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListCategory)
            intent.putExtra("head", findViewById<TextView>(R.id.txtCatNote).text.toString())
            startActivityForResult(intent, resultCodeCategory)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry categories are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openPriceFilter(activity: ProductListingActivity, view: View) {
        // This is gated on the app-wide max_price, not on a local list like the other filters, so
        // a maximum of 0 disables the price screen.
        if (AppController.getInstance().max_price > 0.0) {
            val intent = Intent(this, PriceActivity::class.java)
            intent.putExtra("minPrice", minPrice)
            // The current range is sent so the price screen opens on the existing selection.
            intent.putExtra("maxPrice", maxPrice)
            startActivityForResult(intent, resultCodePrice)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry price option not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openAvailabilityFilter(activity: ProductListingActivity, view: View) {
        val intent = Intent(this, AvailabilityActivity::class.java)
        // The current exclude flag is sent so the availability screen shows the existing choice.
        intent.putExtra("isExcludeChecked", isExcludedChecked)
        startActivityForResult(intent, resultCodeAvailability)
    }

    private fun scrollToTop(activity: ProductListingActivity, view: View) {
        // This always targets position 0 of the product list, whatever the current layout is.
        findViewById<RecyclerView>(R.id.rcyProductListing).smoothScrollToPosition(0)
    }


}
