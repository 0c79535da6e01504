/*
 * Parses a search answer's facet counts into filter options for a product list, and orders filter
 * attributes for display. The parser first clears the progress and refresh state, then reads the
 * "facets" object into label/count pairs. It sorts those pairs into color, size, discount and
 * brand attribute lists, carrying each value's is_added flag over from the fragment's current
 * arrListColor, arrListSize, arrListDiscount and arrListBrand. It then bundles the lists into one
 * FilterData and passes it to getFeatureProductList together with is_from_search, but only while
 * isFragmentUIActive is true.
 */
package com.lorbelia.riva.ProductListing.fragements

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Collections
import kotlin.jvm.JvmStatic

/**
 * Holds filter state shared by the parser below (the arrList* selections and the isFrom* flags);
 * those lists must be non-null before a matching facet arrives, because the parser dereferences
 * them with !!.
 */
class    ProductListFragment : Fragment() {
    /**
     * Comparator over FilterAttribute that reads nothing from the enclosing fragment.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {

        /**
         * Returns a negative, zero or positive value as Comparator requires; only is_checked and
         * label take part.
         */
        override fun compare(
            o1: ProductData.Data.FilterData.FilterAttribute,
            o2: ProductData.Data.FilterData.FilterAttribute): Int {
            // order by checked state first, then by label
            val result = o1.is_checked.compareTo(o2.is_checked)
            if (result == 0) {
                return o1.label.compareTo(o2.label)
            }
            return result

        }
    }


    // The answer parser of the query builder's first version, written against another facet
    // model; productListAlgolia hands its answer to onProductListAlgoliaResponse instead.
    private fun parseProductListAnswer(jsonObject: JSONObject?, error: AlgoliaException?) {

            // These two steps come before the try, so the progress indicator is removed and
            // isFromRefresh is reset even when parsing throws.
            removeProgress()
            isFromRefresh = false

            try {
                // Parsing happens only on the error-free path, and jsonObject must then be
                // non-null.
                if (error == null) {
                    val arrFacet = ArrayList<ProductData.Data.FilterData.AlgoliaFacets>()
                    // Example: {"facets": {"size": {"M": 12, "L": 3}}} yields one AlgoliaFacets
                    // labelled "size" with the SubFacets ("M", 12) and ("L", 3).
                    if (jsonObject!!.has("facets")) {
                        val objFacet = jsonObject.getJSONObject("facets")
                        val arrName = objFacet.names()
                        // A null names array, meaning no facet names, leaves arrFacet empty, and
                        // the four lists below then stay empty.
                        if (arrName != null) {
                            for (i in 0 until arrName.length()) {
                                val objModelFacet = ProductData.Data.FilterData.AlgoliaFacets()
                                objModelFacet.label = arrName.get(i).toString()

                                // Sub-facets follow the JSON object's key iteration order; nothing
                                // here sorts them.
                                val keys = objFacet.getJSONObject(objModelFacet.label).keys()
                                val arrSubAttr = ArrayList<ProductData.Data.FilterData.AlgoliaFacets.SubFacets>()
                                while (keys.hasNext()) {
                                    val objSubModelFacet = ProductData.Data.FilterData.AlgoliaFacets.SubFacets()
                                    objSubModelFacet.label = keys.next()
                                    // getInt throws if a count cannot be read as an int, which
                                    // abandons the rest of the parse.
                                    objSubModelFacet.total = objFacet.getJSONObject(objModelFacet.label)
                                        .getInt(objSubModelFacet.label)
                                    arrSubAttr.add(objSubModelFacet)

                                }
                                objModelFacet.arrSubFacets = arrSubAttr
                                arrFacet.add(objModelFacet)
                            }
                        }
                    }

                    // Each list collects one recognised facet name; facets with any other label
                    // are read above but produce no attributes.
                    val arrColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrDiscount = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val arrBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    for (i in arrFacet.indices) {
                        // Each value becomes an attribute whose attribute_code is the facet name,
                        // whose label is the value and whose size is its hit count.
                        if (arrFacet[i].label == "color_swatch") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "color_swatch"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                // The new attribute inherits is_added from the entry in
                                // arrListColor with the same label, so selections survive a fresh
                                // answer. Example: if arrListColor holds "Red" with is_added true
                                // and the facet is {Red: 4, Blue: 2}, "Red" stays added and "Blue"
                                // starts unselected. Old values missing from the new facet are
                                // dropped.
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
                        // Same carry-over as for colors, matched by label against arrListSize.
                        if (arrFacet[i].label == "size") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "size"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                var is_found = false
                                // The first label match wins; later duplicates in arrListSize are
                                // not consulted.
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
                        // Same carry-over, matched against arrListDiscount; labels are compared as
                        // the raw facet strings, not parsed as numbers.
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
                        // Same carry-over, matched against arrListBrand.
                        if (arrFacet[i].label == "brand") {
                            for (j in arrFacet[i].arrSubFacets!!.indices) {
                                val objAttr = ProductData.Data.FilterData.FilterAttribute()
                                objAttr.attribute_code = "brand"
                                objAttr.label = arrFacet[i].arrSubFacets!![j].label
                                objAttr.size = arrFacet[i].arrSubFacets!![j].total

                                var is_found = false
                                // Each lookup scans the whole stored list, so the cost grows with
                                // old list size times new value count.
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
                    // The FilterData is built even when every list is empty, so the caller always
                    // receives an object.
                    val modelFilterAttribute = ProductData.Data.FilterData()
                    modelFilterAttribute.arrColor = arrColor
                    modelFilterAttribute.arrSize = arrSize
                    modelFilterAttribute.arrDiscount = arrDiscount
                    modelFilterAttribute.arrBrand = arrBrand
                    isFromFilter = false
                    // While the fragment's UI is inactive, the lists built here are discarded and
                    // nothing reaches getFeatureProductList.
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
