package com.lorbelia.riva.ProductListing

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Collections

// This file shows part of the class ProductListingActivity. This part builds the level 1 and
// level 2 category toggles, their check handling and the scroll after they are laid out.
// Members used here and declared in other parts of the class:
// private fun resetFilterForCat()
// private fun productListAlgolia(strFilterType: String, strQuery: String?, show_progress: Boolean)
// private fun createLinearLayout(): LinearLayout
// private fun creteToggle(name: String): ToggleButton
// private fun createIcon(url: String): ImageView?
// private fun createCrossIcon(): ImageView
// fun showCatLevel3(first_time: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>)
// private fun getSelectedCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>

class ProductListingActivity : BaseActivity() {
    /**
     * One-time flags: once set, the strPath-based auto-selection for that level is skipped.
     */
    private var boolLevel1 = false
    private var boolLevel2 = false
    private var homeModel: CollectionListItemModel? = null
    private var model: ProductDetailData? = null
    private var txtSizeSelect = 0f
    internal var strSearchedWord: String? = null
    private var first_time_filter = false
    /**
     * Selections from every level accumulate here. Unchecking a category removes it and its
     * descendants.
     */
    private var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var strPath: String? = null
    /**
     * Holds "categories.level0", "categories.level1" or "categories.level2" and follows the
     * deepest level that still has a selection.
     */
    private var strFilteLevel: String? = null

    /**
     * Rebuilds the level-1 strip and clears levels 2 and 3 below it. Each toggle, row and cross
     * icon gets its list index as its view id, and the check listener uses that id to index
     * arrList. With first_time every item is reset to unchecked. Otherwise checked items are shown
     * as selected, and unchecked ones are hidden unless is_last.
     */
    fun showCatLevel1(first_time: Boolean, is_last: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        val arrLnrLyt = ArrayList<LinearLayout>()
        val arrCrossIcons = ArrayList<ImageView>()
        findViewById<LinearLayout>(R.id.lnrLevel1).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        if (arrList.isNotEmpty()) {
            for (z in arrList.indices) {
                val lnrHor = createLinearLayout()
                val icon1 = createIcon(arrList[z].icon_url)
                val btn = creteToggle(arrList[z].label)
                val imgViewCross = createCrossIcon()
                btn.id = z
                lnrHor.id = z
                imgViewCross.id = z
                if (icon1 != null) {
                    lnrHor.addView(icon1)
                }
                lnrHor.addView(btn)
                lnrHor.addView(imgViewCross)
                arrLnrLyt.add(lnrHor)
                arrCrossIcons.add(imgViewCross)
                if (first_time) {
                    arrList[z].is_checked = false
                } else {
                    if (arrList[z].is_checked) {
                        btn.visibility = View.VISIBLE
                        // The listener is attached further down, so checking the toggle here
                        // redraws the selected state without firing a filter update.
                        btn.isChecked = true
                        btn.textSize = txtSizeSelect
                        arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[z].visibility = View.VISIBLE
                        arrLnrLyt[z].visibility = View.VISIBLE
                    } else {
                        if (!is_last) {
                            btn.visibility = View.GONE
                            arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_unseleted)
                            arrLnrLyt[z].visibility = View.GONE
                            arrCrossIcons[z].visibility = View.GONE
                        }
                    }
                }
                val postion = z
                btn.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    if (homeModel != null) {
                        homeModel?.has_pattern = 0
                    }

                    if (isChecked) {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[postion].visibility = View.VISIBLE
                        arrList[buttonView.id].is_checked = true
                        arrLisFilterCat.add(arrList[buttonView.id])

                        strFilteLevel = "categories.level1"
                        val arrSubcatLevl2 = arrList[buttonView.id].arrSubcat
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            // Redraws level 1 with only the selected entries. is_last is false
                            // when the chosen category has subcategories, which hides the
                            // unselected siblings. Level 2 then starts fresh from those
                            // subcategories.
                            showCatLevel1(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                        } else {
                            showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        }
                        showCatLevel2(first_time = true, is_last = false, arrList = arrSubcatLevl2)

                        // A view event is logged only when a category is selected, not when it is
                        // cleared.
                        val lp = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrList[postion].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(lp)
                                .logEvent(this)

                    } else {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_unseleted)
                        arrCrossIcons[postion].visibility = View.GONE
                        var countSelectedCat = 0
                        if (arrLisFilterCat != null && arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                // The item being unchecked is still flagged checked until it is
                                // cleared further down, so it is counted here. A count above 1
                                // means another level-1 category is still selected. For example,
                                // with two selected and one removed the count is 2 and the level
                                // stays level1.
                                if (arrLisFilterCat[i].is_checked) {
                                    if (arrLisFilterCat[i].id.contains("categories.level1")) {
                                        countSelectedCat++
                                    }
                                }
                                ++i
                            }
                        }
                        if (countSelectedCat > 1) {
                            strFilteLevel = "categories.level1"
                        } else {
                            strFilteLevel = "categories.level0"
                        }
                        // Turns this item's id into the prefix its level-2 children use, so that
                        // its descendants can be dropped from the selection below. For example
                        // "categories.level1:X" becomes "categories.level2:X".
                        val catFilterName = arrList[buttonView.id].id.replace("categories.level1", "categories.level2")
                        arrList[buttonView.id].is_checked = false
                        Collections.sort(getSelectedCat(arrList), GetcategoryComparatorSelandAlpha())
                        showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        if (arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                // Matches on the trimmed toggle text against the label and removes
                                // only the first match.
                                if (buttonView.text.trim() == arrLisFilterCat[i].label) {
                                    arrLisFilterCat.removeAt(i)
                                    break
                                }
                                ++i
                            }
                        }
                        // Walks backwards so removing an entry does not shift the indices still to
                        // be checked.
                        for (i in arrLisFilterCat.size - 1 downTo 0) {
                            if (arrLisFilterCat[i].id.startsWith(catFilterName)) {
                                arrLisFilterCat.removeAt(i)
                            }
                        }
                    }
                    // Runs after every check change so the product list is reloaded with the
                    // updated category selection.
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }


                // Tapping anywhere on the row, including the icon or the cross, toggles the
                // button.
                lnrHor.setOnClickListener({ btn.performClick() })

                findViewById<LinearLayout>(R.id.lnrLevel1).addView(lnrHor)
            }
        }

        //To Auto Select the First Time
        if (!boolLevel1) {
            if (arrList.isNotEmpty()) {
                for (i in arrList.indices) {
                    if (strPath != null) {
                        // Selects the category whose id, without its level prefix, is a leading
                        // part of strPath.
                        if (strPath!!.startsWith(arrList[i].id.replace("categories.level1:", "").trim())) {
                            strFilteLevel = "categories.level1"
                            // The flag is set before the recursive redraw, so the nested call
                            // skips this block and auto-selection runs once per activity.
                            boolLevel1 = true
                            arrList[i].is_checked = true
                            first_time_filter = true
                            val arrSubcatLvl2 = arrList[i].arrSubcat
                            arrLisFilterCat.add(arrList[i])
                            if (arrList[i].arrSubcat != null && arrList[i].arrSubcat.size > 0) {
                                showCatLevel1(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                            } else {
                                showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                            }
                            showCatLevel2(first_time = true, is_last = false, arrList = arrSubcatLvl2)
                        }
                    }
                }
            }
        }

        // Runs after the toggles have been added and laid out. For Arabic the strip is scrolled
        // fully right, where its start sits.
        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }
        }, 100)
    }

    /**
     * Same layout and rules as level 1, one level down. It clears only levels 2 and 3, and
     * selecting an item opens level 3 from its subcategories.
     */
    fun showCatLevel2(first_time: Boolean, is_last: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        val arrLnrLyt = ArrayList<LinearLayout>()
        val arrCrossIcons = ArrayList<ImageView>()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        if (arrList.isNotEmpty()) {
            for (z in arrList.indices) {
                val lnrHor = createLinearLayout()
                val icon1 = createIcon(arrList[z].icon_url)
                val btn = creteToggle(arrList[z].label)
                val imgViewCross = createCrossIcon()
                btn.id = z
                lnrHor.id = z
                imgViewCross.id = z
                if (icon1 != null) {
                    lnrHor.addView(icon1)
                }
                lnrHor.addView(btn)
                lnrHor.addView(imgViewCross)
                arrLnrLyt.add(lnrHor)
                arrCrossIcons.add(imgViewCross)

                if (first_time) {
                    arrList[z].is_checked = false
                } else {
                    if (arrList[z].is_checked) {
                        btn.visibility = View.VISIBLE
                        btn.isChecked = true
                        btn.textSize = txtSizeSelect
                        arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[z].visibility = View.VISIBLE
                        arrLnrLyt[z].visibility = View.VISIBLE
                    } else {
                        if (!is_last) {
                            btn.visibility = View.GONE
                            arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_unseleted)
                            arrLnrLyt[z].visibility = View.GONE
                            arrCrossIcons[z].visibility = View.GONE
                        }
                    }
                }

                val postion = z
                btn.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    if (homeModel != null) {
                        homeModel?.has_pattern = 0
                    }
                    if (isChecked) {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[postion].visibility = View.VISIBLE
                        strFilteLevel = "categories.level2"
                        arrList[buttonView.id].is_checked = true
                        arrLisFilterCat.add(arrList[buttonView.id])
                        val arrSubcatLvl3 = arrList[buttonView.id].arrSubcat
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            showCatLevel2(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                        } else {
                            showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        }
                        showCatLevel3(first_time = true, arrList = arrSubcatLvl3)

                        val lp = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrList[postion].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(lp)
                                .logEvent(this)
                    } else {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_unseleted)
                        arrCrossIcons[postion].visibility = View.GONE
                        var countSelectedCat = 0
                        if (arrLisFilterCat != null && arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                if (arrLisFilterCat[i].is_checked) {
                                    // As at level 1, the item being unchecked is still counted.
                                    // With fewer than two level-2 selections the filter falls back
                                    // to level1.
                                    if (arrLisFilterCat[i].id.contains("categories.level2")) {
                                        countSelectedCat++
                                    }
                                }
                                ++i
                            }
                        }
                        if (countSelectedCat > 1) {
                            strFilteLevel = "categories.level2"
                        } else {
                            strFilteLevel = "categories.level1"
                        }
                        // Builds the level-3 prefix of this item, for example
                        // "categories.level2:X" becomes "categories.level3:X". Entries with that
                        // prefix are removed below.
                        val catFilterName = arrList[buttonView.id].id.replace("categories.level2", "categories.level3")
                        arrList[buttonView.id].is_checked = false
                        Collections.sort(getSelectedCat(arrList), GetcategoryComparatorSelandAlpha())
                        showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))

                        if (arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                if (buttonView.text.trim() == arrLisFilterCat[i].label) {
                                    arrLisFilterCat.removeAt(i)
                                    break
                                }
                                ++i
                            }
                        }
                        for (i in arrLisFilterCat.size - 1 downTo 0) {
                            if (arrLisFilterCat[i].id.startsWith(catFilterName)) {
                                arrLisFilterCat.removeAt(i)
                            }
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }
                lnrHor.setOnClickListener({ btn.performClick() })
                findViewById<LinearLayout>(R.id.lnrLevel2).addView(lnrHor)
            }
        }

        //TO Auto Select Level 2
        if (!boolLevel2) {
            if (arrList.isNotEmpty()) {
                for (i in arrList.indices) {
                    if (strPath != null) {
                        if (strPath!!.startsWith(arrList[i].id.replace("categories.level2:", "").trim())) {
                            strFilteLevel = "categories.level2"
                            // Latched before the recursive redraw so the nested call does not
                            // auto-select again.
                            boolLevel2 = true
                            arrList[i].is_checked = true
                            first_time_filter = true
                            arrLisFilterCat.add(arrList[i])
                            val arrSubcatLvl3 = arrList[i].arrSubcat
                            if (arrList[i].arrSubcat != null && arrList[i].arrSubcat.size > 0) {
                                showCatLevel2(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                            } else {
                                showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                            }
                            showCatLevel3(first_time = true, arrList = arrSubcatLvl3)
                        }
                    }
                }
            }
        }

        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }
        }, 100)
    }

    /**
     * Orders unchecked entries before checked ones, then alphabetically by label.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {

        override fun compare(fs1: ProductData.Data.FilterData.FilterAttribute, fs2: ProductData.Data.FilterData.FilterAttribute): Int {
            var c: Int
            // Booleans compare false before true, so unchecked items sort ahead of checked ones,
            // and ties sort by label.
            c = fs1.is_checked.compareTo(fs2.is_checked)
            if (c == 0)
                c = fs1.label.compareTo(fs2.label)
            return c
        }

    }
}
