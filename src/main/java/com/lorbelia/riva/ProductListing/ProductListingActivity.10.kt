package com.lorbelia.riva.ProductListing

import android.view.View
import android.widget.CompoundButton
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
import java.util.ArrayList
import java.util.Collections

class ProductListingActivity : BaseActivity() {


    private var homeModel: CollectionListItemModel ?= null
    private var model: ProductDetailData ?= null
    private var boolLevel3 : Boolean = false
    private var strPath : String?= null
    private var strFilteLevel : String ?= ""

    private var txtSizeSelect : Float = 0.0f
    private var first_time_filter = false
    private lateinit var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute>
    lateinit var strSearchedWord:String

fun showCatLevel3(first_time : Boolean, arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>){

    val arrLayout =  ArrayList<LinearLayout>()

    val arrIcons = ArrayList<ImageView>()
    findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()

    val sortedCat = getSortedCat(arrList)
    if (sortedCat.size > 0){
        // getSortedCat sorts arrList in place and returns that same list, so sortedCat and arrList
        // share indices.
        for (i in arrList.indices){
           val lnrLayout = createLinearLayout()
            val imgIcon  = createIcon(sortedCat[i].icon_url)
            val toggle =  creteToggle(sortedCat[i].label)
            val imgCross = createCrossIcon()
            // The view ids equal the list index, so the listener can find its entry through
            // sortedCat[p0.id].
            toggle.id = i
            lnrLayout.id = i
            imgCross.id = i
            imgIcon?.let { lnrLayout.addView(it) }
            lnrLayout.addView(toggle)

            lnrLayout.addView(imgCross)

            arrLayout.add(lnrLayout)
            arrIcons.add(imgCross)

            if (!first_time){
                if (sortedCat[i].is_checked){
                    toggle.isChecked = true
                    toggle.textSize = txtSizeSelect
                    arrLayout[i].background = resources.getDrawable(R.drawable.cat_selected)
                    arrIcons[i].visibility = View.VISIBLE
                    arrLayout[i].visibility = View.VISIBLE
                }
            }else{
                // On the first build, every checked flag is cleared, so no row starts selected.
                sortedCat[i].is_checked = false
            }

            val i2 = i
            toggle.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                    first_time_filter = true
                    if (homeModel != null)
                        homeModel?.has_pattern = 0
                    if (p0!!.isChecked){
                        arrLayout[i2].background =  resources.getDrawable(R.drawable.cat_selected)
                        arrIcons[i2].visibility = View.VISIBLE
                        strFilteLevel = "categories.level3"
                       sortedCat[p0.id].is_checked = true
                        arrLisFilterCat.add(sortedCat[p0.id])
                        // Rebuilds every row from the re-sorted list, so the views and listeners
                        // made in this pass are discarded.
                        showCatLevel3(false,sortedCat)

                        val universalObject = BranchUniversalObject()
                        universalObject.canonicalIdentifier = "Category/" + sortedCat[i2].label.toString()
                        val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                        branchEvent.addContentItems(universalObject)
                        branchEvent.logEvent(this@ProductListingActivity)
                    }else{
                        arrLayout[i2].background =  resources.getDrawable(R.drawable.cat_unseleted)
                        arrIcons[i2].visibility = View.GONE

                        // Counted before this entry's flag is cleared below, and the entry in
                        // arrLisFilterCat is the same object as the one in sortedCat, so it still
                        // counts. Two checked, unchecking one, gives a count of 2 and the level
                        // stays "categories.level3". One checked gives a count of 1 and the level
                        // falls back to "categories.level2".
                        var countChecked = 0
                        arrLisFilterCat?.let {
                            for (i in it.indices){
                                if (it[i].is_checked && it[i].id.contains("categories.level3"))
                                    countChecked = countChecked + 1
                            }
                        }

                        if (countChecked > 1) {
                            strFilteLevel = "categories.level3"
                        }else{
                            strFilteLevel = "categories.level2"
                        }

                        sortedCat[p0.id].is_checked = false
                        showCatLevel3(false,sortedCat)

                        // Removes only the first entry whose label matches the trimmed toggle
                        // text. Breaking right after the removal keeps the shifted indices from
                        // being read.
                        for (i in 0..arrLisFilterCat.size -1){
                            if (p0.text.trim() == arrLisFilterCat[i].label){
                                arrLisFilterCat.removeAt(i)
                                break
                            }
                        }
                    }
                   resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
            })
            // A tap anywhere on the row toggles it and fires the same listener.
            lnrLayout.setOnClickListener{
                toggle.performClick()
            }
            findViewById<LinearLayout>(R.id.lnrLevel3).addView(lnrLayout)
        }
    }

    // Pre-select the level-3 category that matches the current path
    if (!boolLevel3){
        if (sortedCat.size > 0) {
            for (i in sortedCat.indices) {

                // The category id minus its "categories.level3:" prefix is matched as a prefix of
                // strPath. The recursive call below already has boolLevel3 set, so it skips this
                // block.
                if (strPath != null && strPath?.startsWith(sortedCat[i].id.replace("categories.level3:", "").trim())!!) {
                    strFilteLevel = "categories.level3"
                    boolLevel3 = true
                    sortedCat[i].is_checked =  true
                    first_time_filter = true
                    arrLisFilterCat.add(sortedCat[i])
                    showCatLevel3(false, sortedCat)
                }
            }
        }
    }

    // Posted 100 ms later, presumably so the rows added above are laid out first. When
    // isLangArebic() is true, the strip starts scrolled to its right end.
    findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
        if (AppController.getInstance().isLangArebic()){
            findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(View.FOCUS_RIGHT)
        }
    }, 100)

    }



    private fun getSortedCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        var checkType: Boolean =false
        var tempSortedList = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

        // Any checked entry selects SortedCatComparator, otherwise OriginalCatComparator. Both
        // sort the caller's list in place.
        if (arrList.size > 0){
            for (i in arrList.indices){
                if (arrList[i].is_checked){
                    checkType = true
                    break
                }
            }
        }

        if (checkType){
            Collections.sort(arrList,SortedCatComparator())
            tempSortedList = arrList
        }else{
            tempSortedList = getOriginalCat(arrList)
        }
        return tempSortedList
    }



    /**
     * This and the helpers below reorder the given list in place and return that same list.
     */
    private fun getSelectedCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, SelectedCatComparator())
        return arrList
    }

    private fun getOriginalCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, OriginalCatComparator())
        return arrList
    }


    private fun getAlphabeticalCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, AlphabeticalCatComparator())
        return arrList
    }


    private fun getAlphabeticalList(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, AlphabeticalListComparator())
        return arrList
    }

}
