package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.ProductListing.ProductData
import org.json.JSONObject
import java.util.Collections

class ProductListFragment : Fragment() {

    private var intent: Bundle? = null

    internal var strSearchedWord: String? = null

    private var sort_post = 0

    private var strSortBy: String? = null
    private lateinit var strSort_Order: String

    private lateinit var arrListAllCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    private lateinit var arrListMainCategory: ArrayList<ProductData.Data.FilterData.FilterAttribute>

    private var first_time_categoy = true

    private lateinit var jobjFacets: JSONObject


    // Builds the category tree (levels 0-3) from the Algolia category hits, then loads the product list.
    private val allCategoriesCallback =
            { catLevel0: JSONObject, catLevel1: JSONObject, catLevel2: JSONObject, catLevel3: JSONObject, fragment: ProductListFragment, result: JSONObject?, e: AlgoliaException? ->
                if (result != null && e == null) {
                    // Any JSON error here, such as a hit without "level" or "icon_url", aborts the
                    // rest of the callback, including the product load.
                    try {
                        val jsonHits = result.getJSONArray("hits")
                        val hitCount = jsonHits.length()
                        if (hitCount > 0) {
                            for (index in 0 until hitCount) {
                                val jsonObject = jsonHits.getJSONObject(index)
                                // Hits whose objectID is "765" are left out of every level.
                                if (jsonObject.getString("objectID") != "765") {
                                    if (jsonObject.getInt("level") - 2 == 0) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        // Each value is stored as "objectID*http:icon_url", so
                                        // splitting on "*" later gives the id at [0] and the icon
                                        // URL at [1]. Every "/" in the path becomes "///" so a
                                        // child's label can be cut out of its full key later.
                                        catLevel0.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 1) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel1.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 2) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel2.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 3) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel3.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    }
                                }
                            }
                        }
                        val facet = JSONObject()
                        facet.put("categories.level0", catLevel0)
                        facet.put("categories.level1", catLevel1)
                        facet.put("categories.level2", catLevel2)
                        facet.put("categories.level3", catLevel3)
                        // The level maps must be written into jobjFacets before the tree walk
                        // below, because the walk reads them back from there.
                        fragment.jobjFacets!!.put("facets", facet)
                        // The tree is built only on the first callback. Later callbacks refresh
                        // the facets and reload the product list, but keep the existing category
                        // lists.
                        if (fragment.first_time_categoy) {
                            fragment.arrListMainCategory = java.util.ArrayList()
                            fragment.arrListAllCategory = java.util.ArrayList()
                            if (fragment.jobjFacets!!.has("facets")) {
                                if (fragment.jobjFacets!!.getJSONObject("facets").has("categories.level0")) {
                                    val categoryLevel0Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level0")
                                    val level0Keys = categoryLevel0Map.keys()
                                    // The counter is bumped before it is used, so the first key
                                    // gets position 2, the second 3, and so on.
                                    var level0Index = 1
                                    while (level0Keys.hasNext()) {
                                        val level0Key = level0Keys.next()
                                        level0Index++
                                        val arrChild = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                        val categoryLevel1Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level1")
                                        val level1Keys = categoryLevel1Map.keys()
                                        var level1Index = 1
                                        while (level1Keys.hasNext()) {
                                            val level1Key = level1Keys.next()
                                            // This counts every level-1 key, not only the children
                                            // of the current level-0 key. The third key seen gets
                                            // position 4 even if it is the first child.
                                            level1Index++
                                            if (level1Key.startsWith(level0Key)) {
                                                val arrChild1 = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                                val categoryLevel2Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level2")
                                                val level2Keys = categoryLevel2Map.keys()
                                                var level2Index = 1
                                                while (level2Keys.hasNext()) {
                                                    val level2Key = level2Keys.next()
                                                    level2Index++
                                                    if (level2Key.startsWith(level1Key)) {
                                                        val arrChild2 = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                                        if (fragment.jobjFacets!!.getJSONObject("facets").has("categories.level3")) {
                                                            val categoryLevel3Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level3")
                                                            val level3Keys = categoryLevel3Map.keys()
                                                            var level3Index = 1
                                                            while (level3Keys.hasNext()) {
                                                                val level3Key = level3Keys.next()
                                                                level3Index++
                                                                if (level3Key.startsWith(level2Key)) {
                                                                    arrChild2.add(ProductData.Data.FilterData.FilterAttribute(
                                                                            "categories.level3:$level3Key",
                                                                            level3Key.replace(level2Key, "").trim().replace("///", "").trim(),
                                                                            false,
                                                                            false,
                                                                            level3Index,
                                                                            categoryLevel3Map.optString(level3Key).split("*").toTypedArray()[1],
                                                                            categoryLevel3Map.optString(level3Key).split("*").toTypedArray()[0],
                                                                            java.util.ArrayList()
                                                                    ))
                                                                }
                                                            }
                                                        }
                                                        arrChild1.add(ProductData.Data.FilterData.FilterAttribute(
                                                                "categories.level2:$level2Key",
                                                                level2Key.replace(level1Key, "").trim().replace("///", "").trim(),
                                                                false,
                                                                false,
                                                                level2Index,
                                                                categoryLevel2Map.optString(level2Key).split("*").toTypedArray()[1],
                                                                categoryLevel2Map.optString(level2Key).split("*").toTypedArray()[0],
                                                                fragment.getAlphabeticalCat(arrChild2)
                                                        ))
                                                    }

                                                }
                                                arrChild.add(ProductData.Data.FilterData.FilterAttribute(
                                                        "categories.level1:$level1Key",
                                                        level1Key.replace(level0Key, "").trim().replace("///", "").trim(),
                                                        false,
                                                        false,
                                                        level1Index,
                                                        categoryLevel1Map.optString(level1Key).split("*").toTypedArray()[1],
                                                        categoryLevel1Map.optString(level1Key).split("*").toTypedArray()[0],
                                                        fragment.getAlphabeticalCat(arrChild1)
                                                ))
                                            }
                                        }
                                        val attribute = ProductData.Data.FilterData.FilterAttribute(
                                                "categories.level0:$level0Key", level0Key,
                                                false, false, level0Index,
                                                categoryLevel0Map.optString(level0Key).split("*").toTypedArray()[1],
                                                categoryLevel0Map.optString(level0Key).split("*").toTypedArray()[0],
                                                fragment.getAlphabeticalCat(arrChild)
                                        )
                                        // Both lists get the same attribute instance.
                                        // arrListAllCategory keeps key order, while
                                        // arrListMainCategory is re-sorted after every add.
                                        fragment.arrListMainCategory.add(attribute)
                                        fragment.arrListAllCategory.add(attribute)
                                        fragment.arrListMainCategory = fragment.getAlphabeticalCat(fragment.arrListMainCategory)
                                    }
                                    // Set before showCatLevel0, so a failure there still counts as
                                    // built. The empty catch stops that failure from skipping the
                                    // product load below.
                                    fragment.first_time_categoy = false
                                    try {
                                        fragment.showCatLevel0(true)
                                    } catch (ef: Exception) {
                                    }
                                }
                            }
                        }
                        // A search launch always takes the word from the "name" argument,
                        // overwriting any earlier strSearchedWord. Otherwise an earlier non-empty
                        // word is reused, or an empty query is sent.
                        if (fragment.intent?.getString("from_search") != null && fragment.intent?.getString("from_search") == "1") {
                            fragment.strSearchedWord =  fragment.intent?.getString("name")!!
                            // strSort_Order is lateinit and must be set by highToLow or lowToHigh
                            // first. If not, the access throws, the outer catch swallows it and no
                            // products load.
                            fragment.productListAlgolia(fragment.strSort_Order, fragment.strSearchedWord, false)
                        } else {
                            if (fragment.strSearchedWord != null && fragment.strSearchedWord!!.isNotEmpty()) {
                                fragment.productListAlgolia(fragment.strSort_Order, fragment.strSearchedWord, false)
                            } else {
                                fragment.productListAlgolia(fragment.strSort_Order, "", false)
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

    /**
     * sort_post 0 goes with descending price. Both sort fields must change together with it.
     */
    private fun highToLow() {
        sort_post = 0
        strSortBy = "price"
        strSort_Order = "desc"
    }

    /**
     * sort_post 1 goes with ascending price.
     */
    private fun lowToHigh() {
        sort_post = 1
        strSortBy = "price"
        strSort_Order = "asc"
    }


    /**
     * Sorts the given list in place and returns that same list, not a copy.
     */
    private fun getAlphabeticalCat(arrList: java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>): java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, AlphabeticalCatComparator())
        return arrList
    }

}
