package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import org.json.JSONArray

class ProductListFragment : Fragment() {
    private var mActivity: HomeActivity? = null
    private var arrListfeatureData: ArrayList<ProductData.Data.Product>? = null
    internal var currentPage = 0
    internal var isLastPage = false
    private lateinit var strPath: String
    private lateinit var strId: String
    private lateinit var strFilteLevel: String
    private var header: String? = null
    private var loadingView: LoadingView? = null

    //Algolia
    private var client: Client? = null
    private var index: Index? = null
    private var query: Query? = null
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListAllCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var minPrice: Double = 0.0
    private var maxPrice: Double = 0.0
    private var isSaleChecked: Boolean = false
    private var isExcludedChecked: Boolean = false
    private lateinit var strRuleContext: String
    private var isFromRefresh: Boolean = false
    private var isFromFilter: Boolean = false
    private var is_from_search: Boolean = false
    private var arrUsedPattern: ArrayList<Int>? = null


    /**
     * Runs one Algolia request for this listing. A non-empty strQuery makes it a text search;
     * otherwise it browses by category. The sort type picks the index. Selected filters, the price
     * range and the stock and sale flags are added, and paging restarts. On reply, the four filter
     * lists are rebuilt and passed to getFeatureProductList.
     */
    private fun productListAlgolia(strFilterType: String, strQuery: String?, show_progress: Boolean) {
        is_from_search = false
        strRuleContext = ""
        // arrUsedPattern must be non-null before this runs. It is emptied on every new query.
        arrUsedPattern!!.clear()
        if (!isAdded && activity == null) return

        // Only a non-empty string selects the search indexes. A null or empty query goes to
        // category browsing.
        if (strQuery != null && strQuery.isNotEmpty()) {
            val storeCode = AppController.getInstance().storeCode
            header = activity?.resources?.getString(R.string.search).toString()
            // Index names are built from the store code and sort. For example, store code S with
            // "asc" gives "magento_S_products_price_default_asc".
            when (strFilterType) {
                "asc" -> index = client!!.getIndex("magento_" + storeCode + "_products_price_default_asc")
                "desc" -> index = client!!.getIndex("magento_" + storeCode + "_products_price_default_desc")
                "created_at" -> index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
                else -> index = client!!.getIndex("magento_" + storeCode + "_products")
            }
            is_from_search = true
        } else {

            // For level2 and level3, strId first holds the category_id of the last entry in
            // arrLisFilterCat, or "0" if the list is empty. The tree walk below then uses it as
            // the match target.
            if (strFilteLevel == "categories.level2" || strFilteLevel == "categories.level3") {
                strId = if (arrLisFilterCat!!.size > 0) arrLisFilterCat!![arrLisFilterCat!!.size - 1].category_id else "0"
                var mainCatId = ""
                var subCatId = ""

                if (strFilteLevel == "categories.level2") {
                    if (arrListAllCategory!!.size > 0) {
                        // Walks top, then subcat j, then subcat k. mainCatId follows the
                        // second-level node and subCatId the third-level id. break@loop ends the
                        // whole walk at the first k whose category_id equals strId, so both values
                        // belong to that match. With no match, they keep whatever the last visited
                        // nodes set.
                        loop@ for (i in arrListAllCategory!!.indices) {

                            if (arrListAllCategory!![i].arrSubcat.size > 0) {
                                for (j in arrListAllCategory!![i].arrSubcat.indices) {
                                    mainCatId = arrListAllCategory!![i].arrSubcat[j].category_id
                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat.size > 0) {
                                        loop2@ for (k in arrListAllCategory!![i].arrSubcat[j].arrSubcat.indices) {
                                            subCatId = arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].id
                                            if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].category_id == strId) {
                                                break@loop
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (arrListAllCategory!!.size > 0) {
                        // Same walk one level deeper: the match is tested at l, while mainCatId is
                        // still taken from the second level.
                        loop@ for (i in arrListAllCategory!!.indices) {
                            if (arrListAllCategory!![i].arrSubcat.size > 0) {
                                for (j in arrListAllCategory!![i].arrSubcat.indices) {
                                    mainCatId = arrListAllCategory!![i].arrSubcat[j].category_id
                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat.size > 0) {
                                        for (k in arrListAllCategory!![i].arrSubcat[j].arrSubcat.indices) {
                                            if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat.size > 0) {
                                                loop2@ for (l in arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat.indices) {
                                                    subCatId = arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat[l].id
                                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat[l].category_id == strId) {
                                                        break@loop
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // The per-category index below then uses this second-level category_id, not the
                // leaf id. If the walk visited nothing, this is "", and the check below treats
                // that like "0".
                strId = mainCatId
                // Rule context is the category path without level prefixes, joined by "_" and "-"
                strRuleContext = subCatId
                // Prefixes are removed wherever they occur. For example, "categories.level2:Women
                // /// Dresses & Skirts" becomes "Women /// Dresses & Skirts". It then becomes
                // "Women_Dresses & Skirts", and finally "Women_Dresses---Skirts". "&" is replaced
                // before spaces, so the spaces around it also turn into dashes.
                strRuleContext = strRuleContext.replace("categories.level0:", "")
                strRuleContext = strRuleContext.replace("categories.level1:", "")
                strRuleContext = strRuleContext.replace("categories.level2:", "")
                strRuleContext = strRuleContext.replace("categories.level3:", "")
                strRuleContext = strRuleContext.replace(" /// ", "_", true)
                strRuleContext = strRuleContext.replace("&", "-")
                strRuleContext = strRuleContext.replace(" ", "-")

            } else if (strFilterType == "asc" || strFilterType == "desc" || strFilterType == "created_at") {

            } else {
                // Any other filter type keeps the leaf category_id from the last filter entry.
                strId = if (arrLisFilterCat!!.size > 0) arrLisFilterCat!![arrLisFilterCat!!.size - 1].category_id else "0"
            }

            var strStoreCode = AppController.getInstance().storeCode
            // Without a category id, the store code comes from the script of strPath. Arabic text
            // selects storeCodeAr; anything else selects storeCodeEng. The current store code is
            // not used.
            if (strId.isEmpty() || strId == "0") {
                strStoreCode = if (isTextContainsArabic(strPath))
                    AppController.getInstance().storeCodeAr
                else
                    AppController.getInstance().storeCodeEng
            }

            // The three sort indexes ignore strId. The default sort uses the per-category position
            // index, or the general product index when strId is "0".
            index = if (strFilterType == "asc")
                client!!.getIndex("magento_" + strStoreCode + "_products_price_default_asc")
            else if (strFilterType == "desc")
                client!!.getIndex("magento_" + strStoreCode + "_products_price_default_desc")
            else if (strFilterType == "created_at")
                client!!.getIndex("magento_" + strStoreCode + "_products_created_at_desc")
            else {
                if (strId == "0") client!!.getIndex("magento_" + strStoreCode + "_products")
                else client!!.getIndex("magento_" + strStoreCode + "_products_position_in_cat_" + strId + "_asc")
            }
        }

        val arrColor = JSONArray()
        val arrSize = JSONArray()
        val arrCat = JSONArray()
        val arrBrand = JSONArray()
        val arrDiscount = JSONArray()
        val arrPrice = JSONArray()

        val strCurrency = AppController.getInstance().englishCurrency
        // Price bounds are sent only when maxPrice > 0, and a minPrice of 0 is still sent as the
        // lower bound. Currency C with min 10.0 and max 50.0 gives "price.C.default >=10.0" and
        // "price.C.default<=50.0".
        if (maxPrice > 0) {
            arrPrice.put("price.$strCurrency.default >=$minPrice")
            arrPrice.put("price.$strCurrency.default<=$maxPrice")
        }


        if (arrListColor != null && arrListColor!!.isNotEmpty()) {
            for (i in arrListColor!!.indices) {
                if (arrListColor!![i].is_added)
                    arrColor.put("color_swatch:" + arrListColor!![i].label)
            }
        }
        if (arrListSize != null && arrListSize!!.isNotEmpty()) {
            for (i in arrListSize!!.indices) {
                if (arrListSize!![i].is_added)
                    arrSize.put("size:" + arrListSize!![i].label)
            }
        }
        if (arrListDiscount != null && arrListDiscount!!.isNotEmpty()) {
            for (i in arrListDiscount!!.indices) {
                if (arrListDiscount!![i].is_added)
                    arrDiscount.put("discount_percentage:" + arrListDiscount!![i].label)
            }
        }
        if (arrListBrand != null && arrListBrand!!.isNotEmpty()) {
            for (i in arrListBrand!!.indices) {
                if (arrListBrand!![i].is_added) arrBrand.put("brand:" + arrListBrand!![i].label)
            }
        }
        if (arrLisFilterCat != null && arrLisFilterCat!!.isNotEmpty()) {
            for (i in arrLisFilterCat!!.indices) {
                // A category is sent only if it is checked and its id contains the current
                // strFilteLevel. This means ids carry their level prefix.
                if (arrLisFilterCat!![i].is_checked && arrLisFilterCat!![i].id.contains(strFilteLevel)) {
                    arrCat.put(arrLisFilterCat!![i].id)
                }
            }
        }

        // The analytics call and the stored category and subCategory come from the first filter
        // category's label, split on " /// ". Only the first two parts are used. Any exception,
        // such as an empty or null list, is ignored, so the search still runs.
        try {
            val temArrCat = arrLisFilterCat!![0].label.split(" /// ")

            if (temArrCat.size > 1) {
                Global.categoryViewInsider(strId, temArrCat[0], temArrCat[1])
                SharedPreferencesManager.writeString(mActivity!!, "category", temArrCat[0])
                SharedPreferencesManager.writeString(mActivity!!, "subCategory", temArrCat[1])
            } else if (temArrCat.size == 1) {
                Global.categoryViewInsider(strId, temArrCat[0], "")
                SharedPreferencesManager.writeString(mActivity!!, "category", temArrCat[0])
                SharedPreferencesManager.writeString(mActivity!!, "subCategory", "")
            }
        } catch (e: Exception) {


        }

        // Each inner array is one facet group. Values inside a group are ORed, and the groups are
        // ANDed together.
        val arrFilter = JSONArray()
        arrFilter.put(arrCat)
        arrFilter.put(arrColor)
        arrFilter.put(arrSize)
        arrFilter.put(arrBrand)
        arrFilter.put(arrDiscount)

        query = Query()
        query!!.facets = "*"
        // The value is trimmed before the isNotEmpty check, so a whitespace-only context is not
        // sent.
        strRuleContext = strRuleContext.trim()
        query!!.facetFilters = arrFilter
        // Rule contexts are skipped for requests coming from the filter screen.
        if (!isFromFilter && strRuleContext.isNotEmpty()) {
            query!!.ruleContexts = strRuleContext
        }
        // When neither flag is set, no filters string is assigned.
        if (isExcludedChecked && isSaleChecked)
            query?.filters = "in_stock=1 AND show_sale_badge:Yes"
        else if (isExcludedChecked && !isSaleChecked)
            query?.filters = "in_stock=1"
        else if (!isExcludedChecked && isSaleChecked)
            query?.filters = "show_sale_badge:Yes"

        run {
            val arrat = JSONArray()
            arrat.put(arrPrice)
            query!!.numericFilters = arrPrice
        }
        // Every call restarts at page 0 with 40 hits and a new result list. Loading a later page
        // must not go through this method.
        isLastPage = false
        currentPage = 0
        arrListfeatureData = ArrayList()
        query!!.page = currentPage
        query!!.hitsPerPage = 40

        if (show_progress) {
            showProgress()
        } else {
            if (!isFromRefresh) {
                if (loadingView != null) {
                    loadingView = LoadingView.Builder(mActivity!!, false)
                        .setProgressColorResource(R.color.black)
                        .setBackgroundColorRes(R.color.bg_color)
                        .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                        .setCustomMargins(0, 0, 0, 0)
                        .attachTo(mActivity!!)
                }
            }
        }

        // A null query is sent as-is for category browsing.
        query!!.query = strQuery

        // Progress is removed and isFromRefresh is reset before the reply is read, whether or not
        // an error came back.
        index!!.searchAsync(query) { jsonObject, error ->

            removeProgress()
            isFromRefresh = false


            // Any exception while parsing is swallowed, so the list is simply not updated. This
            // includes a null arrListColor, arrListSize, arrListDiscount or arrListBrand.
            try {
                if (error == null) {
                    val arrFacet = ArrayList<ProductData.Data.FilterData.AlgoliaFacets>()
                    // Each facet maps value to count. For example, "size": {"M": 12} yields a
                    // SubFacets entry with label "M" and total 12.
                    if (jsonObject!!.has("facets")) {
                        val objFacet = jsonObject.getJSONObject("facets")
                        val arrName = objFacet.names()
                        if (arrName != null) {
                            for (i in 0 until arrName.length()) {
                                val objModelFacet = ProductData.Data.FilterData.AlgoliaFacets()
                                objModelFacet.label = arrName.get(i).toString()

                                val keys = objFacet.getJSONObject(objModelFacet.label).keys()
                                val arrSubAttr = ArrayList<ProductData.Data.FilterData.AlgoliaFacets.SubFacets>()
                                while (keys.hasNext()) {
                                    val objSubModelFacet = ProductData.Data.FilterData.AlgoliaFacets.SubFacets()
                                    objSubModelFacet.label = keys.next()
                                    objSubModelFacet.total = objFacet.getJSONObject(objModelFacet.label)
                                        .getInt(objSubModelFacet.label)
                                    arrSubAttr.add(objSubModelFacet)

                                }
                                objModelFacet.arrSubFacets = arrSubAttr
                                arrFacet.add(objModelFacet)
                            }
                        }
                    }

                    val arrColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrDiscount = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    // Only these four facets become filter options; any other facet is dropped.
                    // Each option takes is_added from the previous list entry with the same label.
                    // New labels start unselected, and options missing from this reply disappear.
                    for (i in arrFacet.indices) {
                        if (arrFacet[i].label == "color_swatch") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "color_swatch"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                var is_found = false
                                for (k in arrListColor!!.indices) {
                                    if (objAttr.label == arrListColor!![k].label) {
                                        objAttr.is_added = arrListColor!![k].is_added
                                        is_found = true
                                        break
                                    }
                                }
                                if (!is_found) {
                                    objAttr.is_added = false
                                }
                                arrColor.add(objAttr)
                            }
                        }
                        if (arrFacet[i].label == "size") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "size"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                var is_found = false
                                for (k in arrListSize!!.indices) {
                                    if (objAttr.label == arrListSize!![k].label) {
                                        objAttr.is_added = arrListSize!![k].is_added
                                        is_found = true
                                        break
                                    }
                                }
                                if (!is_found) {
                                    objAttr.is_added = false
                                }
                                arrSize.add(objAttr)
                            }
                        }
                        if (arrFacet[i].label == "discount_percentage") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "discount_percentage"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total
                                var is_found = false
                                for (k in arrListDiscount!!.indices) {
                                    if (objAttr.label == arrListDiscount!![k].label) {
                                        objAttr.is_added = arrListDiscount!![k].is_added
                                        is_found = true
                                        break
                                    }
                                }
                                if (!is_found) {
                                    objAttr.is_added = false
                                }
                                arrDiscount.add(objAttr)
                            }
                        }
                        if (arrFacet[i].label == "brand") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "brand"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                var is_found = false
                                for (k in arrListBrand!!.indices) {
                                    if (objAttr.label == arrListBrand!![k].label) {
                                        objAttr.is_added = arrListBrand!![k].is_added
                                        is_found = true
                                        break
                                    }
                                }
                                if (!is_found) {
                                    objAttr.is_added = false
                                }
                                arrBrand.add(objAttr)
                            }
                        }


                    }
                    val modelFilterAttribute = ProductData.Data.FilterData()
                    modelFilterAttribute.arrColor = arrColor
                    modelFilterAttribute.arrSize = arrSize
                    modelFilterAttribute.arrDiscount = arrDiscount
                    modelFilterAttribute.arrBrand = arrBrand
                    isFromFilter = false
                    if (isFragmentUIActive) {
                        if (isFromFilter) {
                            getFeatureProductList(modelFilterAttribute, is_from_search)
                        } else {

                            getFeatureProductList(modelFilterAttribute, is_from_search)
                        }
                    }


                    if (error != null) {
                        if (jsonObject!!.has("renderingContent")) {
                            val objRenderingContent = jsonObject.getJSONObject("renderingContent")
                            if (objRenderingContent.has("redirect")) {
                                val objRedirect = objRenderingContent.getJSONObject("redirect")
                                if (objRedirect.has("url")) {
                                    val strUrl = objRedirect.getString("url")
                                    getCategoryPath(strUrl)
                                } else {
                                    mActivity?.showToast(resources.getString(R.string.common_error))
                                }
                            } else {
                                mActivity?.showToast(resources.getString(R.string.common_error))
                            }
                        } else {
                            mActivity?.showToast(resources.getString(R.string.common_error))
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }


    /**
     * Stores the two values in the arguments bundle under "param1" and "param2".
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment =
            ProductListFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
