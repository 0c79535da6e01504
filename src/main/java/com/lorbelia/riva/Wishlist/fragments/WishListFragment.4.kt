package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.lorbelia.riva.R
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.json.JSONArray

class WishListFragment : Fragment(), OnWishlistClickListener {
    var model: ProductDetailData? = null
    private var arrListSingleValue: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListValues: ArrayList<String>? = null
    private lateinit var mActivity: Activity
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    var viewPagerIndicator: InstaDotView? = null
    var pager: AutoScrollViewPager? = null
    private var txtOverlay: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var relLoading: RelativeLayout? = null
    private var txtAddToCart: TextView? = null
    private var txtSoldOut: TextView? = null
    private var txtCart: TextView? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var strConfigTypeReusable = ""
    private var strConfigImage = ""
    private var arrList: ArrayList<ProductDetailData>? = null
    private var linCustomOpt: LinearLayout? = null
    private var strConfigType: String? = ""
    private var strProductName: String? = ""
    private var strPrice: String = ""
    private var strProductReusable: String = ""

    
        /**
         * Reads only list[0] and throws on an empty list. Any status other than "200" or "500"
         * leaves the screen unchanged.
         */
        private fun onProductDetailLoaded(list: List<ProductDetail>) {
            if (list[0].status.toString() == "200") {

                // The list is turned back into JSON so fields can be read by key. Only the first
                // object is used after that.
                val response: String = Gson().toJson(list);
                val jsonArray = JSONArray(response).getJSONObject(0);
                val arrListOpt = ArrayList<ProductDetailData.ConfigurableOption>()
                val arrListImages = ArrayList<String>()
                // These lists are replaced with new ones on every load, so a second load does not
                // add to the previous product's entries.
                arrList = ArrayList()
                arrListValues = ArrayList()
                arrListType = ArrayList()
                arrListSingleValue = ArrayList()
                if (jsonArray.getString("status").equals("200")) {
                    val jsonAttribute = jsonArray.getJSONArray("gallery_images")
                    val sMax1 = jsonAttribute.length()
                    var z11 = 0
                    // The do-while body always runs once, so this guard keeps getString(0) from
                    // throwing on an empty gallery.
                    if (sMax1 > 0) {
                        do {
                            // This always holds the first gallery image and is only set when the
                            // gallery has at least one entry.
                            strConfigImage = jsonAttribute.getString(0)
                            arrListImages.add(jsonAttribute.getString(z11++))
                        } while (z11 < sMax1)
                    }

                    val jsonConfig = jsonArray.getJSONArray("configurable_option")
                    val sMax = jsonConfig.length()
                    if (sMax > 0) {
                        var i12 = 0
                        do {
                            val jsonOptions = jsonConfig.getJSONObject(i12)

                            val listAtt = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                            // This has the same guard as the gallery loop, because an option with
                            // no attributes would otherwise throw on getJSONObject(0).
                            if (jsonOptions.getJSONArray("attributes").length() > 0) {
                                val nMax = jsonOptions.getJSONArray("attributes").length()
                                var n = 0
                                do {
                                    val jsonObject1 = jsonOptions.getJSONArray("attributes")
                                        .getJSONObject(n)
                                    // Values from every option are collected into one flat list,
                                    // in option order and then attribute order.
                                    arrListSingleValue!!.add(jsonObject1.getString("value"))
                                    var arrImges: ArrayList<String> = ArrayList()
                                    // "images" is optional. An attribute without it gets an empty
                                    // list, not null.
                                    if (jsonObject1.has("images")) {
                                        val jsonArrayImages = jsonObject1.getJSONArray("images")
                                        arrImges = ArrayList()
                                        if (jsonArrayImages.length() > 0) {
                                            val iMax = jsonArrayImages.length()
                                            var i = 0
                                            do {
                                                arrImges.add(jsonArrayImages.get(i).toString())
                                            } while (++i < iMax)
                                        }
                                    }

                                    listAtt.add(
                                        ProductDetailData.ConfigurableOption.Attribute(
                                            jsonObject1.getString("value"),
                                            jsonObject1.getString("option_id"),
                                            jsonObject1.getBoolean("should_select"),
                                            jsonObject1.getString("attribut_image_url"),
                                            "",
                                            arrImges
                                        )
                                    )
                                } while (++n < nMax)

                            }
                            // The first type is stored as it is, and later ones are joined with ",
                            // ". For example, the types "Color" and "Size" give "Color, Size".
                            if (strConfigType == "") strConfigType =
                                jsonOptions.getString("type") else strConfigType =
                                "$strConfigType, ${jsonOptions.getString("type")}"

                            // Only the last option is marked "Yes". With three options the marks
                            // are "No", "No", "Yes".
                            val isSimple = if (i12 == jsonConfig.length() - 1) "Yes" else "No"
                            // Both lists get the option type, in the same order as arrListOpt.
                            arrListValues!!.add(jsonOptions.getString("type"))
                            arrListType!!.add(jsonOptions.getString("type"))
                            arrListOpt.add(
                                ProductDetailData.ConfigurableOption(
                                    jsonOptions.getString("type"),
                                    jsonOptions.getString("attribute_id"),
                                    jsonOptions.getString("attribute_code"),
                                    listAtt,
                                    isSimple
                                )
                            )

                        } while (++i12 < sMax)
                    }

                    // "is_saleable" may arrive either as a boolean or as an int
                    val isVisible =
                        if (jsonArray.get("is_saleable") is Boolean && jsonArray.get("is_saleable") == true) 1
                        else if (jsonArray.get("is_saleable") is Int) jsonArray.getInt("is_saleable")
                        else 0

                    // A missing key read with getString, getDouble or getInt throws JSONException.
                    // Keys read with optString fall back to "". The same arrListOpt instance is
                    // passed in three positions.
                    model = ProductDetailData(
                        jsonArray.getString("entity_id"),
                        jsonArray.getString("type_id"),
                        jsonArray.getString("prod_type_id"),
                        jsonArray.getString("sku"),
                        jsonArray.getString("name"),
                        jsonArray.optString("meta_title", ""),
                        jsonArray.optString("meta_description", ""),
                        jsonArray.getString("rating"),
                        jsonArray.getString("description"),
                        jsonArray.getString("short_description"),
                        jsonArray.optString("meta_keyword", ""),
                        arrListOpt,
                        jsonArray.getDouble("regular_price_with_tax"),
                        jsonArray.getDouble("regular_price_without_tax"),
                        jsonArray.getDouble("final_price_with_tax"),
                        jsonArray.getDouble("final_price_without_tax"),
                        isVisible,
                        jsonArray.getString("image_url"),
                        jsonArray.getString("product_type"),
                        arrListOpt,
                        jsonArray.getString("total_reviews_count"),
                        arrListImages,
                        jsonArray.getString("video_url"),
                        jsonArray.getString("url"),
                        jsonArray.getString("buy_now_url"),
                        jsonArray.getString("is_in_stock"),
                        false, arrListOpt, null, null, "", false,
                        jsonArray.getInt("remaining_quantity"),
                        jsonArray.getInt("show_sale_badge"),
                    )

                    strProductName = model?.name ?: ""
                    strPrice = model!!.final_price_with_tax.toString()
                    modelReset = model
                    strProductReusable = model?.entity_id ?: ""
                    this.arrList!!.add(model!!)
                    // A missing discount_percentage becomes "0", which hides the discount label
                    // below.
                    val discountPercentage = jsonArray.optString("discount_percentage", "0")
                    relLoading?.visibility = View.GONE

                    // A zero or missing final price hides the price field instead of showing a
                    // zero amount.
                    if ((model?.final_price_with_tax ?: 0.0) > 0.0) {
                        txtFinalPrice?.text =
                            AppController.instance.getPriceFormatted(model?.final_price_with_tax.toString())

                    } else {
                        txtFinalPrice?.visibility = View.GONE
                    }
                    // The regular price is shown only when both prices are positive and different.
                    // For example, regular 120.0, final 90.0 and discount "25" show both prices
                    // and "(25%)".
                    if ((model?.regular_price_with_tax ?: 0.0) > 0.0 && (model?.final_price_with_tax
                            ?: 0.0) > 0 && model?.final_price_with_tax != model?.regular_price_with_tax
                    ) {

                            txtRegularPrice?.text =
                                AppController.instance.getPriceFormatted(model?.regular_price_with_tax.toString())
                            txtRegularPrice?.visibility = View.VISIBLE

                            // An empty or "0" percentage hides the label even when the two prices
                            // differ.
                            if (discountPercentage.isNotEmpty() && discountPercentage != "0") {
                                txtDiscountPrice?.visibility = View.VISIBLE
                                txtDiscountPrice?.text = "($discountPercentage%)"
                            } else {
                                txtDiscountPrice?.visibility = View.GONE
                            }
                        }else {
                            txtRegularPrice?.visibility = View.GONE
                            txtDiscountPrice?.visibility = View.GONE
                        }

                    pager?.adapter = ImagePagerAdapter(arrListImages)
                    pager?.currentItem = 0
                    // The indicator shows at most 7 dots at a time, however many images there are.
                    viewPagerIndicator?.noOfPages = arrListImages.size
                    viewPagerIndicator?.setVisibleDotCounts(7)
                    // Syncing with the pager's current item, reset to 0 just above, keeps the dots
                    // aligned with the first image.
                    viewPagerIndicator?.onPageChange(pager?.currentItem ?: 0)
                    val fadeInAnim: Animation =
                        AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)

                    val fadeOutAnim: Animation =
                        AnimationUtils.loadAnimation(mActivity, R.anim.fade_out)

                    pager!!.startAnimation(fadeInAnim)
                    pager!!.visibility = View.VISIBLE


                    pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                        }

                        override fun onPageSelected(i: Int) {
                        }

                        override fun onPageScrollStateChanged(i: Int) {
                        }
                    })

                    // is_saleable is 1 or 0 when it arrives as a boolean, or any int the payload
                    // sends. Any nonzero value counts as saleable.
                    if (model!!.is_saleable != 0) {
                        txtAddToCart?.visibility = View.VISIBLE
                        txtOverlay?.visibility = View.GONE
                        if (model?.configurable_option?.size ?: 0 > 0) {
                            arrListResetOption =
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                            // This keeps a copy of the joined type string for use after setConfig
                            // runs.
                            strConfigTypeReusable = strConfigType!!
                            // setConfig is only reached when the product has at least one
                            // configurable option. Otherwise the stock note is shown.
                            setConfig(
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>,
                                model!!,
                                "Config",
                                linCustomOpt!!,
                                pager!!,
                                viewPagerIndicator!!
                            )
                        }
                        else {
                            Global.showSnackbar(
                                swipeRefreshLayout!!,
                                resources.getString(R.string.stock_note)
                            )
                        }
                    } else {
                        // For a product that cannot be sold, every buy action is hidden, the
                        // sold-out label is shown, and any open option sheet is closed.
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.GONE
                        txtCart!!.visibility = View.GONE
                        txtSoldOut!!.visibility = View.VISIBLE
                        btmSheetConfig?.dismiss()
                        Global.showSnackbar(
                            swipeRefreshLayout!!,
                            resources.getString(R.string.stock_note)
                        )
                    }
                }
            } else if (list[0].status.toString() == "500") {
                // A "500" status shows the stock note and closes the option sheet, and leaves the
                // other views as they were.
                Global.showSnackbar(
                    swipeRefreshLayout!!,
                    resources.getString(R.string.stock_note)
                )
                btmSheetConfig?.dismiss()
            }
        }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WishListFragment().apply {
                // The arguments are stored under the keys "param1" and "param2", so code that
                // reads them must use the same keys.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
