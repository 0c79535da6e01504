package com.lorbelia.riva.ProductListing

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.loadingdialog.LoadingView
import java.util.ArrayList
import org.json.JSONObject

/**
 * Product listing screen with filter and sort panels. Category data comes from an Algolia index
 * chosen by store code.
 */
class ProductListingActivity : BaseActivity() {

    private var client: Client? = null

    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeDarkBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeFilter_Text: Typeface? = null
    private var typeButtonFont: Typeface? = null

    private var fiveDp: Int = 0
    private var tenDp: Int = 0
    private var fifteenDp: Int = 0
    private var twentyDp: Int = 0

    private var strPrice_range: String? = null
    private var minPrice: Double = 0.toDouble()
    private var maxPrice: Double = 0.toDouble()
    private var isExcludedChecked: Boolean = false

    /**
     * Tracks the chosen sort as described where it is set. It starts at 0 until a sort or a reset
     * changes it.
     */
    private var sort_post: Int = 0

    private var loadingView: LoadingView? = null

    /**
     * The added flag on each attribute marks it as selected. Reset clears the flags but leaves the
     * lists filled.
     */
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()

    private var strSort_Order: String? = null
    private var strSortBy: String? = null

    private var strBrandName: String? = ""
    private var strBrandIds: String? = ""

    private var strDiscountName: String? = ""
    private var strDiscountIds: String? = ""

    private var strSizeName: String? = ""
    private var strSizeIds: String? = ""

    private var strColorName: String? = ""
    private var strColorIds: String? = ""


    private var strCategoryName: String? = ""
    private var strCategoryIds: String? = ""

    private var globalClass: Global? = null
    private var txtSizeSelect: Float = 0.toFloat()
    private var txtSizeUnSelect: Float = 0.toFloat()

    /**
     * This must run after the layout is inflated. Otherwise findViewById returns null and the
     * non-null cast throws. typeMedium and typeSemibold both take AppController's semiBold face.
     */
    private fun setTypeface() {


        typeMedium = AppController.instance.semiBold
        typeNormal = AppController.instance.normalFont
        typeSemibold = AppController.instance.semiBold
        typeBold = AppController.instance.boldFont
        typeDarkBold = AppController.instance.fontBoldGotham
        typeFilter_Text = AppController.instance.mediumfont
        typeButtonFont = AppController.instance.buttonFont

        (findViewById<View>(R.id.txtSubTitle) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtNoResult) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtNote) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtContinue) as TextView).setTypeface(typeMedium)

        (findViewById<View>(R.id.txtAvailability) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilterHead) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtColor) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtColorNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSize) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPrice) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCatNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCategory) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtResultsFound) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.btnApplyFilter) as Button).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtColorCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtCatgoryCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtSizeCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtPriceCount) as TextView).setTypeface(typeNormal)

        (findViewById<View>(R.id.txtPriceHigh) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSale) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceLow) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtSortHead) as TextView).setTypeface(typeDarkBold)
        (findViewById<View>(R.id.txtViewType) as TextView).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtHead) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtResults) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSave) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilter) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSort) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilterNote) as TextView).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtReset) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtBrand) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtDiscountNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtGridView) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtListView) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtDiscount1) as TextView).setTypeface(typeDarkBold)


    }

    /**
     * globalClass must be set before this runs, or the !! throws. The selected and unselected text
     * sizes come from the title and subtitle dimens.
     */
    private fun setSizes() {

        txtSizeUnSelect = globalClass!!.dp2px(resources.getDimensionPixelSize(R.dimen.SubTitleTextSize))
        txtSizeSelect = globalClass!!.dp2px(resources.getDimensionPixelSize(R.dimen.TitleTextSize))
        fiveDp = resources.getDimensionPixelSize(R.dimen.five_dp)
        tenDp = resources.getDimensionPixelSize(R.dimen.ten_dp)
        fifteenDp = resources.getDimensionPixelSize(R.dimen.fifteen_dp)
        twentyDp = resources.getDimensionPixelSize(R.dimen.twenty_dp)
    }

    private fun highToLow() {
        // Both price sorts set strSortBy to "price" and differ only in strSort_Order ("desc" here,
        // "asc" for low-to-high). Picking any sort shows and enables the reset control.
        sort_post = 0

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = true
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false

        strSortBy = "price"
        strSort_Order = "desc"
    }

    private fun lowToHigh() {
        sort_post = 1

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = true

        strSortBy = "price"
        strSort_Order = "asc"
    }

    private fun newlyAdded() {
        sort_post = 2

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false

        // Only the order field changes here. strSortBy keeps whatever the last call left in it.
        strSort_Order = "created_at"
    }

    /**
     * This returns true at the first UTF-16 char in the basic Arabic block. An empty string
     * returns false. Chars in the separate Arabic Supplement or presentation-form blocks do not
     * count.
     */
    private fun isTextContainsArabic(strName: String): Boolean {
        val ar = strName.toCharArray()

        for (temp in ar) {
            if (java.lang.Character.UnicodeBlock.of(temp) == java.lang.Character.UnicodeBlock.ARABIC) {
                return true
            }
        }
        return false
    }

    /**
     * This clears every filter and the sort, and hides the reset control. Name and id strings go
     * back to "" rather than null. The price bounds go back to 0. The attribute lists keep their
     * entries, and only each entry's added flag is cleared.
     */
    private fun resetFilterForCat() {
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.tertiary_color))
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.GONE

        strSizeName = ""
        strSizeIds = ""
        strColorName = ""
        strColorIds = ""
        strCategoryName = ""
        strCategoryIds = ""
        strPrice_range = ""
        strDiscountName = ""
        strDiscountIds = ""
        strBrandName = ""
        strBrandIds = ""
        // A zero minimum and maximum is the state reset leaves the price range in.
        minPrice = 0.toDouble()
        maxPrice = 0.toDouble()
        // sort_post holds 0 for high-to-low, 1 for low-to-high, 2 for newest and 3 for no sort
        // chosen. Reset puts it back to 3.
        sort_post = 3
        strSort_Order = ""
        strSortBy = ""

        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false

        (findViewById<View>(R.id.imgColorTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgCatTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgPriceTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgSizeTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgDiscountTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgBrandTick) as ImageView).visibility = View.GONE

        (findViewById<View>(R.id.txtColorCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtSizeCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtCatgoryCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtPriceCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtDiscountCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtBrandCount) as TextView).visibility = View.GONE

        (findViewById<View>(R.id.txtColorNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCatNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtDiscountNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtColor) as TextView).text = ""
        (findViewById<View>(R.id.txtSize) as TextView).text = ""
        (findViewById<View>(R.id.txtCategory) as TextView).text = ""
        (findViewById<View>(R.id.txtPrice) as TextView).text = ""
        (findViewById<View>(R.id.txtDiscount1) as TextView).text = ""
        (findViewById<View>(R.id.txtBrand) as TextView).text = ""

        // This clears the availability exclusion together with its tick and count.
        isExcludedChecked = false
        (findViewById<View>(R.id.imgAvailability) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.txtAvailabilityCount) as TextView).visibility = View.GONE


        // Each do-while is guarded by a size check because a do-while runs its body once. On an
        // empty list it would read index 0 and throw.
        var i = 0
        val len = arrListColor.size

        if (len > 0) {
            do {
                arrListColor[i].set_added(false)
                ++i
            } while (i < len)
        }

        i = 0
        val lenS = arrListSize.size

        if (lenS > 0) {
            do {
                arrListSize[i].set_added(false)
                ++i
            } while (i < lenS)
        }

        i = 0
        val lenB = arrListBrand.size

        if (lenB > 0) {
            do {
                arrListBrand[i].set_added(false)
                ++i
            } while (i < lenB)
        }

        i = 0
        val lenD = arrListDiscount.size

        if (lenD > 0) {
            do {
                arrListDiscount[i].set_added(false)
                ++i
            } while (i < lenD)
        }
    }

    private fun getAllCategories() {

        // The loading view is attached before the search starts, so it shows while the request is
        // in flight.
        loadingView = LoadingView.Builder(this, false)
            .setProgressColorResource(R.color.black).setBackgroundColorRes(R.color.bg_color).setProgressStyle(
                LoadingView.ProgressStyle.CYCLIC
            )
            .setCustomMargins(0, 0, 0, 0).attachTo(this)

        val query = Query()
        // One page holds at most 1000 hits, so any matching categories past that count are not
        // returned by this call.
        query.setHitsPerPage(1000)
        // Only categories flagged include_in_menu=1 come back.
        query.setFilters("include_in_menu=1")


        val catLevel0 = JSONObject()
        val catLevel1 = JSONObject()
        val catLevel2 = JSONObject()
        val catLevel3 = JSONObject()

        // The index name is "magento_" plus the current store code plus "_categories", so each
        // store code reads its own category index. client must already be set, or the !! throws.
        val myIndex: Index = client!!.getIndex("magento_" + AppController.instance.getStoreCode() + "_categories")
        // The search runs off the calling thread. The four level objects are new for each call and
        // go to onAllCategoriesLoaded together with the response and any error.
        myIndex.searchAsync(query) { jsonObject, e ->
            onAllCategoriesLoaded(catLevel0, catLevel1, catLevel2, catLevel3, jsonObject, e)
        }

    }

}
