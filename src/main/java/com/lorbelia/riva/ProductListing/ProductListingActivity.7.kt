package com.lorbelia.riva.ProductListing

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Utilz
import org.json.JSONException

class ProductListingActivity : BaseActivity() {

    private var client: Client? = null
    private var homeModel: CollectionListItemModel? = null
    private var index: Index? = null
    private var pattern_index = 0
    private var strId: String = ""
    private var first_time_filter = true
    private var strPath: String = ""

    // Runs the Algolia search and turns the hits, pattern items and facets into the product list and filters.
    private fun  productListAlgolia(query: Query) {
        if (Utilz.isNetworkAvailable(this)) {
            // When pull-to-refresh already shows its spinner, the progress dialog is not shown on
            // top of it.
            if (!findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                showProgress()
            } else {
                dismissProgress()
            }
            var algoliaApiKey: String
            var algoliaAppKey: String
            // Per-language keys are used only when productionModeAlgolia is "1"; in any other mode
            // the dev keys apply whatever the language.
            if (AppController.getInstance().productionModeAlgolia == "1") {
                if (AppController.getInstance().languagePrefrence == "en") {
                    algoliaApiKey = AppController.getInstance().algoliaApiKeyEng
                    algoliaAppKey = AppController.getInstance().algoliaAppKeyEng
                } else {
                    algoliaApiKey = AppController.getInstance().algoliaApiKeyAr
                    algoliaAppKey = AppController.getInstance().algoliaAppKeyAr
                }
            } else {
                algoliaApiKey = AppController.getInstance().alogliaApiKeyDev
                algoliaAppKey = AppController.getInstance().alogliaAppKeyDev
            }
            // A new Client is created on every search, so key or language changes apply to the
            // next call.
            client = Client(algoliaAppKey, algoliaApiKey)
            var store_code:String=AppController.getInstance().storeCode
            // When strId is empty or "0", the store code follows the script of strPath, Arabic or
            // English. Otherwise the configured storeCode is used. The same rule is repeated for
            // pattern items and must stay in step with this one.
            if (strId.isEmpty() || strId == "0") {
                if (isTextContainsArabic(strPath)) {
                    store_code = AppController.getInstance().storeCodeAr
                } else {
                    store_code = AppController.getInstance().storeCodeEng
                }
            }
            // The index name is built from the store code. For example, store code "xx" gives
            // "magento_xx_products".
            index = client!!.getIndex("magento_"+store_code+"_products")
            index!!.searchAsync(query) { jsonObject, e ->
                var priceJsonObj: String = if (!AppController.getInstance().isLangArebic) {
                    "default"
                } else {
                    "default_original_formated"
                }
                // A null response or an error leads to the same no-result state as an empty hit
                // list.
                if (jsonObject != null && e == null) {
                    var currency: String = AppController.getInstance().englishCurrency
                    /* Handle response output in below*/
                    val arrProducts = ArrayList<ProductData.Data.Product>()

                    if (homeModel != null && homeModel!!.has_banner != null && homeModel!!.has_banner.equals("1")) {
                        // A placeholder row for the banner, added only when has_banner is "1". It
                        // always occupies position 0, ahead of all hits and pattern items.
                        var productBanner = ProductData.Data.Product("", "", "RIVA", "", "", "Yes", "", false, "No", null, 0, "0", ArrayList(), false, "no", "", "0px", "0px","")
                        arrProducts.add(productBanner)
                        if (homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {
                            var sizePatterns = homeModel?.pattern?.size ?: 0
                            if (sizePatterns > 0) {
                                for (j in 0 until sizePatterns) {
                                    if(homeModel?.pattern?.get(j) != null){
                                        // Adds 1 to every pattern_number because the banner row
                                        // now sits at position 0 ahead of the hits. The change is
                                        // made in place on homeModel's patterns, so each call with
                                        // a banner adds 1 again.
                                        homeModel?.pattern?.get(j)?.pattern_number = homeModel?.pattern?.get(j)?.pattern_number?.plus(1)
                                    }
                                }
                            }
                        }
                    }

                    val arrReponseProduct = jsonObject.getJSONArray("hits")
                    // With no hits, the method returns before handleResponse, so the list is not
                    // replaced. The no-result state is shown instead.
                    if (arrReponseProduct.length() == 0) {
                        dismissProgress()
                        findViewById<LinearLayout>(R.id.lnrSkeleton).animate()
                            .alpha(0f)
                            .setDuration(1000)
                            .setListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(p0: Animator?) {

                                }

                                override fun onAnimationEnd(p0: Animator?) {
                                    // The skeleton is removed from layout only after its
                                    // one-second fade has finished.
                                    findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                                }

                                override fun onAnimationCancel(p0: Animator?) {

                                }

                                override fun onAnimationStart(p0: Animator?) {

                                }
                            })
                        // INVISIBLE keeps the categories bar's space in the layout, unlike the
                        // GONE views below.
                        findViewById<RelativeLayout>(R.id.relCategories).visibility=View.INVISIBLE
                        findViewById<TextView>(R.id.txtResultsFound).text = "0 "+resources.getString(R.string.result_found)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
                        findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
                        findViewById<TextView>(R.id.txtResults).visibility = View.GONE
                        return@searchAsync
                    }

                    if (jsonObject.has("nbHits") && jsonObject.getInt("nbHits") > 0) {
                        val txtResult = jsonObject.getInt("nbHits").toString() + " " + resources.getString(R.string.items_initcap)
                        findViewById<TextView>(R.id.txtSubTitle).text = txtResult
                        findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtSubTitle).isAllCaps = false
                    } else {
                        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                    }
                    var countPattern = 0
                    for (k in 0 until arrReponseProduct.length()) {
                        if (homeModel != null && homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {
                            val sizePatterns = homeModel?.pattern?.size ?: 0
                            if (sizePatterns > 0) {

                                for (i in 0 until sizePatterns) {
                                    val pattern = homeModel?.pattern?.get(i)
                                    if (pattern != null) {
                                        val patternNumber = pattern.pattern_number
                                        // A pattern is inserted just before hit k when its
                                        // pattern_number equals k. For example, pattern_number 2
                                        // goes before the third hit. Patterns whose number is not
                                        // below the hit count are never inserted, and several
                                        // patterns with the same number are inserted in list
                                        // order.
                                        if (patternNumber == k) {
                                            countPattern += 1
                                            val arrObjectID = ArrayList<String>()
                                            val media_link: String= if(pattern.media_type.equals("V")) {
                                                AppController.getInstance().getProxy(this@ProductListingActivity)
                                                pattern.media_file.toString()
                                            } else {
                                                ""
                                            }

                                            /* If any pattern items to be inserted */
                                            var store_code:String=AppController.getInstance().storeCode
                                            if (strId.isEmpty() || strId == "0") {
                                                if (isTextContainsArabic(strPath)) {
                                                    store_code = AppController.getInstance().storeCodeAr
                                                } else {
                                                    store_code = AppController.getInstance().storeCodeEng
                                                }
                                            }
                                            val indexQuery = client!!.getIndex("magento_"+store_code+"_products")
                                            val arrNewObject = ArrayList<ProductData.Data.NewObject>()
                                            // A grid lookup for the pattern's product is made only
                                            // when show_container_grid is 1.
                                            if(pattern!=null&&pattern.show_container_grid!=null&&pattern.show_container_grid==1){
                                                // The lookup runs asynchronously, so arrNewObject
                                                // can still be empty when the product below is built
                                                // and added; it is only filled when Algolia answers,
                                                // and a failed lookup leaves it empty.
                                                indexQuery.getObjectAsync(pattern.product_id.toString()) { jsonObj, algoliaException ->
                                                    if (jsonObj != null && algoliaException == null) {
                                                        /* Handle response output in below*/
                                                        var newObject = ProductData.Data.NewObject(jsonObj.get("is_new").toString(), jsonObj.get("new_product_image_url").toString(), jsonObj.get("new_product_image_width").toString(), jsonObj.get("new_product_image_height").toString())
                                                        arrNewObject.add(newObject)
                                                    }
                                                }
                                            }
                                            val product = ProductData.Data.Product(
                                                pattern.product_id.toString(),
                                                "",
                                                pattern.name.toString(),
                                                pattern.price.toString(),
                                                pattern.price.toString(),
                                                "Yes",
                                                pattern.image.toString(),
                                                true,
                                                pattern.height.toString(),
                                                arrNewObject,
                                                pattern.show_container_grid,
                                                pattern.container_width,
                                                arrObjectID, false,
                                                "No", "", "0px", "0px","", emptyList(),pattern.media_type,media_link)
                                            arrProducts.add(product)
                                        }
                                    }
                                }
                            }
                        }
                        val arrObjectID = ArrayList<String>()
                        val arrProductJSON = arrReponseProduct.getJSONObject(k)
                        // Price rule: if the formatted price contains the currency code, that code
                        // is removed; otherwise a "$" sign is removed. Failing both, priceJsonObj
                        // is used if present, else "default". For example, with currency "USD",
                        // "USD 10.00" becomes " 10.00", and the leading space is kept.
                        var prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated")

                        if (prodPrice.contains(currency)) {
                            prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated", "000")
                            prodPrice = prodPrice.replace(currency, "", false)
                        } else if (arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated").contains("\$")) {
                            prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated", "000")
                            prodPrice = prodPrice.replace("\$", "", false)
                        } else if (arrProductJSON.getJSONObject("price").getJSONObject(currency).has(priceJsonObj)) {
                            prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).getString(priceJsonObj)
                        } else {
                            prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).getString("default")
                        }

                        /* Fetch multiple colors from json array string */
                        val container_colors = ArrayList<String>()
                        // If "color" is not an array or an entry is not a string, the
                        // JSONException stops the loop. Colors already added are kept and the
                        // product is still built.
                        try {
                            if (arrProductJSON.has("color")) {
                                for (i in 0 until arrProductJSON.getJSONArray("color").length()) {
                                    // Builds a color URL slug. For example, "Light Blue/Navy"
                                    // becomes "light-blue-navy": slashes and spaces turn into
                                    // hyphens and the text is lowercased.
                                    container_colors.add(resources.getString(R.string.color_url, arrProductJSON.getJSONArray("color").getString(i).replace("/", "-", false).replace(" ", "-", false).toLowerCase()))
                                }
                            }
                        } catch (e: JSONException) {
                        }


                        val product = ProductData.Data.Product(
                            arrProductJSON.getString("objectID"),
                            "",
                            arrProductJSON.getString("name"),
                            prodPrice.toString(),
                            arrProductJSON.getJSONObject("price").getJSONObject(currency).getString("default"),
                            arrProductJSON.optString("in_stock","1"),
                            "http:" + arrProductJSON.getString("image_url"),
                            false, "0",
                            null, 0, "0", arrObjectID, false, arrProductJSON.optString("show_sale_badge", "no"), arrProductJSON.optString("sale_img", "no"), arrProductJSON.optString("sale_img_h", "0px")
                            , arrProductJSON.optString("sale_img_w", "0px"), arrProductJSON.optString("brand",""),
                            container_colors
                        )
                        arrProducts.add(product)
                    } /* End of products loop */

                    // Counts every row except pattern items, so the banner row is included. For
                    // example, a banner, 20 hits and 3 pattern items give 24 rows and
                    // pattern_index 21.
                    pattern_index = arrProducts.size - countPattern

                    // getInt throws JSONException if nbPages or nbHits is missing from the
                    // response.
                    val nbPages = jsonObject.getInt("nbPages")
                    val nbHits = jsonObject.getInt("nbHits")
                    val pageInfo = ProductData.Data.PageInfo(nbPages, nbHits)
                    val arrPageInfo = ArrayList<ProductData.Data.PageInfo>()
                    arrPageInfo.add(pageInfo)

                    val arrFilterData = ArrayList<ProductData.Data.FilterData>()

                    // Facets are turned into filters only while first_time_filter is true.
                    // Otherwise arrFilterData stays empty when it is passed to handleResponse.
                    if (first_time_filter) {

                        /* Size Filter */
                        var arrMainSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        var arrSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                        if (jsonObject.getJSONObject("facets").has("size")) {
                            val sizeObj = jsonObject.getJSONObject("facets").getJSONObject("size")
                            // count is raised before use, so the first attribute gets 2, the
                            // second 3, and so on.
                            var count = 1
                            val itr1 = sizeObj.keys()
                            while (itr1.hasNext()) {
                                val key = itr1.next()
                                // In Algolia facets each key is a facet value and its value is the
                                // hit count, so jObj holds the count as a string and key holds the
                                // value.
                                val jObj = sizeObj.optString(key)
                                count += 1
                                val arrSizeData =
                                    ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainSize)
                                arrSize.add(arrSizeData)
                            }
                        }

                        // Sizes and colors go through getAlphabeticalList. Brands and discounts
                        // keep the order the facet keys are iterated in.
                        val sortedArrSize = getAlphabeticalList(arrSize)
                        val arrfilterSize = ProductData.Data.FilterData("sizes", resources.getString(R.string.size), sortedArrSize)

                        arrFilterData.add(arrfilterSize)


                        /* Color Filter */
                        var arrMainColor =
                            ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        var arrColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                        if (jsonObject.getJSONObject("facets").has("color_swatch")) {
                            val colorObj = jsonObject.getJSONObject("facets").getJSONObject("color_swatch")
                            var count = 1
                            val itr1 = colorObj.keys()
                            while (itr1.hasNext()) {
                                val key = itr1.next()
                                val jObj = colorObj.optString(key)
                                count += 1
                                val arrColorData =
                                    ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainColor)
                                arrColor.add(arrColorData)
                            }
                        }

                        val sortedArrColor = getAlphabeticalList(arrColor)
                        val arrfilterColor = ProductData.Data.FilterData("colors", resources.getString(R.string.color), sortedArrColor)

                        arrFilterData.add(arrfilterColor)

                        /* Brand Filter */
                        var arrMainBrand =
                            ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        var arrBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        if (jsonObject.getJSONObject("facets").has("brand")) {
                            val brandObj = jsonObject.getJSONObject("facets").getJSONObject("brand")
                            var count = 1
                            val itr1 = brandObj.keys()

                            while (itr1.hasNext()) {
                                val key = itr1.next()
                                val jObj = brandObj.optString(key)
                                count += 1
                                val arrBrandData =
                                    ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainBrand)
                                arrBrand.add(arrBrandData)
                            }
                            // Only the brand and discount sections are shown or hidden by whether
                            // their facet is present. The size and color sections are always
                            // added, even when they are empty.
                            findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.GONE
                        }

                        val arrfilterbrand = ProductData.Data.FilterData("brands", resources.getString(R.string.filter_brand), arrBrand)

                        arrFilterData.add(arrfilterbrand)


                        /* Discount Filter */
                        var arrMainDiscount =
                            ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        var arrDiscount = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                        if (jsonObject.getJSONObject("facets").has("discount_percentage")) {
                            val discountObj=  jsonObject.getJSONObject("facets").getJSONObject("discount_percentage")
                            var count = 1
                            val itr1 = discountObj.keys()

                            while (itr1.hasNext()) {
                                val key = itr1.next()
                                val jObj = discountObj.optString(key)
                                count += 1
                                val arrDiscountData =
                                    ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainDiscount)
                                arrDiscount.add(arrDiscountData)
                            }
                            findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.GONE
                        }
                        val arrfilterDiscount = ProductData.Data.FilterData("discounts", resources.getString(R.string.filter_discount), arrDiscount)
                        arrFilterData.add(arrfilterDiscount)

                    } /* End of filter attributes */

                    // maxPrice stays 0.0 unless facets_stats has a key such as "price.USD.default"
                    // for the current currency.
                    var maxPrice = 0.0
                    if (jsonObject.has("facets_stats")) {
                        if (jsonObject.getJSONObject("facets_stats").has("price." + currency + ".default")) {
                            maxPrice = jsonObject.getJSONObject("facets_stats").getJSONObject("price." + currency + ".default").getDouble("max")
                        }
                    }

                    val data = ProductData.Data(arrProducts, arrPageInfo, arrFilterData, maxPrice)
                    // Search results are wrapped in a success ProductData with status 200, so
                    // handleResponse can treat them like any other successful response.
                    handleResponse(ProductData("true", 200, "", data))
                } else {
                    dismissProgress()
                    findViewById<LinearLayout>(R.id.lnrSkeleton).animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(p0: Animator?) {

                            }

                            override fun onAnimationEnd(p0: Animator?) {
                                findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                            }

                            override fun onAnimationCancel(p0: Animator?) {

                            }

                            override fun onAnimationStart(p0: Animator?) {

                            }
                        })
                    findViewById<TextView>(R.id.txtResultsFound).text = "0 "+resources.getString(R.string.result_found)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
                    findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
                    findViewById<TextView>(R.id.txtResults).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relCategories).visibility=View.INVISIBLE
                }
            }
        } else {
            // When offline, no search is made. Swipe is re-enabled so the user can pull again to
            // retry.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
            dismissProgress()
            Utilz.displayMessage(this, resources.getString(R.string.error_message_network_available))
        }
    }

}
