package com.lorbelia.riva.ProductListing

import android.content.res.Resources
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ToggleButton
import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import org.json.JSONException
import org.json.JSONObject

class ProductListingActivity : BaseActivity() {
    private var model = ProductDetailData()
    var strSearchedWord = ""
    private var arrListMainCategory = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    /**
     * "zero" means no category filter; "categories.level0" is set once a top-level category is
     * chosen.
     */
    private var strFilteLevel = "zero"
    private var strPath: String? = ""
    private var maxPrice = 0.0
    private var boolLevel0 = false
    private var arrLisFilterCat = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var tenDp = 0
    private var twentyDp = 0
    private var fifteenDp = 0
    private var fiveDp = 0
    private var typeBold: Typeface? = null
    private var txtSizeUnSelect = 0f
    private var txtSizeSelect = 0f

    private var homeModel: CollectionListItemModel? = null

    // Callback of the associated-products request: adds the products of the response to the given list
    private fun handleAssociateResponse(associateProductList: ArrayList<AssociateProductModel>, result: JSONObject?, e: AlgoliaException?) {
        val associateObject = result?.getJSONObject("associated_products")
        associateProductList.addAll(getAssociateProducts(associateObject!!))

        AppController.getInstance().printResponse("associated_products :: "+associateProductList)
    }

    @Throws(JSONException::class)
    private fun getAssociateProducts(associateObject: JSONObject): ArrayList<AssociateProductModel> {
        val associateProductList = ArrayList<AssociateProductModel>()
        val associateIterator = associateObject.keys()

        // Each key of associated_products maps to one product object.
        while (associateIterator.hasNext()) {
            val list = associateIterator.next()
            var associateProduct = associateObject.getJSONObject(list)

            // Each product object needs all five fields as strings; getString throws JSONException
            // when one is absent.
            val associateProductModel = AssociateProductModel(associateProduct.getString("color"), associateProduct.getString("color_id"), associateProduct.getString("entity_id"), associateProduct.getString("image"), associateProduct.getString("sku"))
            associateProductList.add(associateProductModel)
        }

        return associateProductList
    }
    private fun createLinearLayout(): LinearLayout {
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.background = resources.getDrawable(R.drawable.cat_unseleted)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.height = resources.getDimension(R.dimen.forty_five_dp).toInt()
        // Margin goes on the right for Arabic and on the left otherwise, mirroring the chip
        // spacing.
        if (AppController.getInstance().isLangArebic) {
            params.setMargins(0, 0, tenDp, 0)
        } else {
            params.setMargins(tenDp, 0, 0, 0)
        }
        linearLayout.layoutParams = params
        linearLayout.setPadding(tenDp, 0, tenDp, 0)
        return linearLayout
    }

    private fun creteToggle(name: String): ToggleButton {
        val tbtn = ToggleButton(this)
        val text = name
        val textPaint = tbtn.paint
        val width = textPaint.measureText(text)

        // Width is the measured text plus tenDp on each side, e.g. text 120 px with tenDp 30 gives
        // 180 px.
        val params = LinearLayout.LayoutParams(width.toInt() + tenDp * 2, LinearLayout.LayoutParams.WRAP_CONTENT)

        tbtn.layoutParams = params

        tbtn.textOff = name.trim()
        tbtn.textOn = name.trim()
        tbtn.text = name.trim()
        tbtn.typeface = typeBold
        tbtn.textSize = txtSizeUnSelect

        val res: Resources? = this.resources
        if (res != null) tbtn.setBackgroundColor(res.getColor(R.color.transparent))
        if (res != null) tbtn.setTextColor(res.getColor(R.color.price_black_color))

        tbtn.setPadding(fiveDp, 0, fiveDp, 0)
        tbtn.gravity = Gravity.CENTER_VERTICAL
        tbtn.isAllCaps = false
        tbtn.maxLines = 1
        return tbtn
    }

    private fun createIcon(url: String?): ImageView? {
        var imageView: ImageView? = null
        // Null, empty or a bare "http:" gives no icon; null is returned and the caller adds
        // nothing.
        if (!url.isNullOrEmpty() && !url.equals("http:")) {
            imageView = ImageView(this)
            val params = LinearLayout.LayoutParams(twentyDp, twentyDp)
            params.setMargins(fiveDp, 0, fiveDp, 0)
            params.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            // Skips loading once the activity is finishing.
            if (!isFinishing) Global.loadImagesUsingCoil(this, url, imageView)
        }

        return imageView
    }

    private fun createCrossIcon(): ImageView {
        val imageView = ImageView(this)
        val params = LinearLayout.LayoutParams(fifteenDp, fifteenDp)
        params.setMargins(fiveDp, 0, fiveDp, 0)
        params.gravity = Gravity.CENTER_VERTICAL
        imageView.layoutParams = params
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_cross_icon))
        // Hidden until its category is selected.
        imageView.visibility = View.GONE
        return imageView
    }
    private var first_time_filter = false

    private  fun showCatLevel0(first_time: Boolean) {
        arrLisFilterCat = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
        val arrLinearLayout = ArrayList<LinearLayout>()
        val arrListImage = ArrayList<ImageView>()
        // Clears every level, so subcategory rows of an earlier selection never remain.
        findViewById<LinearLayout>(R.id.lnrLevel0).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel1).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        val n = arrListMainCategory.size

        if (n > 0) {
            var k = 0
            while (k < n) {
                val layout = createLinearLayout()
                val imgView = createIcon(arrListMainCategory.get(k).getIcon_url())
                val tBtton = creteToggle(arrListMainCategory.get(k).getLabel())
                val cross = createCrossIcon()

                // Button, container and cross share index k, so buttonView.getId() in the listener
                // indexes arrListMainCategory directly.
                tBtton.id = k
                layout.id = k
                cross.id = k
                if (imgView != null) layout.addView(imgView)
                layout.addView(tBtton)
                layout.addView(cross)

                arrLinearLayout.add(layout)
                arrListImage.add(cross)

                // With first_time false only checked categories stay visible, drawn as selected
                // with their cross; unchecked ones are hidden. With first_time true every chip
                // shows unselected.
                if (first_time == false) {
                    val i = k

                    if (arrListMainCategory.get(k).is_checked() == true) {
                        tBtton.isChecked = true
                        arrLinearLayout.get(k).setBackground(resources.getDrawable(R.drawable.cat_selected))
                        arrListImage.get(k).visibility = View.VISIBLE
                        tBtton.visibility = View.VISIBLE
                        arrLinearLayout.get(k).visibility = View.VISIBLE
                        tBtton.textSize = txtSizeSelect
                    } else {
                        arrLinearLayout.get(i).setBackground(resources.getDrawable(R.drawable.cat_unseleted))
                        tBtton.visibility = View.GONE
                        arrLinearLayout.get(i).visibility = View.GONE
                        arrListImage.get(i).visibility = View.GONE
                    }
                }

                // Copies the loop index, because the listener captures the var k by reference and
                // would otherwise see its final value.
                val j = k
                tBtton.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    // Any category change clears has_pattern on the home model.
                    if (homeModel != null) homeModel?.has_pattern = 0
                    if (buttonView.isChecked()) {
                        arrLinearLayout.get(j).setBackground(resources.getDrawable(R.drawable.cat_selected))

                        arrListMainCategory.get(buttonView.getId()).set_checked(true)

                        arrListImage.get(j).visibility = View.VISIBLE

                        // Rebuilding the row clears arrLisFilterCat (see the start of this
                        // method), so the selected category is added only after this call, or it
                        // would be lost.
                        showCatLevel0(false)

                        showCatLevel1(true, false, arrListMainCategory.get(buttonView.getId()).getArrSubcat())
                        arrLisFilterCat.add(arrListMainCategory.get(buttonView.getId()))
                        strFilteLevel = "categories.level0"
                    } else {
                        arrLinearLayout.get(j).setBackground(resources.getDrawable(R.drawable.cat_unseleted))
                        arrListMainCategory.get(buttonView.getId()).set_checked(false)
                        arrListImage.get(j).visibility = View.GONE

                        // Rebuilds with every category visible again once the selection is
                        // cleared.
                        showCatLevel0(true)
                        strFilteLevel = "zero"
                        val n = arrLisFilterCat.size
                        if (n > 0) {
                            var k = 0
                            while (k < n) {
                                // Matches on the trimmed button text, which creteToggle sets from
                                // the trimmed label.
                                if (buttonView.getText().trim() == arrLisFilterCat.get(k).getLabel()) arrLisFilterCat.removeAt(k)
                                k++
                            }
                        }
                    }
                    // Filters are reset before the new search so it runs with only the category
                    // choice.
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)

                }

                // A tap anywhere on the chip toggles its button.
                layout.setOnClickListener(View.OnClickListener { view -> tBtton.performClick() })

                findViewById<LinearLayout>(R.id.lnrLevel0).addView(layout)
                k++
            }
        }

        if (!boolLevel0) {

            var boolScroll = false
            val n = arrListMainCategory.size
            if (n > 0) {
                var k = 0
                while (k < n) {
                    // Preselects every top-level category whose label equals strPath or is a
                    // prefix of it. boolLevel0 is set before the recursive showCatLevel0(false)
                    // call so the nested call skips this block; moving it later would recurse
                    // without end.
                    if (strPath != null && (strPath == arrListMainCategory.get(k).getLabel() || strPath!!.startsWith(arrListMainCategory.get(k).getLabel()))) {
                        strFilteLevel = "categories.level0"
                        boolLevel0 = true
                        arrListMainCategory.get(k).set_checked(true)
                        first_time_filter=true
                        showCatLevel0(false)
                        arrLisFilterCat.add(arrListMainCategory.get(k))
                        if (arrListMainCategory.get(k).getArrSubcat().size > 0) showCatLevel1(true, false, arrListMainCategory.get(k).getArrSubcat())
                        boolScroll = true
                    }
                    k++
                }
            }
            // maxPrice is cleared only when no category matched strPath.
            if (!boolScroll) maxPrice = 0.0
         }

        // Delayed so the scroll runs after the new chips are laid out; in Arabic the row is
        // scrolled to its right end.
        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100)
    }

}
