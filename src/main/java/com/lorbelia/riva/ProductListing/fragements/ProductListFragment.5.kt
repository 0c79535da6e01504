package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController

class ProductListFragment : Fragment() {
    var strSearchedWord: String? = null
    private var boolLevel0 = false
    private var first_time_filter = false
    private var scrollCat: HorizontalScrollView? = null
    private var arrListMainCategory: ArrayList<FilterAttribute> = ArrayList()
    private var arrLisFilterCat = ArrayList<FilterAttribute>()
    private var lnrLevel0: LinearLayout? = null
    private var lnrLevel1: LinearLayout? = null
    private var lnrLevel2: LinearLayout? = null
    private var lnrLevel3: LinearLayout? = null
    private var model: ProductDetailData? = null
    private var homeModel: CollectionListItemModel? = null
    private var strPath: String? = null
    private var strFilteLevel: String? = null
    private var txtSizeSelect = 0f
    private var maxPrice = 0.0

    private fun showCatLevel0(first_time: Boolean) {
        // The active category filter list starts empty on every rebuild. Callers add the selected
        // category after this returns.
        arrLisFilterCat = ArrayList<FilterAttribute>()
        val arrListLayouts = ArrayList<LinearLayout>()
        val arrListImageCross = ArrayList<ImageView>()
        lnrLevel0?.removeAllViews()
        lnrLevel1?.removeAllViews()
        lnrLevel2?.removeAllViews()
        lnrLevel3?.removeAllViews()
        val loopSize = arrListMainCategory.size
        if (loopSize > 0) {
            for (j in 0 until loopSize) {
                val layoutBtn = createLinearLayout()
                val img = createIcon(arrListMainCategory[j].icon_url)
                var btnToggle = creteToggle(arrListMainCategory[j].label)
                var imgChkCross = createCrossIcon()
                // Each toggle, chip and cross icon gets its loop index as its id, so buttonView.id
                // in the listener indexes arrListMainCategory.
                btnToggle.id = j
                layoutBtn.id = j
                imgChkCross.id = j
                if (img != null) {
                    layoutBtn.addView(img)
                }
                layoutBtn.addView(btnToggle)
                layoutBtn.addView(imgChkCross)
                arrListLayouts.add(layoutBtn)
                arrListImageCross.add(imgChkCross)
                // On a rebuild that is not the first, only checked categories stay visible.
                // Unchecked ones are set to GONE, which collapses the row to the selection.
                if (!first_time) {
                    if (arrListMainCategory[j].is_checked) {
                        btnToggle.isChecked = true
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrListImageCross[j].visibility = View.VISIBLE
                        btnToggle.visibility = View.VISIBLE
                        arrListLayouts[j].visibility = View.VISIBLE
                        btnToggle.textSize = txtSizeSelect
                    } else {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        btnToggle.visibility = View.GONE
                        arrListLayouts[j].visibility = View.GONE
                        arrListImageCross[j].visibility = View.GONE
                    }
                }
                btnToggle.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    // Toggling any category clears has_pattern on homeModel.
                    if (homeModel != null) {
                        homeModel?.has_pattern = 0
                    }
                    if (buttonView.isChecked) {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrListMainCategory[buttonView.id].is_checked = true
                        arrListImageCross[j].visibility = View.VISIBLE
                        // Rebuilding the row from inside the listener replaces every chip,
                        // including the one that fired. The new views read their state from
                        // is_checked, which is set just above.
                        showCatLevel0(false)
                        showCatLevel1(true, false, arrListMainCategory[buttonView.id].arrSubcat)
                        arrLisFilterCat.add(arrListMainCategory[buttonView.id])
                        strFilteLevel = "categories.level0"
                    } else {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrListMainCategory.get(buttonView.id).is_checked = false
                        arrListImageCross.get(j).visibility = View.GONE
                        // After an uncheck, the row is rebuilt with first_time true, so every
                        // category shows again without the hide-unchecked pass.
                        showCatLevel0(true)
                        strFilteLevel = "zero"
                        val size = arrLisFilterCat.size
                        if (size > 0) {
                            for (i in 0 until size) {
                                if (buttonView.getText().trim() == arrLisFilterCat.get(i).label) {
                                    arrLisFilterCat.removeAt(i)
                                }
                            }
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
                // Tapping anywhere on the chip is forwarded to the toggle, so the checked-change
                // listener handles it.
                layoutBtn.setOnClickListener({ btnToggle.performClick() })
                lnrLevel0?.addView(layoutBtn)
            }
        }
        // Preselect the top-level category that matches the current path
        if (!boolLevel0) {
            var isSub0CatSelected = false
            val subCatSize = arrListMainCategory.size
            if (subCatSize > 0) {
                for (i in 0 until subCatSize) {
                    // Matches an exact label or any strPath that begins with a category's label.
                    // Every match is checked, added to arrLisFilterCat and has its subcategories
                    // shown.
                    if (strPath != null && (strPath == arrListMainCategory.get(i).label || strPath!!.startsWith(
                            arrListMainCategory.get(
                                i
                            ).label
                        ))
                    ) {
                        strFilteLevel = "categories.level0"
                        // boolLevel0 is set before the nested showCatLevel0(false) call so that
                        // call skips this block. Without it, the rebuild would keep matching the
                        // same category and recurse forever.
                        boolLevel0 = true
                        arrListMainCategory.get(i).is_checked = true
                        first_time_filter = true
                        showCatLevel0(false)
                        arrLisFilterCat.add(arrListMainCategory.get(i))
                        if (arrListMainCategory.get(i).arrSubcat.size > 0) {
                            showCatLevel1(true, false, arrListMainCategory.get(i).arrSubcat)
                        }
                        isSub0CatSelected = true
                    }
                }
            }
            // When strPath matches no top-level category, maxPrice is reset to 0.0.
            if (!isSub0CatSelected) {
                maxPrice = 0.0
            }
        }
        if (scrollCat != null) {
            // The 100 ms delay lets the rebuilt row be laid out first, because fullScroll needs
            // the measured width. When isLangArebic is true, the row jumps to its right end.
            scrollCat!!.postDelayed(object : Runnable {
                override fun run() {
                    if (AppController.getInstance().isLangArebic) {
                        if (scrollCat != null) {
                            scrollCat!!.fullScroll(View.FOCUS_RIGHT)
                        }
                    }
                }
            }, 100)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProductListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment {
            // The arguments are stored under the keys "param1" and "param2".
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.setArguments(args)
            return fragment
        }
    }
}
