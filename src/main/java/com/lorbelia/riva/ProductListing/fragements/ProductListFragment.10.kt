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

class    ProductListFragment : Fragment() {

    private var mActivity: HomeActivity? = null
    private lateinit var strFilteLevel: String
    private var strPath: String? = null
    private var lnrLevel2: LinearLayout? = null
    private var lnrLevel3: LinearLayout? = null
    private var scrollCat: HorizontalScrollView? = null
    private var boolLevel2 = false
    private var homeModel: CollectionListItemModel? = null
    private var loading: Dialog? = null

    private var model: ProductDetailData? = null
    private var txtSizeSelect = 0f

    internal lateinit var strSearchedWord: String
    private var first_time_filter: Boolean = false

    private var arrLisFilterCat = ArrayList<ProductData.Data.FilterData.FilterAttribute>()


    /**
     * Boolean ordering puts false before true, so unchecked attributes sort ahead of checked ones.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {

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

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered.
     */
    private fun getAlphabeticalList(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(
                o1: ProductData.Data.FilterData.FilterAttribute,
                o2: ProductData.Data.FilterData.FilterAttribute): Int {
                return o1.label.compareTo(o2.label)
            }
        })
        return arrList
    }

    /*
    * Dynamically Creating Toggle Button UI and Adding them in linear Layout
    * */
    fun showCatLevel2(first_time: Boolean, is_last: Boolean, arrList: java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>) {

        val arrLinLayouts = ArrayList<LinearLayout>()
        val arrCross = ArrayList<ImageView>()

        this.lnrLevel2?.removeAllViews()
        this.lnrLevel3?.removeAllViews()

        for (i in 0 until arrList.size) {
            val dynamicLinearLayoutCreate = createLinearLayout()
            val dynamicIconImageCreate = createIcon(arrList.get(i).icon_url)
            val dynamicToggleButtonCreate = creteToggle(arrList.get(i).label)
            val dynamicCloseIconImageCreate = createCrossIcon()

            // Button, row and cross all share the list index as their id. The listener uses
            // buttonView.id to index arrList, so the ids must equal positions.
            dynamicToggleButtonCreate.id = i
            dynamicLinearLayoutCreate.id = i
            dynamicCloseIconImageCreate.id = i

            if (dynamicIconImageCreate != null) dynamicLinearLayoutCreate.addView(dynamicIconImageCreate)
            dynamicLinearLayoutCreate.addView(dynamicToggleButtonCreate)
            dynamicLinearLayoutCreate.addView(dynamicCloseIconImageCreate)
            arrLinLayouts.add(dynamicLinearLayoutCreate)
            arrCross.add(dynamicCloseIconImageCreate)

            // On a first draw every item is unchecked. Afterwards, checked items are drawn
            // selected, and unchecked ones are hidden unless is_last, in which case they keep
            // their default look.
            if (!first_time) {
                if (arrList.get(i).is_checked) {

                    dynamicToggleButtonCreate.visibility = View.VISIBLE

                    dynamicToggleButtonCreate.isChecked = true
                    dynamicToggleButtonCreate.textSize = txtSizeSelect

                    // The drawable is only loaded while the fragment is attached, yet mActivity
                    // must still be non-null here.
                    if (isAdded && activity != null) {
                        arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected)
                    }
                    arrCross.get(i).visibility = View.VISIBLE
                    arrLinLayouts.get(i).visibility = View.VISIBLE

                }

                else if (!is_last) {
                    dynamicToggleButtonCreate.visibility = View.GONE
                    if (isAdded && activity != null)
                        arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted)
                    arrLinLayouts.get(i).visibility = View.GONE
                    arrCross.get(i).visibility = View.GONE
                }
            }
            else
                arrList.get(i).is_checked = false

            dynamicToggleButtonCreate.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    first_time_filter = true

                    if (homeModel!=null)
                        homeModel?.has_pattern=0

                    if (buttonView!=null && buttonView.isChecked) {


                        if (isAdded && activity != null )
                            arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected)

                        arrCross.get(i).visibility = View.VISIBLE

                        strFilteLevel = "categories.level2"


                        arrList.get(buttonView.id).is_checked = true
                        arrLisFilterCat.add(arrList.get(buttonView.id))
                        var arrSubCat = arrList.get(buttonView.id).arrSubcat
                        if (arrList.get(buttonView.id).arrSubcat.size > 0) {
                            // Rebuilds the strip from only the selected categories. This removes
                            // and recreates every row, including this button. is_last is false
                            // only when the chosen category has subcategories.
                            showCatLevel2(false, false, getSelectedCat(arrList))
                        } else {
                            showCatLevel2(false, true, getSelectedCat(arrList))
                        }
                        showCatLevel3(true, arrSubCat)

                        val catListContentItm = BranchUniversalObject().setCanonicalIdentifier("Category/"+arrList.get(i).label)
                        val callCatBranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS).addContentItems(catListContentItm)
                        callCatBranchEvent.logEvent(mActivity!!)
                    } else {
                        if (isAdded && activity != null )
                            arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted)
                        arrCross.get(i).visibility = View.GONE
                        // The item being unchecked is still flagged checked at this point, because
                        // it is cleared below. A count above 1 therefore means at least one other
                        // level2 category stays selected.
                        var count = 0
                        if(arrLisFilterCat!=null && !arrLisFilterCat.isEmpty()){
                            for (i in 0 until arrLisFilterCat.size) {
                                if (arrLisFilterCat.get(i).is_checked && arrLisFilterCat.get(i).id.contains(
                                        "categories.level2"
                                    )) {
                                    count++
                                }
                            }
                        }

                                     if(count > 1){
                                         strFilteLevel = "categories.level2"
                                     }else{
                                         strFilteLevel = "categories.level1"
                                     }
                                     
                        // Swaps level2 for level3 in the unchecked item's id. That gives the
                        // prefix its subcategory filters share.
                        var newReplaceString = arrList.get(buttonView?.id!!).id.replace("categories.level2", "categories.level3")
                        arrList.get(buttonView?.id!!).is_checked = false
                        Collections.sort(getSelectedCat(arrList),GetcategoryComparatorSelandAlpha())

                        showCatLevel2(false, true, getSelectedCat(arrList))

                        // Removes only the first filter whose label equals the trimmed button
                        // text.
                        for (i in 0 until arrLisFilterCat.size) {
                            if (buttonView?.text?.trim()!!.equals(arrLisFilterCat[i].label)) {
                                arrLisFilterCat.removeAt(i)
                                break
                            }
                        }

                        // Walks backwards so that removeAt does not shift entries that have not
                        // been checked yet. It drops every filter whose id starts with the level3
                        // prefix of the unchecked category, so its subcategories go with it.
                        var j = arrLisFilterCat.size - 1
                                                 while (j >= 0) {
                                                    if (arrLisFilterCat[j].id.startsWith(newReplaceString)) {
                                                        arrLisFilterCat.removeAt(j)
                                                    }
                                                    j--
                                                 }
                    }


                    // Both the check and uncheck paths end by resetting category filters and
                    // reloading the product list.
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }

            })

            // Tapping anywhere on the row toggles its button.
            dynamicLinearLayoutCreate.setOnClickListener { dynamicToggleButtonCreate.performClick() }
            lnrLevel2?.addView(dynamicLinearLayoutCreate)
        }

        if (!boolLevel2 && arrList.size > 0) {
            for (i in 0 until arrList.size) {
                // Strips the "categories.level2:" prefix from the id and checks whether strPath
                // begins with what remains. For example, id "categories.level2:X" matches any
                // strPath starting with "X".
                if (strPath != null && strPath!!.startsWith(arrList.get(i).id.replace("categories.level2:", "").trim())) {
                    strFilteLevel = "categories.level2"
                    // Set before the recursive call so the nested showCatLevel2 does not run this
                    // preselection again. It runs at most once per fragment.
                    boolLevel2 = true
                    arrList.get(i).is_checked = true
                    first_time_filter = true
                    arrLisFilterCat.add(arrList.get(i))
                    var arrSubCat = arrList.get(i).arrSubcat
                    if (arrList.get(i).arrSubcat != null && arrList.get(i).arrSubcat.size > 0) {
                        showCatLevel2(false, false, getSelectedCat(arrList))

                    } else {
                        showCatLevel2(false, true,  getSelectedCat(arrList))

                    }
                    showCatLevel3(true, arrSubCat)
                }

            }
        }

        // Waits 100 ms so the newly added rows are laid out first. In Arabic the strip is then
        // scrolled to its right end.
        scrollCat?.postDelayed(  {
            if (AppController.getInstance().isLangArebic()) {
                scrollCat?.fullScroll(View.FOCUS_RIGHT)

            }
        },100)
    }

    private fun showProgress() {
        // Dismisses any previous dialog first so that only one loading view is ever shown.
        if (loading != null && loading!=null) {
            loading!!.dismiss()
        }

        // Skipped while the activity is finishing. mActivity must not be null here.
        if (!mActivity!!.isFinishing()) {

            loading = Dialog(mActivity!! as Context, R.style.TranslucentDialog)

            loading?.setContentView(R.layout.custom_loading_view)

            loading?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading?.show()
            // Touches outside the dialog do not close it.
            loading?.setCanceledOnTouchOutside(false)
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProductListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductListFragment().apply {
                // The values are stored under the keys "param1" and "param2".
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
