package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Wishlist.WIshListtemData

/**
 * Listing screen that keeps the wishlist ids in memory and turns each filter screen's result into
 * summary rows, a reset control and a new product query.
 */
class ProductListingActivity : BaseActivity() {

    private var arrListWishList: ArrayList<String>? = null
    private var simpleViewConfig: SimpleViewAnimator? = null

    private var cd: ConnectionDetector? = null
    private var typeDarkBold: Typeface? = null
    private var typeBold: Typeface? = null
    private var isFromFilter: Boolean = false


    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var resultCodeColor = 0
    private var resultCodeSize = 0
    private var resultCodePrice = 0
    private var resultCodeCategory = 0
    private var resultCodeAvailability = 0
    private var resultCodeDiscount = 0
    private var resultCodeBrand = 0
    private var strSizeName = ""
    private var strSizeIds = ""
    private var strColorName = ""
    private var strColorIds = ""
    private var strCategoryName = ""
    private var strCategoryIds = ""
    private var strDiscountName = ""
    private var strDiscountIds = ""
    private var strBrandName = ""
    private var strBrandIds = ""
    private var strSort_Order = ""
    private var strPrice_range = ""

    private var maxPrice = 0.0
    private var minPrice = 0.0
    private var isExcludedChecked = false
    private var filterCount = 0
    var strSearchedWord: String? = null
    private var sort_post = 0


    /**
     * Runs when the wishlist reply arrives. The progress indicator is dismissed first, so it
     * closes even when the status is not "200".
     */
    private fun handleDelWish(wishlistModel: WIshListtemData) {

        dismissProgress()

        // Status is compared as a string, so only the exact text "200" rebuilds the table. Any
        // other status leaves the local rows as they were.
        if (wishlistModel.status == "200") {

            // Rebuild the local wishlist table from the server response
            val helper = Helper(this@ProductListingActivity)
            // Every row is cleared before re-inserting, so the table ends up holding only the
            // items in this reply. An empty item list leaves it empty.
            helper.deleteAll("wishlist")

            var position = 0
            // The do-while body runs at least once, so this size check is what stops index 0 being
            // read on an empty list.
            if(wishlistModel.items!!.size >0) {
                do {
                    helper.insertProductsToWishlist(wishlistModel.items!![position]?.item_id, wishlistModel.items!![position]?.entity_id)
                    position++
                } while (position < wishlistModel.items!!.size)
            }

            // Reloads the in-memory id list from the rebuilt table so both stay in step.
            getWishListIds()


        }

    }


    /**
     * Replaces arrListWishList with the ids read from the wishlist table, taken from the first
     * column of each row.
     */
    fun getWishListIds() {

        val helper = Helper(this@ProductListingActivity)
        var cursor: Cursor? = null
        // The list is replaced before the query, so if the read fails it is left empty or holds
        // only the rows read before the failure.
        arrListWishList = ArrayList<String>()

        try {

            cursor = helper.wishlistProductsIds
            cursor.moveToFirst()
            // This call is the one whose result decides the loop. It is false on an empty cursor,
            // which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    arrListWishList!!.add(cursor.getString(0))

                } while (cursor.moveToNext())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both the cursor and the helper are closed on every path, including after an
            // exception.
            cursor?.close()
            helper.close()
        }
    }


    /**
     * Handles results from the filter screens. Only RESULT_OK changes any state, and the request
     * code chooses which group is updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The count is reset on every result, so afterwards it reflects only the selections
            // from the screen that just returned, not all groups.
            filterCount = 0

            // The request codes are tested in this order. If two hold the same value, only the
            // first matching branch runs.
            if (requestCode == resultCodeColor) {
                arrListColor = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>

                var intCount = 0
                // Name and id strings are rebuilt from scratch, so an empty returned list clears
                // the group.
                strColorName = ""
                strColorIds = ""
                if (arrListColor!!.size > 0) {
                    var i = 0
                    do {

                        if (arrListColor!![i].is_added()) {
                            // The first selected item is stored bare, and later ones are prefixed
                            // with ", ". For example, selected labels Red and Blue with ids 3 and
                            // 7 give "Red, Blue" and "3, 7".
                            if (strColorName.length > 0) {
                                strColorName = strColorName + ", " + arrListColor!![i].label
                                strColorIds = strColorIds + ", " + arrListColor!![i].id
                            } else {
                                strColorName = arrListColor!![i].label
                                strColorIds = arrListColor!![i].id
                            }
                            // intCount feeds the badge for this group, and filterCount feeds the
                            // query decision further down.
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListColor!!.size)

                }
                // A non-empty name string means at least one item was selected. It shows the tick,
                // the count badge and the darker note typeface.
                if (strColorName.length > 0) {
                    findViewById<TextView>(R.id.txtColor).text = strColorName
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtColor).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtColor).text = ""
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtColor).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }

            } else if (requestCode == resultCodeSize) {
                arrListSize = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strSizeName = ""
                strSizeIds = ""
                if (arrListSize!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListSize!![i].is_added()) {
                            if (strSizeName.length > 0) {
                                strSizeName = strSizeName + ", " + arrListSize!![i].label
                                strSizeIds = strSizeIds + ", " + arrListSize!![i].id
                            } else {
                                strSizeName = arrListSize!![i].label
                                strSizeIds = arrListSize!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListSize!!.size)
                }
                if (strSizeName.length > 0) {
                    findViewById<TextView>(R.id.txtSize).text = strSizeName
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtSize).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtSize).text = ""
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE

                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtSize).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }

            } else if (requestCode == resultCodeCategory) {
                arrListCategory = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strCategoryName = ""
                strCategoryIds = ""
                if (arrListCategory!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListCategory!![i].is_added()) {
                            if (strCategoryName.length > 0) {
                                // Categories are joined with "," and no space, unlike the other
                                // groups. For example, Shoes and Bags give "Shoes,Bags".
                                strCategoryName = strCategoryName + "," + arrListCategory!![i].label
                                strCategoryIds = strCategoryIds + "," + arrListCategory!![i].id
                            } else {
                                strCategoryName = arrListCategory!![i].label
                                strCategoryIds = arrListCategory!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListCategory!!.size)
                }
                if (strCategoryName.length > 0) {
                    findViewById<TextView>(R.id.txtCategory).text = strCategoryName
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatgoryCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtCategory).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtCategory).text = ""
                    findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtCategory).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodePrice) {
                maxPrice = data!!.getDoubleExtra("maxPrice", 0.0)
                minPrice = data.getDoubleExtra("minPrice", 0.0)
                strPrice_range = data.getStringExtra("range").toString()
                // Price counts as one filter only when the range differs from the full range. For
                // example, min 0 with max equal to AppController's max_price counts as no filter,
                // while min 10 or a lower max counts as one.
                if (maxPrice != AppController.instance.max_price || minPrice > 0) {
                    filterCount = filterCount + 1
                    // The minimum is formatted without a currency and the maximum with one, joined
                    // by "-".
                    findViewById<TextView>(R.id.txtPrice).text = AppController.instance.getPriceFormattedWithoutCurrency(minPrice.toString() + "") + "-" + AppController.instance.getPriceFormatted(maxPrice.toString() + "")
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    findViewById<TextView>(R.id.txtPriceNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtPriceCount).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txtPrice).text = ""
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    findViewById<TextView>(R.id.txtPriceNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtPriceCount).visibility = View.GONE
                }
            } else if (requestCode == resultCodeAvailability) {
                // A null intent or a missing extra keeps the previous value instead of clearing
                // it.
                if (data != null && data.hasExtra("isExcludeChecked")) {
                    isExcludedChecked = data.getBooleanExtra("isExcludeChecked", false)

                }

                // Availability is not added to filterCount. It only shows or hides its tick and
                // badge.
                if (isExcludedChecked) {

                    findViewById<ImageView>(R.id.imgAvailability).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.imgAvailability).visibility = View.GONE
                    findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.GONE
                }
            } else if (requestCode == resultCodeDiscount) {
                arrListDiscount = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strDiscountName = ""
                strDiscountIds = ""
                if (arrListDiscount!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListDiscount!![i].is_added()) {
                            if (strDiscountName.length > 0) {
                                strDiscountName = strDiscountName + ", " + arrListDiscount!![i].label
                                strDiscountIds = strDiscountIds + ", " + arrListDiscount!![i].id
                            } else {
                                strDiscountName = arrListDiscount!![i].label
                                strDiscountIds = arrListDiscount!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1
                        }
                        i++
                    } while (i < arrListDiscount!!.size)
                }
                if (strDiscountName.length > 0) {
                    findViewById<TextView>(R.id.txtDiscount1).text = strDiscountName
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtDiscountCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeDarkBold
                    // The discount summary uses SubTitleTextSize, while the other groups use
                    // nine_sp_textsize.
                    findViewById<TextView>(R.id.txtDiscount1).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))


                } else {
                    findViewById<TextView>(R.id.txtDiscount1).text = ""
                    findViewById<TextView>(R.id.txtDiscountCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtDiscount1).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))
                }
            } else if (requestCode == resultCodeBrand) {
                arrListBrand = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strBrandName = ""
                strBrandIds = ""
                if (arrListBrand!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListBrand!![i].is_added()) {
                            if (strBrandName.length > 0) {
                                strBrandName = strBrandName + ", " + arrListBrand!![i].label
                                strBrandIds = strBrandIds + ", " + arrListBrand!![i].id
                            } else {
                                strBrandName = arrListBrand!![i].label
                                strBrandIds = arrListBrand!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListBrand!!.size)
                }


                if (strBrandName.length > 0) {
                    findViewById<TextView>(R.id.txtBrand).text = strBrandName
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtBrand).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtBrand).text = ""
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtBrand).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            }

            // A result carrying "filter" = true hides simpleViewConfig. Without the extra, the
            // view keeps its current visibility.
            if (data!!.getBooleanExtra("filter", false)) {
                simpleViewConfig!!.visibility = View.GONE
            }

            val sortpost = sort_post

            // Reset is hidden only when every group is empty, availability is off and sort_post is
            // none of 0, 1 or 2. A sort position of 0 to 2 alone is enough to show it.
            if (strSizeName.length <= 0 && strColorName.length <= 0 && strCategoryName.length <= 0 && strPrice_range.length <= 0 && sortpost != 0 && sortpost != 1 && sortpost != 2 && !isExcludedChecked && strBrandName.length <= 0 && strDiscountName.length <= 0) {
                findViewById<TextView>(R.id.txtReset).isEnabled = false
                findViewById<TextView>(R.id.txtReset).visibility = View.GONE
                // While hidden, reset is also disabled and greyed, so it cannot be triggered.
                findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.tertiary_color))
            } else {
                findViewById<TextView>(R.id.txtReset).isEnabled = true
                findViewById<TextView>(R.id.txtReset).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.black))
            }




            // The list is refreshed only when a connection is reported. Offline, the summary rows
            // update but the products do not.
            if (cd!!.isConnectingToInternet) {
                val sortpost = sort_post


                // Marks the query as filtered when this result selected something or a sort
                // position of 0 to 2 is active.
                if (filterCount > 0 || sortpost == 0 || sortpost == 1 || sortpost == 2)
                    isFromFilter = true
                else
                    isFromFilter = false

                // A null or empty search word is sent as "", so the query runs without a search
                // term.
                if (strSearchedWord != null && strSearchedWord!!.isNotEmpty()) {
                    productListAlgolia(strSort_Order, strSearchedWord!!, false)
                } else
                    productListAlgolia(strSort_Order, "", false)
            }

        }

    }
}
