package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale
import java.util.TreeMap

class ProductListFragment : Fragment() {

    private var header: String? = null
    private var numberOfResult: String? = null

    var lnrSkeleton: LinearLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var relNoResult: LinearLayout? = null
    private var relData: RelativeLayout? = null
    private var relFooter: RelativeLayout? = null
    private var txtResults: TextView? = null
    private var imgGridView: ImageView? = null
    private var imgListView: ImageView? = null
    private var relCategories: RelativeLayout? = null
    private var mActivity: HomeActivity? = null

    private var homeModel:CollectionListItemModel? = null

    private var mapPattern: TreeMap<Int, ArrayList<ProductData.Data.Product>>? = null
    private var pattern_index: Int = 0
    private var arrUsedPattern: ArrayList<Int> = ArrayList()
    private var lastItemCount:Int = 0
    private var arrayListProducts: ArrayList<ProductData.Data.Product>? = null

    private var first_time_filter = false

    /**
     * Each key of associateObject maps to one product, and the list follows keys() order. A child
     * missing any of the five fields throws JSONException.
     */
    @Throws(JSONException::class)
    private fun getAssociateProducts(associateObject: JSONObject): ArrayList<AssociateProductModel>{
        val associateProductModelList = ArrayList<AssociateProductModel>()

        for (i in associateObject.keys()){
            val associateObject = associateObject.getJSONObject(i)

            val associateProductModel  = AssociateProductModel(
                    associateObject.getString("color"),
                    associateObject.getString("color_id"),
                    associateObject.getString("entity_id"),
                    associateObject.getString("image"),
                    associateObject.getString("sku")
            )

            associateProductModelList.add(associateProductModel)
        }
        return  associateProductModelList
    }

    /**
     * jsonObject and algoliaException are treated as exclusive. Data is used only when the object
     * is non-null and there is no exception.
     */
    private fun onProductListAlgoliaResponse(jsonObject: JSONObject?, algoliaException: AlgoliaException?) {
        val currentLan = AppController.getInstance().isLangArebic
        // In Arabic the formatted string is read when the currency code and "$" are both absent;
        // otherwise it is the plain "default" value.
        val SORTING_KEY = if (!currentLan) "default" else "default_original_formated"

        // A null response is logged as "null", because toString on a nullable receiver does not
        // throw.
        AppController.getInstance().printResponse("Product Listing ::" + jsonObject.toString())
        if (jsonObject != null && algoliaException == null) {

            val currency = AppController.getInstance().englishCurrency
            this@ProductListFragment.arrayListProducts =
                    java.util.ArrayList()
            // When has_banner is "1", a placeholder row sits at position 0 ahead of the hits.
            // Pattern keys therefore count it as a list position.
            if (this.homeModel != null && this.homeModel!!.has_banner != null)
                if (this.homeModel!!.has_banner.equals("1")) {
                    val product = ProductData.Data.Product(
                            "",
                            "",
                            "RIVA",
                            "",
                            "",
                            "Yes",
                            "",
                            false,
                            "No",
                            null,
                            0,
                            "0",
                            java.util.ArrayList(),
                            false,
                            "no",
                            "",
                            "0px",
                            "0px",
                            ""
                    )
                    this@ProductListFragment.arrayListProducts?.add(product)
                }

            val jsonArray = jsonObject.getJSONArray("hits")

            // With no hits, the banner placeholder built above is dropped, because handleResponse
            // is never called.
            if (jsonArray.length() == 0) {
                this.dismissProgress()

                // lnrSkeleton must be set before an empty response arrives. Unlike the error
                // branch, this one does not null-check it.
                this.lnrSkeleton!!
                        .animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(ProductListAlgoliaEmptyListener(this@ProductListFragment))
                // INVISIBLE rather than GONE keeps the categories bar's space in the layout.
                this.relCategories?.setVisibility(View.INVISIBLE)

                this.numberOfResult = "0 " + activity?.resources?.getString(R.string.items_initcap)

                if (activity != null) {
                    // mActivity must be set whenever the fragment has an activity, or this throws.
                    this.mActivity!!.displayHeaderInHome(
                            this.header,
                            this.numberOfResult,
                            this.parentFragment
                    )
                }
                // Pull-to-refresh is re-enabled so the user can retry from the empty state.
                this.swipeRefreshLayout?.setEnabled(true)

                this.relNoResult?.setVisibility(View.VISIBLE)
                this.relData?.setVisibility(View.GONE)
                this.relFooter?.setVisibility(View.GONE)
                this.imgGridView?.setVisibility(View.GONE)
                this.imgListView?.setVisibility(View.GONE)
                this.txtResults?.setVisibility(View.GONE)

            } else {

                // The count is replaced only when nbHits is positive and the fragment is attached.
                // Otherwise the earlier text stays.
                if (jsonObject.has("nbHits") && jsonObject.getInt("nbHits") > 0 && activity != null) {
                    this.numberOfResult =
                            jsonObject.getInt("nbHits").toString() + " " + activity?.getString(
                                    R.string.items_initcap
                            )
                }

                if (activity != null) {
                    this.mActivity!!.displayHeaderInHome(
                            this.header,
                            this.numberOfResult,
                            this.parentFragment
                    )
                }

                val jsonArraylength = jsonArray.length()

                if (jsonArraylength > 0) {
                    var i = 0

                    do {
                        val arrayImages = java.util.ArrayList<String>()
                        val jsonObject2 = jsonArray.getJSONObject(i)
                        var price: String? = ""
                        // The price is the formatted string with its currency code removed when
                        // that code appears. For a code C, "C 5.000" becomes " 5.000" with the
                        // space kept. Otherwise a "$" is stripped, and failing both the raw
                        // SORTING_KEY or "default" value is used.
                        val f = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                .optString("default_original_formated")
                        if (f.contains(currency)) {
                            price = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                    .optString("default_original_formated","000").replace(currency, "")

                        } else {
                            val str = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                    .optString("default_original_formated")
                            if (str.contains("$")) {
                                price = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                        .optString("default_original_formated","000").replace("$", "")

                            } else {
                                // getString throws JSONException when neither key exists. The same
                                // applies to a missing price or currency object. Nothing here
                                // catches it, so one bad hit ends the whole response.
                                price = if (jsonObject2.getJSONObject("price").getJSONObject(currency)
                                                .has(SORTING_KEY)
                                )
                                    jsonObject2.getJSONObject("price").getJSONObject(currency)
                                            .getString(SORTING_KEY)
                                else
                                    jsonObject2.getJSONObject("price").getJSONObject(currency)
                                            .getString("default")
                            }
                        }
                        // Despite its name, this list holds colour URLs built from
                        // R.string.color_url, not prices.
                        val specialPrice = java.util.ArrayList<String>()
                        try {
                            if (jsonObject2.has("color")) {
                                val jsonArraylengthcolorvalue =
                                        jsonObject2.getJSONArray("color").length()
                                if (jsonArraylengthcolorvalue > 0) {
                                    var j = 0
                                    do {
                                        // The colour is turned into a slug, so "Navy Blue/White"
                                        // becomes "navy-blue-white".
                                        val colorName =
                                                jsonObject2.getJSONArray("color").getString(j)
                                                        .replace("/", "-").replace(" ", "-")
                                                        .lowercase(Locale.getDefault())
                                        // URLs are added only while the fragment is attached,
                                        // because the format comes from activity resources.
                                        if (isAdded && activity != null)
                                            activity?.resources?.getString(
                                                    R.string.color_url,
                                                    colorName
                                            )?.let { specialPrice.add(it) }
                                        ++j
                                    } while (j < jsonArraylengthcolorvalue)
                                }
                            }
                        } catch (e: JSONException) {

                        }
                        val objectId = jsonObject2.getString("objectID")
                        val arrayCustomOption = java.util.ArrayList<String>()
                        val id = jsonObject2.getString("objectID")
                        val productName = jsonObject2.getString("name")
                        val originalPrice =
                                jsonObject2.getJSONObject("price").getJSONObject(currency)
                                        .getString("default")
                        // A hit with no in_stock field is treated as in stock ("1").
                        val stockAvailability = jsonObject2.optString("in_stock", "1")
                        // image_url is prefixed with "http:", so it is expected to be
                        // scheme-relative, as in "//host/path".
                        val imageNew = "http:" + jsonObject2.getString("image_url")
                        val isWishlistedNew = false
                        val wishlistCount = "0"

                        val show_sale_badge = jsonObject2.optString("show_sale_badge", "no")

                        val sale_img = jsonObject2.optString("sale_img", "no")
                        val sale_img_h = jsonObject2.optString("sale_img_h", "0px")
                        val sale_img_w = jsonObject2.optString("sale_img_w", "0px")


                        val strBrand = jsonObject2.optString("brand", "")

                        val product1 = ProductData.Data.Product(
                                id,
                                "",
                                productName,
                                price,
                                originalPrice,
                                stockAvailability,
                                imageNew,
                                isWishlistedNew,
                                "0",
                                null,
                                0,
                                wishlistCount,
                                arrayImages,
                                false,
                                show_sale_badge,
                                sale_img,
                                sale_img_h,
                                sale_img_w,
                                strBrand,
                                specialPrice
                        )

                        this@ProductListFragment.arrayListProducts?.add(product1)
                    } while (++i < jsonArraylength)
                }

                // Insert the pattern items at their positions, shifted by the ones already inserted
                try {
                    if (this.homeModel != null && this.homeModel!!.has_pattern != null)
                        if (this.homeModel?.has_pattern == 1) {
                            // mapPattern is a TreeMap, so keys come in ascending order. Each
                            // insert pushes later rows down by one, so every key is offset by the
                            // count already placed. For example, keys 3 and 7 land at positions 3
                            // and 8.
                            for ((key, value1) in this.mapPattern!!) {
                                // A key is used only if its shifted position is inside the current
                                // list. Later keys are skipped on a short page, and an insert
                                // exactly at the end is never made.
                                if (key + this.arrUsedPattern.size < this.arrayListProducts?.size ?: 0) {
                                    val value = value1
                                    // A single pattern product is inserted as it is. Lists of any
                                    // size other than one or two are skipped.
                                    if (value.size == 1) {
                                        this@ProductListFragment.arrayListProducts?.add(
                                                key + this.arrUsedPattern.size,
                                                value[0]
                                        )
                                        this.arrUsedPattern.add(key)
                                    }
                                    if (value.size == 2) {
                                        val listProductData =
                                                java.util.ArrayList<ProductData.Data.Product>()
                                        listProductData.addAll(value)
                                        // Two pattern products are wrapped in one container row
                                        // that carries both in listProductData, plus the first
                                        // one's custom_options as text.
                                        val product = ProductData.Data.Product(
                                                "0",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "Yes",
                                                true,
                                                "" + value[0].custom_options,
                                                null,
                                                0,
                                                "0",
                                                java.util.ArrayList(),
                                                false,
                                                "No",
                                                "",
                                                "0px",
                                                "0px",
                                                "",
                                                null,
                                                "",
                                                "",
                                                null,
                                                null,
                                                true,
                                                listProductData
                                        )

                                        this@ProductListFragment.arrayListProducts?.add(
                                                key + this.arrUsedPattern.size,
                                                product
                                        )
                                        this.arrUsedPattern.add(key)
                                    }
                                }
                            }
                        }
                } catch (e: Exception) {
                }

                // Both counters record the final size, including the banner row and inserted
                // pattern rows, not just the hits.
                this.lastItemCount = this.arrayListProducts?.size ?: 0
                this.pattern_index = this.arrayListProducts?.size ?: 0
                // nbPages and nbHits must be present, because getInt throws when either is
                // missing.
                val nbPages = jsonObject.getInt("nbPages")
                val totalFound = jsonObject.getInt("nbHits")
                val pageInfoX =
                        ProductData.Data.PageInfo(
                                nbPages,
                                totalFound
                        )
                val arrPageInfo = java.util.ArrayList<ProductData.Data.PageInfo>()
                arrPageInfo.add(pageInfoX)

                val arrFilterData = ArrayList<ProductData.Data.FilterData>()

                // Facets are turned into filters only when first_time_filter is set. Otherwise an
                // empty filter list is passed on.
                if (first_time_filter) {
                    val arrColorFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrSizeFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    // With first_time_filter set, a response without "facets" throws here.
                    if (jsonObject.getJSONObject("facets").has("size")) {
                        val sizeObj = jsonObject.getJSONObject("facets").getJSONObject("size")
                        // The counter starts at 1 and is bumped before use, so the first attribute
                        // gets 2, the next 3, and so on.
                        var sizeCount = 1

                        for (key2 in sizeObj.keys()) {
                            sizeCount++
                            val sizesCount = sizeObj.optString(key2)

                            // Each attribute takes the facet count string as its first value and
                            // the facet name as its second.
                            arrSizeFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    sizesCount,
                                    key2,
                                    false,
                                    false,
                                    sizeCount,
                                    "",
                                    "",
                                    arrColorFilter
                                )
                            )
                        }
                    }
                    var filterSize: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.size) != null
                    ) {
                        // Sizes and colours are sorted alphabetically, while brands and discounts
                        // keep keys() order.
                        filterSize = ProductData.Data.FilterData(

                            id = "sizes",
                            title = activity!!.resources.getString(R.string.size),
                            values = getAlphabeticalList(arrSizeFilter)
                        )
                    }
                    // A filter is added only when its title could be read from resources. Order is
                    // sizes, colours, brands, discounts.
                    if (filterSize != null) {
                        arrFilterData.add(filterSize)
                    }


                    val arrBrandFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrColorPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    if (jsonObject.getJSONObject("facets").has("color_swatch")) {
                        val colorObj =
                            jsonObject.getJSONObject("facets").getJSONObject("color_swatch")
                        var colorCount = 1

                        for (key2 in colorObj.keys()) {
                            colorCount++
                            val colorCountVal = colorObj.optString(key2)

                            arrColorPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    colorCountVal,
                                    key2,
                                    false,
                                    false,
                                    colorCount,
                                    "",
                                    "",
                                    arrBrandFilter
                                )
                            )
                        }
                    }

                    var filterColors: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.color) != null
                    ) {
                        filterColors = ProductData.Data.FilterData(
                            id = "colors",
                            title = activity!!.resources.getString(R.string.color),
                            values = getAlphabeticalList(arrColorPlateFilter)
                        )
                    }
                    if (filterColors != null) {
                        arrFilterData.add(filterColors)
                    }

                    val arrBrandSubFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrBrandPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    if (jsonObject.getJSONObject("facets").has("brand")) {
                        val brandObj = jsonObject.getJSONObject("facets").getJSONObject("brand")
                        var brandCount = 1

                        for (key2 in brandObj.keys()) {
                            brandCount++
                            val brandCountVal = brandObj.optString(key2)

                            arrBrandPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    brandCountVal,
                                    key2,
                                    false,
                                    false,
                                    brandCount,
                                    "",
                                    "",
                                    arrBrandSubFilter
                                )
                            )
                        }
                    }

                    var filterBrands: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.filter_brand) != null
                    ) {
                        filterBrands = ProductData.Data.FilterData(
                            id = "brands",
                            title = activity!!.resources.getString(R.string.filter_brand),
                            values = arrBrandPlateFilter
                        )
                    }
                    if (filterBrands != null) {
                        arrFilterData.add(filterBrands)
                    }

                    val arrDiscountFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrDiscountPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    if (jsonObject.getJSONObject("facets").has("discount_percentage")) {
                        val discountObj =
                            jsonObject.getJSONObject("facets")
                                .getJSONObject("discount_percentage")
                        var discountCount = 1

                        for (key2 in discountObj.keys()) {
                            discountCount++
                            val discountCountVal = discountObj.optString(key2)

                            arrDiscountPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    discountCountVal,
                                    key2,
                                    false,
                                    false,
                                    discountCount,
                                    "",
                                    "",
                                    arrDiscountFilter
                                )
                            )
                        }
                    }

                    var filterDiscount: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.filter_discount) != null
                    ) {
                        filterDiscount = ProductData.Data.FilterData(
                            id = "discounts",
                            title = activity!!.resources.getString(R.string.filter_discount),
                            values = arrDiscountPlateFilter
                        )
                    }
                    if (filterDiscount != null) {
                        arrFilterData.add(filterDiscount)
                    }

                }

                // This holds the "max" price stat for the current currency, or 0.0 when
                // facets_stats lacks it.
                var minSorterValue = 0.0
                if (jsonObject.has("facets_stats") && jsonObject.getJSONObject("facets_stats").has(
                        "price.${currency}.default"
                    )
                ) {
                    minSorterValue =
                        jsonObject.getJSONObject("facets_stats")
                            .getJSONObject("price.${currency}.default")
                            .getDouble("max")
                }

                // arrayListProducts is non-null here because it is assigned at the start of this
                // branch.
                val data =
                    ProductData.Data(
                        this@ProductListFragment.arrayListProducts!!,
                        arrPageInfo, arrFilterData,
                        minSorterValue
                    )

                // The search result is wrapped as a successful 200 response, so handleResponse
                // treats it like any other product payload.
                val productmodel = ProductData("true", 200, "", data)

                this.handleResponse(productmodel)

            }

        } else {
            // This branch runs on a null response or any Algolia error and shows the same
            // no-result state as an empty search.
            this.dismissProgress()

            this.swipeRefreshLayout?.setEnabled(true)
            // The skeleton fades only when it is still showing, so a repeat error does not restart
            // the animation.
            if (lnrSkeleton != null && lnrSkeleton!!.getVisibility() == View.VISIBLE) {
                this.lnrSkeleton!!
                        .animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(ProductListAlgoliaHideListener(this@ProductListFragment))
            }
            this.numberOfResult =
                    "0 " + activity?.resources?.getString(R.string.items_initcap)

            if (activity != null) {
                this.mActivity!!.displayHeaderInHome(
                        this.header,
                        this.numberOfResult,
                        this.parentFragment
                )
            }

            this.relNoResult?.setVisibility(View.VISIBLE)
            this.relData?.setVisibility(View.GONE)
            this.relFooter?.setVisibility(View.GONE)
            this.imgGridView?.setVisibility(View.GONE)
            this.imgListView?.setVisibility(View.GONE)
            this.txtResults?.setVisibility(View.GONE)
            this.relCategories?.setVisibility(View.INVISIBLE)
        }

    }

    /**
     * The two values are stored in the arguments bundle under "param1" and "param2".
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProductListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProductListFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
