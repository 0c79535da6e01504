package com.lorbelia.riva.ProductListing.fragements

import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Collections

class ProductListFragment : Fragment(){

    private val ZERO_0 = 0
    private val TWO_02 = 2f
    private val SIZE_SAME_1 = 1

    private var scrollCat: HorizontalScrollView? = null
    private var lnrLevel3: LinearLayout? = null
    private var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()

    var currentPage = 0
    var totalPages = 0
    private var index: Index? = null
    private var query: Query? = null
    private var strPath: String? = null
    private var strFilteLevel: String? = null
    var strSearchedWord : String? = null
    private var boolLevel3 = false
    private var txtSizeSelect: Float = 0f
    private var txtSizeUnSelect: Float = 0f

    private var mActivity: HomeActivity? = null
    private var homeModel: CollectionListItemModel? = null
    private var typeBold: Typeface? = null
    private var loading:Dialog? = null

    private lateinit var model: ProductDetailData
    private var first_time_filter = false
    private var fiveDp = 5
    private var tenDp = 10
    private var fifteenDp = 15
    private var twentyDp = 20


    fun showCatLevel3(first_time: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {

        val arrLiner : ArrayList<LinearLayout> = arrayListOf()
        val arrCross : ArrayList<ImageView> = arrayListOf()

        lnrLevel3?.removeAllViews()

        var arrListCat = arrList

        arrListCat = getSortedCat(arrListCat)

        arrListCat.size.takeIf { it > ZERO_0 }?.let {
            for (i in ZERO_0 until it) {

                val ll = createLinearLayout()
                val icon = createIcon(arrListCat.get(i).icon_url)
                val toggle = creteToggle(arrListCat.get(i).label)
                val cross = createCrossIcon()
                // Each view's id is its position in arrListCat. The listener relies on this, using
                // buttonView.getId() to find the matching entry.
                toggle.setId(i)
                ll.setId(i)
                cross.setId(i)
                icon?.let {
                    ll.addView(it)
                }
                ll.addView(toggle)
                ll.addView(cross)
                arrLiner.add(ll);
                arrCross.add(cross);

                // On a first build, every flag is cleared, so no chip starts selected.
                if (!first_time) {
                    if (arrListCat.get(i).is_checked) {
                        toggle.setChecked(true);
                        toggle.setTextSize(txtSizeSelect)
                        if(activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected))
                        }
                        arrCross.get(i).setVisibility(View.VISIBLE)
                        arrLiner.get(i).setVisibility(View.VISIBLE)
                    }
                } else {
                    arrListCat.get(i).set_checked(false);
                }
                toggle.setOnCheckedChangeListener { buttonView, isChecked ->

                    first_time_filter = true
                    homeModel?.setHas_pattern(0)
                    if (buttonView?.isChecked() == true) {
                        if(isAdded && activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected))
                        }
                        arrCross.get(i).setVisibility(View.VISIBLE)
                        strFilteLevel = "categories.level3"
                        arrListCat.get(buttonView.getId()).set_checked(true)
                        arrLisFilterCat.add(arrListCat.get(buttonView.getId()))

                        // This rebuilds the whole row from the is_checked flags with first_time
                        // false, so the shown selection follows the data rather than the toggle.
                        showCatLevel3(false, arrListCat)

                        /*Branch Events*/
                        var buo: BranchUniversalObject? = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrListCat.get(i).label);

                        var branchEventAdd2Cart: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(buo);
                        branchEventAdd2Cart.logEvent(mActivity!!);

                    } else {
                        if(isAdded && activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted))
                        }
                        arrCross.get(i).setVisibility(View.GONE)

                        // The entry being unchecked is still flagged here, as its flag is cleared
                        // only below, so it is counted when the same object sits in
                        // arrLisFilterCat. With two level-3 picks, unchecking one gives 2, so the
                        // filter stays at level 3. With one pick it gives 1, and the filter falls
                        // back to level 2.
                        var intCount = 0
                        for (m in arrLisFilterCat.indices) {
                            if(arrLisFilterCat.get(m).is_checked) {
                                if(arrLisFilterCat.get(m).id.contains("categories.level3")) {
                                    intCount += 1
                                }
                            }
                        }
                        strFilteLevel = if (intCount > 1) {
                            "categories.level3"
                        } else {
                            "categories.level2"
                        }
                        arrListCat.get(buttonView.getId()).set_checked(false)
                        showCatLevel3(false, arrListCat)
                        // This removes only the first entry whose label equals the trimmed button
                        // text. The break stops the loop from running on indices that shifted
                        // after removeAt.
                        for (index in arrLisFilterCat.indices) {
                            val strContain = buttonView.getText()
                            if(strContain != null) {
                                if (strContain.trim() == arrLisFilterCat.get(index).label) {
                                    arrLisFilterCat.removeAt(index)
                                    break
                                }
                            }
                        }

                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }

                // A tap anywhere on the chip goes to the toggle, so its change listener runs.
                ll.setOnClickListener() {
                    toggle.performClick()
                }
                lnrLevel3?.addView(ll)
            }
        }


        // Preselect the level 3 categories that match the current path, only once
        if (!boolLevel3) {
            for (i in arrListCat.indices) {
                if (strPath != null) {
                    // The "categories.level3:" prefix is stripped before a prefix match against
                    // strPath. For example, an id of "categories.level3:A > B" matches a path of
                    // "A > B > C".
                    if(strPath!!.startsWith(arrListCat.get(i).id.replace("categories.level3:", "").trim())){
                        strFilteLevel = "categories.level3"
                        // The flag is set before the recursive call, so the rebuilt row does not
                        // preselect again.
                        boolLevel3 = true;
                        arrListCat.get(i).set_checked(true);
                        first_time_filter = true;
                        arrLisFilterCat.add(arrListCat.get(i));
                        showCatLevel3(false, arrListCat);
                    }
                }
            }
        }

        // The 100 ms delay lets the new chips lay out before scrolling. For Arabic, the row then
        // starts from its right end.
        scrollCat?.postDelayed({
            if (AppController.getInstance().isLangArebic()) {
                scrollCat?.fullScroll(View.FOCUS_RIGHT)
            }
        }, 100L)

    }

    private fun createLinearLayout(): LinearLayout{
        val linearLayout = LinearLayout(mActivity!!)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted))
        val ll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll.height = resources.getDimension(R.dimen.forty_five_dp).toInt()
        // The 10 dp gap goes on the end side nearest the previous chip: right for Arabic, left
        // otherwise.
        if (AppController.getInstance().isLangArebic()) {
            ll.setMargins(ZERO_0, ZERO_0, tenDp, ZERO_0)
        } else {
            ll.setMargins(tenDp, ZERO_0, ZERO_0, ZERO_0)
        }
        linearLayout.layoutParams = ll
        linearLayout.setPadding(tenDp, ZERO_0, tenDp, ZERO_0)
        return linearLayout
    }

    /**
     * This sorts the given list in place and returns that same list. Collections.sort is stable,
     * so order within the checked and unchecked groups is kept.
     */
    private fun getSelectedCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                // Checked categories come first
                return o2.is_checked.compareTo(o1.is_checked)
            }
        })
        return arrList
    }

    private fun dismissProgress() {
        // If no dialog was created, nothing happens.
        if (loading != null) {
            loading?.dismiss()
        }
    }

    private fun creteToggle(name:String): ToggleButton{
        val toggle = ToggleButton(mActivity!!)
        val width = (toggle.paint.measureText(name)).toInt()
        // The width is the measured text width plus two tenDp. For example, 80 px of text gives
        // 100.
        toggle.layoutParams = LinearLayout.LayoutParams(width.plus(tenDp * TWO_02.toInt()), ViewGroup.LayoutParams.WRAP_CONTENT)
        toggle.text = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.textOff = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.textOn = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.typeface = typeBold
        toggle.textSize = txtSizeUnSelect
        activity?.resources?.let {
            toggle.setBackgroundColor(it.getColor(R.color.transparent))
        }
        activity?.resources?.let {
            toggle.setTextColor(it.getColor(R.color.price_black_color))
        }
        toggle.setPadding(fiveDp, ZERO_0, fiveDp, ZERO_0)
        toggle.gravity = Gravity.CENTER_VERTICAL
        toggle.isAllCaps = false
        toggle.setMaxLines(SIZE_SAME_1)
        return toggle
    }

    private fun createIcon(icon_url:String?): ImageView? {

        // An empty URL, or the bare "http:", means no icon, and the chip then holds only the
        // toggle and the cross.
        if(icon_url.isNullOrEmpty() || icon_url.equals("http:")) {
            return null
        } else {
            val icon = ImageView(mActivity!!)
            val ll = LinearLayout.LayoutParams(twentyDp, twentyDp)
            ll.setMargins(fiveDp, ZERO_0, fiveDp, ZERO_0)
            ll.gravity = Gravity.CENTER_VERTICAL
            icon.layoutParams = ll;
            // Image loading is skipped while the activity is finishing, but the empty view is
            // still returned.
            if (!mActivity!!.isFinishing()) {
                Global.loadImagesUsingCoil(mActivity!!, icon_url, icon)
            }
            return icon
        }
    }
    private fun createCrossIcon(): ImageView{
        val cross_icon = ImageView(mActivity!!)
        val ll = LinearLayout.LayoutParams(fifteenDp, fifteenDp)
        ll.setMargins(fiveDp, ZERO_0, fiveDp, ZERO_0)
        ll.gravity = Gravity.CENTER_VERTICAL
        cross_icon.setLayoutParams(ll)
        // If the fragment is not attached, the drawable stays null and the cross shows no image.
        var drawable: Drawable? = null
        activity?.resources?.let {
            drawable = it.getDrawable(R.drawable.ic_cross_icon)
        }
        cross_icon.setImageDrawable(drawable)
        // The cross stays hidden until its category is checked.
        cross_icon.setVisibility(View.GONE)
        return cross_icon
    }

    fun loadmoreAlgolia(keyword: String?) {
        query!!.setPage(currentPage)
        query!!.setHitsPerPage(40)
        // This returns only when the fragment is neither added nor has an activity. Page and page
        // size are set on the query before this check.
        if (!isAdded && activity == null) {
            return
        }
        // No request is sent once currentPage passes totalPages.
        if (currentPage <= totalPages) {
            index!!.searchAsync(query) { jsonObject, e ->
                loadmoreAlgoliaResult(
                        this@ProductListFragment,
                        jsonObject,
                        e)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProductListFragment().apply {
                    // The arguments are stored under the keys "param1" and "param2".
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

}
