package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.TreeMap

class ProductListFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment {
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }
    private var lastItemCount:Int=0
    private var totalPages: Int = 0
    var currentPage: Int = 0
    var isLastPage: Boolean = false
    var isLoading: Boolean = false
    private var arrListfeatureData: ArrayList<ProductData.Data.Product> = ArrayList()
    var homeModel: CollectionListItemModel?=null

    private var isExcludedChecked: Boolean = false
    private lateinit var strSortBy: String
    private lateinit var strSort_Order: String
    private lateinit var strBrandName: String
    private lateinit var strBrandIds: String
    private var minPrice: Double = 0.0
    private lateinit var strPrice_range: String
    private lateinit var strDiscountName: String
    private lateinit var strDiscountIds: String
    private var maxPrice: Double = 0.0
    private var sort_post: Int = 0
    private lateinit var strCategoryName: String
    private lateinit var strCategoryIds: String
    private lateinit var arrListColor: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var arrListSize: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var arrListDiscount: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var arrListBrand: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var strSizeName: String
    private lateinit var strSizeIds: String
    private lateinit var strColorName: String
    private lateinit var strColorIds: String
    private var pattern_index: Int = 0
    private var mapPattern:TreeMap<Int,ArrayList<ProductData.Data.Product>>?=null
    private lateinit var arrUsedPattern: ArrayList<Int>

    private var arrListWishList:ArrayList<String>?=null
    private var adapter:ProductListAdapter?=null
    private var arrayListProducts: ArrayList<ProductData.Data.Product>? = null
    private var rcyProductListing: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null

    // Turns one page of Algolia hits into products and appends them to the listing.
    private fun onLoadMoreResult(content: JSONObject?, error: AlgoliaException?) {
        // Arabic falls back to the formatted original price, and other languages fall back to the
        // plain "default" key.
        val regualar_price_json_key = if (!AppController.instance.isLangArebic()) "default" else "default_original_formated"
        if (content != null && error == null) {
            val strCurrency = AppController.instance.getEnglishCurrency()
            val arrList = ArrayList<ProductData.Data.Product>()
            val jsonArray: JSONArray = content.getJSONArray("hits")
            // The footer from the previous load is removed before new rows arrive, and the loading
            // flags are cleared. isLastPage is set again at the end of handleLoadMore.
            adapter?.removeLoadingFooter()
            isLoading = false
            isLastPage = false
            for (i in 0 until jsonArray.length()) {
                val arrListColor = ArrayList<String>()
                val jobj = jsonArray.getJSONObject(i)
                // The price text is chosen in this order: the formatted original price with the
                // currency code removed, then the same text with "$" removed, then the
                // language-specific key, then "default". "USD 10.00" with currency "USD" gives "
                // 10.00", and the leading space is kept.
                val strPrice: String = if (jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated").contains(strCurrency)) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated", "000").replace(strCurrency, "", false)
                } else if (jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated").contains("\$")) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated", "000").replace("\$", "", false)
                } else if (jobj.getJSONObject("price").getJSONObject(strCurrency).has(regualar_price_json_key)) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .getString(regualar_price_json_key)
                } else {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .getString("default")
                }
                val arrListColorUrl = ArrayList<String>()
                try {
                    if (jobj.has("color") && jobj.has("color")) {
                        for (k in 0 until jobj.getJSONArray("color").length()) {
                            // "Navy Blue/White" becomes "navy-blue-white" for the color URL.
                            // Lowercasing uses the default locale.
                            val strColor = jobj.getJSONArray("color").getString(k)
                                .replace("/", "-").replace(" ", "-").toLowerCase()
                            // Resources come from the activity, so when a result arrives after
                            // detach the color URLs are skipped and the product is still added.
                            if (isAdded && activity != null) {
                                activity?.resources?.getString(R.string.color_url, strColor)?.let {
                                    arrListColorUrl.add(it)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                arrList.add(
                    ProductData.Data.Product(
                        jobj.getString("objectID"),
                        "",
                        jobj.getString("name"),
                        strPrice,
                        jobj.getJSONObject("price").getJSONObject(strCurrency)
                            .getString("default"),
                        jobj.optString("in_stock", "1"),
                        "http:" + jobj.getString("image_url"),
                        false,
                        "0",
                        null,
                        0,
                        "0",
                        arrListColor,
                        false,
                        jobj.optString("show_sale_badge", "no"),
                        jobj.optString("sale_img", "no"),
                        jobj.optString("sale_img_h", "0px"),
                        jobj.optString("sale_img_w", "0px"),
                        jobj.optString("brand", ""),
                        arrListColorUrl
                    )
                )
            }
            pattern_index += arrList.size
            // getInt throws if nbPages or nbHits is missing. Nothing in this method catches that,
            // so the whole page would be lost.
            val pageInfo = ProductData.Data.PageInfo(content.getInt("nbPages"), content.getInt("nbHits"))
            val arrListPageInfo = ArrayList<ProductData.Data.PageInfo>()
            arrListPageInfo.add(pageInfo)
            val arrListFilter = ArrayList<ProductData.Data.FilterData>()
            val data = ProductData.Data(arrList, arrListPageInfo, arrListFilter, 0.0)
            // The Algolia page is wrapped as a ProductData so it takes the same append path as
            // other loads.
            handleLoadMore(ProductData("true", 200, "", data))
        }
    }

    private fun handleLoadMore(productmodel: ProductData) {
       arrayListProducts?.addAll(productmodel.data.products)
        try {
            if (homeModel!=null&&homeModel?.has_pattern!=null&&homeModel?.has_pattern==1) {
                    for ((key, value) in mapPattern!!){
                        // Each pattern inserted earlier pushes later slots down by one, so the key
                        // is offset by the number already used. A key is inserted only once its
                        // slot exists in the list and it hasn't been used. Keys come from a
                        // TreeMap, so they are handled in ascending order and the offsets build up
                        // correctly.
                        if (key+arrUsedPattern.size < (arrayListProducts?.size ?: 0) && !arrUsedPattern.contains(key)) {
                        // A single product goes straight into its slot. It is recorded as used on
                        // the next line, so the following keys are shifted.
                        if (value != null && value.size == 1) arrayListProducts?.add(key + arrUsedPattern.size, value!![0])
                        if (value != null && value.size == 1) arrUsedPattern.add(key)
                        // A pair is wrapped in one placeholder product with isPattern set and both
                        // products attached. Entries of any other size are never inserted and
                        // never marked used.
                        if (value != null && value.size == 2) {

                            val arrSingleProducts = ArrayList<ProductData.Data.Product>()
                            arrSingleProducts.addAll(value!!)
                            val arrListColor = ArrayList<String>()
                            val response = value[0]
                            arrayListProducts?.add(
                                key + arrUsedPattern.size, ProductData.Data.Product(
                                    "0",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "Yes",
                                    true,
                                    response.custom_options.toString(),
                                    null,
                                    0,
                                    "0",
                                    arrListColor,
                                    false,
                                    "No",
                                    "",
                                    "0px",//h
                                    "0px",//w
                                    "",
                                    null,
                                    "",
                                    "",
                                    null,
                                    null,
                                    isPattern = true,
                                    arrPatternProducts = arrSingleProducts
                                )
                            )
                            arrUsedPattern.add(key)
                        }
                    }
                }
            }
        }
        catch (e:Exception){

        }

        // This is taken after pattern insertion, so it counts the placeholder and pattern items as
        // well.
        lastItemCount=arrayListProducts?.size ?: 0
        // The whole list is rechecked against the wishlist on every page, so earlier items are
        // matched again.
        for (j in 0 until arrayListProducts?.size?:0) {
            if(arrListWishList!=null&&arrListWishList?.isNotEmpty()!!) {
                for (k in 0 until arrListWishList?.size ?: 0) {
                    if (arrayListProducts?.get(j)?.entity_id.equals(arrListWishList!![k])) {
                        arrayListProducts?.get(j)?.is_wishList = true
                    }
                }
            }
        }




        // This list only ever gets the raw hits, never pattern items.
        arrListfeatureData.addAll(productmodel.data.products)
        val layoutManager = layoutManager
        rcyProductListing?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                if (!isLoading && !isLastPage) {
                    val totalItemCount = layoutManager.itemCount
                    // This condition is true once the first visible position is within six items
                    // of the adapter's item count.
                    if (firstVisibleItemPosition + 6 >= totalItemCount && firstVisibleItemPosition >= 0) {
                        if(totalPages==1)    return
                    }
                }
            }
        })
        // While pages remain, a footer is shown for the next load. Otherwise the listing is marked
        // finished, which the scroll check reads.
        if (currentPage < totalPages) adapter!!.addLoadingFooter() else isLastPage = true
    }

    private fun getSortedCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
            val arrList1 = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
            var value = false
            // Checked attributes move to the front only if at least one is checked. Otherwise the
            // list falls back to ordering by position.
            for (i in 0 until arrList?.size!!) {
                if(arrList[i].is_checked) { value = true; break}
            }
            if (value) {
                // Collections.sort is stable, so checked and unchecked items each keep their
                // existing relative order.
                Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
                    override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                        if (o1.is_checked == o2.is_checked) {
                            return 0
                        }
                       else if (o2.is_checked == true) {
                            return  1
                        }
                        return -1
                    }
                })
                return arrList
            }else{
                return getOriginalCat(arrList)
            }
    }

    private fun getOriginalCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                try {
                    // The position is parsed as an Int. If either value fails to parse, the pair
                    // compares as equal.
                    return if (o1.position.toInt() == o2.position.toInt()) {
                        0
                    } else if (o1.position.toInt() > o2.position.toInt()) {
                        1
                    } else -1
                }
                catch (e:Exception){
                    return 0
                }
            }
        })
        return arrList
    }


    /**
     * The attribute lists are lateinit, so they must be set before this runs. Only is_added is
     * cleared here, and is_checked is left as is.
     */
    private fun resetFilterForCat() {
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
        minPrice = 0.0
        maxPrice = 0.0
        sort_post = 3
        strSort_Order = ""
        strSortBy = ""
        isExcludedChecked=false

        for (i in 0 until arrListColor.size) {
            arrListColor.get(i).is_added = false
        }
        for (i in 0 until arrListSize.size) {
            arrListSize.get(i).is_added = false
        }
        for (i in 0 until arrListBrand.size) {
            arrListBrand.get(i).is_added = false
        }
        for (i in 0 until arrListDiscount.size) {
            arrListDiscount.get(i).is_added = false
        }
    }

}
