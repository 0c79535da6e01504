package com.lorbelia.riva.ProductListing

import android.view.View
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.loadingdialog.LoadingView
import org.json.JSONArray

class ProductListingActivity : BaseActivity() {

    private var loadingView: LoadingView? = null
    private var simpleViewConfig: SimpleViewAnimator? = null
    private var arrListfeatureData: ArrayList<ProductData.Data.Product>? = ArrayList<ProductData.Data.Product>()
    private var client: Client? = null
    private var index: Index? = null
    private var query: Query? = null
    private var minPrice: Double = 0.0
    private var maxPrice: Double = 0.0
    private var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    private var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute>? = null
    internal var isLastPage = false
    internal var currentPage = 0
    private var isFromFilter: Boolean = false
    private var isFromRefresh: Boolean = false
    private var is_from_search: Boolean = false
    private lateinit var strId: String
    private lateinit var strPath: String
    private var isSaleChecked = false
    private var isExcludedChecked = false
    private lateinit var strFilteLevel: String
    private lateinit var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var arrListAllCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var strRuleContext: String

    // Builds the Algolia search for the product list: picks the index and sets the
    // facet, numeric and rule filters, then starts the first page of results.
    private fun productListAlgolia(strFilterType: String, strQuery: String?, show_progress: Boolean) {
        // Both flags are reset on every call so that a category browse never keeps the search mode
        // or rule context left by an earlier text search.
        is_from_search = false
        strRuleContext = ""
        // A non-empty text query skips the category lookup and searches the store-wide index, or
        // its sorted variant, under the current store code.
        if (strQuery != null && strQuery.isNotEmpty()) {
            val storeCode = AppController.getInstance().getStoreCode()
            if (strFilterType == "asc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_asc")
            } else if (strFilterType == "desc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_desc")
            } else if (strFilterType == "created_at") {
                index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
            } else {
                index = client!!.getIndex("magento_" + storeCode + "_products")
            }
            is_from_search = true
        } else {
            var strLevelName = ""
            var strCategoryId = ""
            // At levels 2 and 3, the last selected filter category is the target; with no
            // selection the id is "0".
            if (strFilteLevel == "categories.level2" || strFilteLevel == "categories.level3") {
                if (arrLisFilterCat.size > 0) {
                    strId = arrLisFilterCat[arrLisFilterCat.size - 1].category_id // filter level
                } else {
                    strId = "0"
                }

                // Find the category holding the selected sub-category; its id becomes strId
                // and the sub-category path becomes the rule context.
                if (strFilteLevel == "categories.level2") {
                    if (arrListAllCategory.size > 0) {
                        // Walks category, then sub-category, then child, stopping at the first
                        // child whose category_id equals strId. If none matches, the values kept
                        // are those of the last child visited.
                        loop@ for (i in arrListAllCategory.indices) {
                            for (j in arrListAllCategory[i]!!.arrSubcat.indices) {
                                strCategoryId = arrListAllCategory[i]!!.arrSubcat[j].category_id
                                for (k in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat.indices) {
                                    strLevelName = arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k].id
                                    if (arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k].category_id == strId) {
                                        break@loop
                                    }
                                }
                            }
                        }
                    }

                } else {
                    if (arrListAllCategory.size > 0) {
                        loop@ for (i in arrListAllCategory.indices) {
                            for (j in arrListAllCategory[i]!!.arrSubcat.indices) {
                                strCategoryId = arrListAllCategory[i]!!.arrSubcat[j].category_id
                                for (k in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat.indices) {
                                    for (l in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat.indices) {
                                        strLevelName = arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat[l!!].id
                                        if (arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat[l].category_id == strId) {
                                            break@loop
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // The id of the sub-category holding the match replaces strId, so the index chosen
                // below is that parent's position index.
                strId = strCategoryId
                // Turns the matched path into a rule context. For example,
                // "categories.level2:Women /// Shoes & Bags" becomes "Women_Shoes---Bags".
                strRuleContext = strLevelName.replace("categories.level0:", "").replace("categories.level1:", "").replace("categories.level2:", "").replace("categories.level3:", "").replace(" /// ", "_", true).replace("&", "-").replace(" ", "-")
            } else if (strFilterType == "asc" || strFilterType == "desc" || strFilterType == "created_at") {

            } else {
                if (arrLisFilterCat.size > 0) {
                    strId = arrLisFilterCat[arrLisFilterCat.size - 1].category_id // filter level
                } else {
                    strId = "0"
                }
            }

            var storeCode: String = AppController.getInstance().getStoreCode()
            // Without a category id, the store code follows the language of the title path: the
            // Arabic code when it holds Arabic text, otherwise the English one.
            if (strId.isEmpty() || strId == "0") {
                if (isTextContainsArabic(strPath)) {
                    storeCode = AppController.getInstance().getStoreCodeAr()
                } else {
                    storeCode = AppController.getInstance().getStoreCodeEng()
                }
            }

            if (strFilterType == "asc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_asc")
            } else if (strFilterType == "desc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_desc")
            } else if (strFilterType == "created_at") {
                index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
            } else {
                // An id of "0" searches the whole store; any other id uses that category's
                // position-ordered index.
                if (strId == "0") {
                    index = client!!.getIndex("magento_" + storeCode + "_products")
                } else {
                    index = client!!.getIndex("magento_" + storeCode + "_products_position_in_cat_" + strId + "_asc")
                }
            }
        }

        val globalfacets = JSONArray()
        val arrColor = JSONArray()
        val arrSize = JSONArray()
        val arrNumeric = JSONArray()
        val arrBrands = JSONArray()
        val arrDiscount = JSONArray()


        val strCurrencyCode: String
        strCurrencyCode = AppController.getInstance().getEnglishCurrency()
        // The price range is applied only when a maximum is set. Bounds always use the English
        // currency field.
        if (maxPrice > 0.0) {
            arrNumeric.put("price." + strCurrencyCode + ".default >=" + minPrice)
            arrNumeric.put("price." + strCurrencyCode + ".default<=" + maxPrice)
        }

        if (arrListColor != null) {
            for (j in 0 until arrListColor!!.size) {
                if (arrListColor!!.get(j).is_added()) arrColor.put("color_swatch:" + arrListColor!!.get(j).label)
            }
        }
        if (arrListSize != null) {
            for (k in 0 until arrListSize!!.size) {
                if (arrListSize!!.get(k).is_added()) arrSize.put("size:" + arrListSize!!.get(k).label)
            }
        }

        if (arrListDiscount != null) {
            for (k in 0 until arrListDiscount!!.size) {
                if (arrListDiscount!!.get(k).is_added()) arrDiscount.put("discount_percentage:" + arrListDiscount!!.get(k).label)
            }
        }

        if (arrListBrand != null) {
            for (m in 0 until arrListBrand!!.size) {
                if (arrListBrand!!.get(m).is_added()) arrBrands.put("brand:" + arrListBrand!!.get(m).label)
            }
        }
        if (::arrLisFilterCat.isInitialized) {
            for (i in 0 until arrLisFilterCat.size) {
                // Only checked categories whose id contains the current filter level become facet
                // filters.
                if (arrLisFilterCat[i].is_checked() && arrLisFilterCat[i].id.contains(strFilteLevel)) {
                    globalfacets.put(arrLisFilterCat[i].id)
                }
            }
        }

        // Any failure here, including an empty filter list, is ignored, so category tracking never
        // stops the search.
        try {
            val getCatSubCat: List<String> = arrLisFilterCat.get(0).label.split(" /// ")
            if (getCatSubCat.size > 1) {
                Global.categoryViewInsider(strId, getCatSubCat.get(0), getCatSubCat.get(1))

                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "category", getCatSubCat.get(0)
                )
                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "subCategory", getCatSubCat.get(1)
                )
            } else if (getCatSubCat.size == 1) {
                Global.categoryViewInsider(strId, getCatSubCat.get(0), "")

                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "category", getCatSubCat.get(0)
                )
                SharedPreferencesManager.writeString(this@ProductListingActivity, "subCategory", "")
            }
        }catch (e: Exception){

        }

        // Each inner array is one facet group. Algolia ANDs the groups and ORs the values within a
        // group.
        val facetFilters = JSONArray()
        facetFilters.put(globalfacets)
        facetFilters.put(arrColor)
        facetFilters.put(arrSize)
        facetFilters.put(arrBrands)
        facetFilters.put(arrDiscount)

        query = Query()
        query!!.setFacets("*")
        strRuleContext = strRuleContext.trim()

        query!!.setFacetFilters(facetFilters)
        // Rule contexts apply only to searches not started from the filter screen. The flag is
        // cleared so the next call applies them again.
        if (!isFromFilter) {
            if (strRuleContext.length > 0) query!!.setRuleContexts(strRuleContext)
        } else {
            isFromFilter = false
        }

        // With neither toggle set, the new Query carries no stock or sale filter.
        if (isExcludedChecked && isSaleChecked) {
            if (query != null) {
                query!!.setFilters("in_stock=1 AND show_sale_badge:Yes")
            }
        }

        if (isExcludedChecked && !isSaleChecked) {
            if (query != null) {
                query!!.setFilters("in_stock=1")
            }
        }

        if (!isExcludedChecked && isSaleChecked) {
            if (query != null) {
                query!!.setFilters("show_sale_badge:Yes")
            }
        }


        val andFilters = JSONArray()
        andFilters.put(arrNumeric)
        query!!.setNumericFilters(arrNumeric)
        // A new search always restarts at page 0 with an empty list, and later pages append to it.
        isLastPage = false
        currentPage = 0
        arrListfeatureData = ArrayList<ProductData.Data.Product>()
        query!!.setPage(currentPage)

        // Page size is 40 hits.
        query!!.setHitsPerPage(40)
        if (show_progress) {
            showProgress()
        } else {
            if (!isFromRefresh) {
                if (simpleViewConfig!!.visibility == View.GONE && loadingView != null) {
                    loadingView = LoadingView.Builder(this, false)
                        .setProgressColorResource(R.color.black)
                        .setBackgroundColorRes(R.color.bg_color)
                        .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                        .setCustomMargins(0, 0, 0, 0)
                        .attachTo(this)
                }
            }

        }
        // For a category browse strQuery may be null or empty, so results depend only on the index
        // and filters.
        query!!.setQuery(strQuery)
        index!!.searchAsync(query){ jsonObject,  error ->

            if (ConstantsData.is_add_color) {
            } else {
                txtTitle!!.text = strPath
                // On a null response the title is updated but the list and empty view keep their
                // previous state.
                if (jsonObject == null) {
                    // no results
                } else {
                    findViewById<View>(R.id.empty_view).visibility = View.GONE
                    this.displayResults(jsonObject, error)
                }
            }
        }

    }

}
