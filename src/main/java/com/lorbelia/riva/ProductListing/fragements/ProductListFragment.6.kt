package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import kotlin.jvm.JvmStatic

/**
 * Fragment listing products with a horizontal row of category filter chips. It keeps the chosen
 * category attributes in arrLisFilterCat.
 */
class ProductListFragment : Fragment() {

    // 0- no cat selected
    // 1- level1 selected
    private var strFilteLevel: String? = ""
    private var lnrLevel1: LinearLayout? = null
    private var lnrLevel2: LinearLayout? = null
    private var lnrLevel3: LinearLayout? = null
    private var scrollCat: HorizontalScrollView? = null
    var strSearchedWord: String? = null
    private var mActivity: HomeActivity? = null
    private var txtSizeSelect = 0f
    private var boolLevel1 = false
    private var first_time_filter = false

    private var homeModel: CollectionListItemModel? = null

    // selected category filters
    private var arrLisFilterCat: ArrayList<FilterAttribute>? = null
    private var strPath: String? = null
    private var model: ProductDetailData? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductListFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Rebuilds the level1 chip row from arrList. first_time clears every is_checked flag.
     * Otherwise checked chips are highlighted. Unchecked chips are hidden unless is_last is true.
     */
    fun showCatLevel1(
        first_time: Boolean,
        is_last: Boolean,
        arrList: ArrayList<FilterAttribute>
    ) {
        val arrLayout = ArrayList<LinearLayout>()
        val arrDelImg = ArrayList<ImageView>()
        // All three rows are emptied first, so a rebuild never stacks on old chips.
        if (lnrLevel1 != null) lnrLevel1!!.removeAllViews()
        if (lnrLevel2 != null) lnrLevel2!!.removeAllViews()
        if (lnrLevel3 != null) lnrLevel3!!.removeAllViews()
        val size = arrList.size
        if (size > 0) {
            var i = 0
            do {
                val lnrLay = createLinearLayout()
                val iconImg = createIcon(arrList[i].icon_url)
                val tv = creteToggle(arrList[i].label)
                val delImg = createCrossIcon()
                // Each id is the chip's index in arrList, so buttonView.id inside the listener
                // indexes arrList directly.
                tv.id = i
                lnrLay.id = i
                delImg.id = i
                if (iconImg != null) {
                    lnrLay.addView(iconImg)
                }
                lnrLay.addView(tv)
                lnrLay.addView(delImg)
                arrLayout.add(lnrLay)
                arrDelImg.add(delImg)
                if (!first_time) {
                    if (arrList[i].is_checked) {
                        tv.visibility = View.VISIBLE
                        tv.isChecked = true
                        tv.textSize = txtSizeSelect
                        arrLayout[i].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrDelImg[i].visibility = View.VISIBLE
                        arrLayout[i].visibility = View.VISIBLE
                    } else if (!is_last) {
                        tv.visibility = View.GONE
                        arrLayout[i].background =
                            activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrLayout[i].visibility = View.GONE
                        arrDelImg[i].visibility = View.GONE
                    }
                } else {
                    arrList[i].is_checked = false
                }
                val finalI = i
                tv.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                    first_time_filter = true
                    if (homeModel != null) homeModel?.has_pattern = 0
                    if (buttonView.isChecked) {
                        arrLayout[finalI].background =
                            activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrDelImg[finalI].visibility = View.VISIBLE
                        arrList[buttonView.id].is_checked = true
                        // arrLisFilterCat must be non-null before any chip is toggled or
                        // auto-selected. It holds the same objects as arrList, so their is_checked
                        // flags are shared.
                        arrLisFilterCat!!.add(arrList[buttonView.id])
                        strFilteLevel = "categories.level1"
                        val arrLevel2 =
                            arrList[buttonView.id].arrSubcat
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            showCatLevel1(false, false, getSelectedCat(arrList))
                        } else {
                            showCatLevel1(false, true, getSelectedCat(arrList))
                        }
                        showCatLevel2(true, false, arrLevel2)
                        val branchUniversalObject = BranchUniversalObject()
                            .setCanonicalIdentifier("Category/"+arrList[finalI].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                            .addContentItems(branchUniversalObject)
                            .logEvent(mActivity)
                    } else {

                        arrLayout[finalI].background =
                            activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrDelImg[finalI].visibility = View.GONE
                        // count the selected level1 categories
                        var count = 0
                        if (arrLisFilterCat != null && arrLisFilterCat!!.size > 0) {
                            val size_level = arrLisFilterCat!!.size
                            var k = 0
                            do {
                                // The chip being unchecked is still flagged here (it is cleared
                                // further down), so count > 1 means another level1 category stays
                                // selected.
                                if (arrLisFilterCat!![k].is_checked && arrLisFilterCat!![k].id.contains(
                                        "categories.level1"
                                    )
                                ) count += 1
                                k++
                            } while (k < size_level)
                        }

                        if (count > 1) {
                            strFilteLevel = "categories.level1"
                        } else {
                            strFilteLevel = "categories.level0"
                        }
                        // Taken before unchecking and used below to drop this category's level2
                        // children. For example, "categories.level1:Eye Care" becomes
                        // "categories.level2:Eye Care".
                        val strValuePrefix = arrList[buttonView.id].id.replace("categories.level1", "categories.level2")
                        arrList[buttonView.id].is_checked = false
                        Collections.sort(
                            getSelectedCat(arrList),
                            GetcategoryComparatorSelandAlpha()
                        )

                        showCatLevel1(false, true, getSelectedCat(arrList))

                        if (arrLisFilterCat!!.size > 0) {
                            var j = 0
                            val size_level = arrLisFilterCat!!.size
                            do {
                                // Only the first entry whose label matches the chip's trimmed text
                                // is removed.
                                if (buttonView.text.trim() == arrLisFilterCat!![j].label) {
                                    arrLisFilterCat!!.removeAt(j)
                                    break
                                }
                                j++
                            } while (j < size_level)
                        }
                        // Walks backwards so removeAt does not shift entries that have not been
                        // checked yet.
                        var k = arrLisFilterCat!!.size - 1
                        while (k >= 0) {
                            if (arrLisFilterCat!![k].id.startsWith(strValuePrefix.toString()) == true) {
                                arrLisFilterCat!!.removeAt(k)
                            }
                            k--
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
                // Tapping anywhere on the chip toggles it.
                lnrLay.setOnClickListener {
                    tv.performClick()
                }
                lnrLevel1?.addView(lnrLay)
                i++
            } while (i < size)
        }
        // Runs once. boolLevel1 is set before the recursive showCatLevel1 call, so that call skips
        // this block and cannot loop.
        if (!boolLevel1 && arrList.size > 0) {
            var i = 0
            val size1 = arrList.size
            do { // check if level 1 is selected pattern came from back and auto select level1
                // e.g. Eye Care > Eye Creams &  Eye Care > Eye Masks
                if (strPath != null && strPath!!.length != 0 && strPath!!.startsWith(
                        arrList[i].id.replace("categories.level1:", "").trim()
                    )
                ) {
                    strFilteLevel = "categories.level1"
                    boolLevel1 = true
                    arrList[i].is_checked = true
                    first_time_filter = true
                    val arrLevel2 = arrList[i].arrSubcat
                    arrLisFilterCat!!.add(arrList[i])
                    if (arrList[i].arrSubcat != null
                        && arrList[i].arrSubcat.size > 0) {
                        showCatLevel1(false, false, getSelectedCat(arrList))
                    } else {
                        showCatLevel1(false, true, getSelectedCat(arrList))
                    }
                    showCatLevel2(true, false, arrLevel2)
                }
                i++
            } while (i < size1)
        }

        if (scrollCat != null) {
                // Posted 100 ms later so the new chips are laid out before scrolling. For Arabic,
                // the row scrolls to its right end.
                scrollCat!!.postDelayed(Runnable {
                    if (AppController.instance.isLangArebic) {
                        scrollCat?.fullScroll(View.FOCUS_RIGHT)
                    }
                }, 100)
        }
    }

    /**
     * Orders unchecked before checked, because false sorts before true. Ties are ordered by label.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<FilterAttribute> {
        override fun compare(s1: FilterAttribute, s2: FilterAttribute): Int {
            val first = s1.is_checked
            val second = s2.is_checked
            val comp = first.compareTo(second)
            if (comp == 0) {
                return s1.label.compareTo(s2.label)
            }
            return comp
        }

    }


}
