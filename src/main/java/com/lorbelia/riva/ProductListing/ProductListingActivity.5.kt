package com.lorbelia.riva.ProductListing

import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.Util.BaseActivity
import org.json.JSONObject

// Builds the category tree from the Algolia category hits and then starts the product list
// or the search that follows from it.
class ProductListingActivity : BaseActivity() {

    private lateinit var strSort_Order: String
    private var first_time_categoy = false
    private lateinit var jobjFacets: JSONObject

    var strSearchedWord: String? = null
    private var arrListAllCategory = arrayListOf<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListMainCategory = arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

    /**
     * Fills the four caller-supplied level objects in place and then reads them back through
     * jobjFacets, so whatever keys they already hold take part in the tree as well.
     */
    private fun onAllCategoriesResult(
        catLevel0: JSONObject,
        catLevel1: JSONObject,
        catLevel2: JSONObject,
        catLevel3: JSONObject,
        activity: ProductListingActivity,
        result: JSONObject?,
        e: AlgoliaException?
    ) {

        // With no result or with an error nothing happens at all, and no product list is requested
        // either.
        if (result != null && e == null) {
            try {
                val hits = result.getJSONArray("hits")
                val total = hits.length()
                if (total > 0) {
                    for (i in 0 until total) {

                        val item = hits.getJSONObject(i)
                        // Hits whose objectID is "765" are left out of every level, so they never
                        // appear in the tree.
                        if (item.getString("objectID") != "765") {
                            // Hit level 2 maps to level0, 3 to level1, 4 to level2 and 5 to
                            // level3; hits at any other level are dropped.
                            if (item.getInt("level") - 2 == 0) {
                                val key = item.getString("path")
                                catLevel0.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 1) {
                                val key = item.getString("path")
                                catLevel1.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 2) {
                                val key = item.getString("path")
                                catLevel2.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 3) {
                                val key = item.getString("path")
                                catLevel3.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            }
                        }
                    }
                }

                val jsonObjFacets = JSONObject()
                jsonObjFacets.put("categories.level0", catLevel0)
                jsonObjFacets.put("categories.level1", catLevel1)
                jsonObjFacets.put("categories.level2", catLevel2)
                jsonObjFacets.put("categories.level3", catLevel3)

                // jobjFacets and strSort_Order are lateinit and must be set before this callback
                // runs; any exception, including that one, ends the method silently without
                // loading products.
                activity.jobjFacets.put("facets", jsonObjFacets)

                // The tree is built only once; the flag is cleared after the first build, so later
                // results update the facets but not the category lists.
                if (activity.first_time_categoy) {
                    activity.arrListMainCategory = arrayListOf()
                    activity.arrListAllCategory = arrayListOf()
                    if (activity.jobjFacets.has("facets")) {
                        if (activity.jobjFacets.getJSONObject("facets")
                                .has("categories.level0")
                        ) {

                            //For Level 0
                            val categoryLevel0 =
                                activity.jobjFacets.getJSONObject("facets")
                                    .getJSONObject("categories.level0")
                            val categoryLevel0Keys = categoryLevel0.keys()
                            // The counter starts at 1 and is raised before use, so the first
                            // level-0 entry gets index 2.
                            var indexLvl0 = 1

                            while (categoryLevel0Keys.hasNext()) {
                                indexLvl0++
                                val key = categoryLevel0Keys.next()
                                val levelArray2 =
                                    arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                //For Level 1
                                val categoryLevel1 =
                                    activity.jobjFacets.getJSONObject("facets")
                                        .getJSONObject("categories.level1")
                                // Every level-1 key is scanned for each level-0 key, and the
                                // counter counts all of them, so a child's index is its position
                                // in the whole level-1 object, not among its siblings.
                                val categoryLevel1Keys = categoryLevel1.keys()
                                var indexLvl1 = 1

                                while (categoryLevel1Keys.hasNext()) {
                                    indexLvl1++
                                    val key1 = categoryLevel1Keys.next()
                                    // A child is any key that begins with the parent key; paths
                                    // use "///" as the separator, for example "Women///Shoes"
                                    // under "Women".
                                    if (key1.startsWith(key)) {
                                        val levelArray3 =
                                            arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                        //For Level 2
                                        val categoryLevel2 =
                                            activity.jobjFacets.getJSONObject("facets")
                                                .getJSONObject("categories.level2")
                                        val categoryLevel2Keys = categoryLevel2.keys()
                                        var indexLvl2 = 1

                                        while (categoryLevel2Keys.hasNext()) {
                                            indexLvl2++
                                            val key2 = categoryLevel2Keys.next()
                                            if (key2.startsWith(key1)) {
                                                val levelArray4 =
                                                    arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                                //Now Also get Level3
                                                if (activity.jobjFacets.getJSONObject("facets")
                                                        .has("categories.level3")
                                                ) {
                                                    val categoryLevel3 =
                                                        activity.jobjFacets.getJSONObject("facets")
                                                            .getJSONObject("categories.level3")
                                                    val categoryLevel3Keys = categoryLevel3.keys()
                                                    var indexlvl3 = 1

                                                    while (categoryLevel3Keys.hasNext()) {
                                                        indexlvl3++
                                                        val key3 = categoryLevel3Keys.next()
                                                        if (key3.startsWith(key2)) {
                                                            // The child's own name is what is left after
                                                            // removing the parent key and the separator; for
                                                            // example, "Women///Shoes///Boots" under
                                                            // "Women///Shoes" gives "Boots".
                                                            val catName =
                                                                key3.replace(key2, "").trim()
                                                                    .replace(
                                                                        "///",
                                                                        ""
                                                                    ).trim()

                                                            val splitStr = categoryLevel3.optString(
                                                                key3
                                                            ).split("*").toTypedArray()
                                                            // Index 1 holds the icon with the "http:" prefix
                                                            // added when the value was built, and index 0 holds
                                                            // the objectID.
                                                            val catIconUrl = splitStr[1]
                                                            val objectID = splitStr[0]



                                                            levelArray4.add(
                                                                ProductData.Data.FilterData.FilterAttribute(
                                                                    "categories.level3:" + key3,
                                                                    catName,
                                                                    false,
                                                                    false,
                                                                    indexlvl3,
                                                                    catIconUrl,
                                                                    objectID,
                                                                    arrayListOf()
                                                                )
                                                            )
                                                        }
                                                    }
                                                }

                                                val catName =
                                                    key2.replace(key1, "").trim()
                                                        .replace("///", "").trim()

                                                val splitStr = categoryLevel2.optString(
                                                    key2
                                                ).split("*").toTypedArray()
                                                val catIconUrl = splitStr[1]
                                                val objectID = splitStr[0]


                                                levelArray3.add(
                                                    ProductData.Data.FilterData.FilterAttribute(
                                                        "categories.level2:" + key2,
                                                        catName,
                                                        false,
                                                        false,
                                                        indexLvl2,
                                                        catIconUrl,
                                                        objectID,
                                                        activity.getAlphabeticalCat(levelArray4)
                                                    )
                                                )
                                            }
                                        }


                                        // Each child list is nested one level deeper in the
                                        // parent's entry, so levels 3, 2 and 1 are complete before
                                        // their parents are created.
                                        val catName =
                                            key1.replace(key, "").trim()
                                                .replace("///", "").trim()

                                        val splitStr = categoryLevel1.optString(
                                            key1
                                        ).split("*").toTypedArray()
                                        val catIconUrl = splitStr[1]
                                        val objectID = splitStr[0]

                                        levelArray2.add(
                                            ProductData.Data.FilterData.FilterAttribute(
                                                "categories.level1:" + key1,
                                                catName,
                                                false,
                                                false,
                                                indexLvl1,
                                                catIconUrl, objectID,
                                                activity.getAlphabeticalCat(levelArray3)
                                            )
                                        )
                                    }
                                }


                                val splitStr =
                                    categoryLevel0.optString(key).split(
                                        "*"
                                    ).toTypedArray()
                                val catIconUrl = splitStr[1]
                                val objectID = splitStr[0]

                                // The same entry goes into both lists
                                val attribute = ProductData.Data.FilterData.FilterAttribute(
                                    "categories.level0:" + key,
                                    key,
                                    false,
                                    false,
                                    indexLvl0,
                                    catIconUrl, objectID,
                                    activity.getAlphabeticalCat(levelArray2)
                                )

                                // Unlike deeper levels, a level-0 entry keeps its full key as its
                                // display name.
                                activity.arrListMainCategory.add(attribute)


                                activity.arrListAllCategory.add(attribute)
                                // Only the main list goes back through getAlphabeticalCat after
                                // each addition; the all-category list keeps the order in which
                                // the keys were read.
                                activity.arrListMainCategory = activity.getAlphabeticalCat(
                                    activity.arrListMainCategory
                                )

                            }


                            activity.first_time_categoy = false
                            // The level-0 view is shown only after the whole tree has been built.
                            activity.showCatLevel0(true)
                        }
                    }
                }

                // A "from_search" extra equal to exactly "1" (case matters) takes precedence, and
                // its "name" extra replaces any word already held.
                if (activity.intent.getStringExtra("from_search") != null &&
                    activity.intent.getStringExtra("from_search").equals("1", false)
                ) {
                    activity.strSearchedWord = activity.intent.getStringExtra("name").toString()
                    activity.productListAlgolia(
                        activity.strSort_Order,
                        activity.strSearchedWord.toString(), false
                    )
                } else if (!activity.strSearchedWord.isNullOrEmpty()) {
                    activity.productListAlgolia(
                        activity.strSort_Order,
                        activity.strSearchedWord.toString(), false
                    )
                } else {
                    // With no search word, the list is loaded with an empty query.
                    activity.productListAlgolia(activity.strSort_Order, "", false)
                }

            } catch (e: Exception) {
            }
        }
    }

}
