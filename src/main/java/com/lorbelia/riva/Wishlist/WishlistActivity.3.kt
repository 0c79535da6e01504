package com.lorbelia.riva.Wishlist

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.json.JSONArray

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var arrList: ArrayList<ProductDetailData>? = null
    var model: ProductDetailData? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null

    private var arrListSingleValue: ArrayList<String>? = null


    private var arrListValues: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null

    private var txtFinalPrice: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtCart: TextView? = null
    private var txtSoldOut: TextView? = null
    private var txtAddToCart: TextView? = null
    private var linCustomOpt: LinearLayout? = null

    private var relLoading: RelativeLayout? = null
    private var btmSheetConfig: BottomSheetDialog? = null

    private var strConfigType: String? = ""
    private var strConfigImage: String = ""
    private var strConfigTypeReusable: String = ""
    private var strProductName: String = ""
    private var strPrice: String = ""
    private var strProductReusable: String = ""

    // Handles the product detail response: parses the first entry and fills the image pager,
    // price labels and configurable options, or shows the stock note when it can't be bought.
    private fun onProductDetailLoaded(list: List<ProductDetail>) {


        // Only the first entry is read, so an empty list throws here. A status other than "200" or
        // "500" changes nothing on screen.
        if (list[0].status.toString() == "200") {

            val response = list
            val gson = Gson()
            // The response is round-tripped through Gson into a JSONArray so fields can be read by
            // their JSON key names. Any missing key read with a get* call throws JSONException.
            val json = gson.toJson(response)
            val jsonArray = JSONArray(json)

            val configurableOption: MutableList<ProductDetailData.ConfigurableOption> =
                java.util.ArrayList()
            val imageList: MutableList<String> = java.util.ArrayList()
            arrList = ArrayList()
            arrListValues = ArrayList()
            arrListType = ArrayList()
            arrListSingleValue = ArrayList()

            val `object` = jsonArray.getJSONObject(0)
            // The status is checked again on the serialized object, so both checks must agree
            // before anything is parsed.
            if (`object`.getString("status") == "200") {


                val gallery_image = `object`.getJSONArray("gallery_images")

                for (i in 0 until gallery_image.length()) {
                    // This always takes the first image, so strConfigImage ends as gallery entry
                    // 0. It keeps its old value when the gallery is empty.
                    strConfigImage = gallery_image.getString(0)
                    imageList.add(gallery_image.getString(i))
                }

                val configuration_option = `object`.getJSONArray("configurable_option")

                for (i in 0 until configuration_option.length()) {

                    val obj1 = configuration_option.getJSONObject(i)

                    val attribute: MutableList<ProductDetailData.ConfigurableOption.Attribute> =
                        java.util.ArrayList()
                    for (a in 0 until obj1.getJSONArray("attributes").length()) {

                        val attributes = obj1.getJSONArray("attributes").getJSONObject(a)
                        arrListSingleValue!!.add(attributes.getString("value"))

                        // An attribute without an "images" key gets an empty list rather than
                        // null.
                        var imagesUrls: MutableList<String?> = java.util.ArrayList()
                        if (attributes.has("images")) {
                            val imagesArray = attributes.getJSONArray("images")
                            imagesUrls = java.util.ArrayList()
                            for (img in 0 until imagesArray.length()) {
                                imagesUrls.add(imagesArray.get(img).toString())
                            }
                        }
                        attribute.add(
                            ProductDetailData.ConfigurableOption.Attribute(
                                attributes.getString("value"),
                                attributes.getString("option_id"),
                                attributes.getBoolean("should_select"),
                                attributes.getString("attribut_image_url"),
                                "",
                                imagesUrls
                            )
                        )
                    }

                    // This field is not reset in this method, so each option's type is appended to
                    // whatever it already holds. For example, "Color" then "Size" gives "Color,
                    // Size".
                    strConfigType = if (strConfigType != null && strConfigType == "") {
                        obj1.getString("type")
                    } else {
                        strConfigType + ", " + obj1.getString("type")
                    }

                    val is_configurable_option_selected: String
                    // Only the last configurable option is marked "Yes"; every earlier one gets
                    // "No".
                    is_configurable_option_selected =
                        if (i == configuration_option.length() - 1) {
                            "Yes"
                        } else {
                            "No"
                        }

                    arrListValues!!.add(obj1.getString("type"))
                    arrListType!!.add(obj1.getString("type"))

                    configurableOption.add(
                        ProductDetailData.ConfigurableOption(
                            obj1.getString("type"),
                            obj1.getString("attribute_id"),
                            obj1.getString("attribute_code"),
                            attribute,
                            is_configurable_option_selected
                        )
                    )
                }


                // The "is_saleable" value may come as a boolean or an int. True maps to 1, false
                // to 0, and any other type to 0. Indexing throws if the key is absent.
                val jsonElement = `object`["is_saleable"]
                val is_sale_able = if (jsonElement is Boolean) {
                    val booleanValue = jsonElement
                    if (booleanValue) {
                        1
                    } else {
                        0
                    }
                } else if (jsonElement is Int) {
                    `object`.getInt("is_saleable")
                } else {
                    0
                }

                // The same configurableOption list instance is passed in three positions, so all
                // three refer to one list.
                model = ProductDetailData(
                    `object`.getString("entity_id"),
                    `object`.getString("type_id"),
                    `object`.getString("prod_type_id"),
                    `object`.getString("sku"),
                    `object`.getString("name"),
                    `object`.optString("meta_title", ""),
                    `object`.optString("meta_description", ""),
                    `object`.getString("rating"),
                    `object`.getString("description"),
                    `object`.getString("short_description"),
                    `object`.optString("meta_keyword", ""),
                    configurableOption,
                    `object`.getDouble("regular_price_with_tax"),
                    `object`.getDouble("regular_price_without_tax"),
                    `object`.getDouble("final_price_with_tax"),
                    `object`.getDouble("final_price_without_tax"),
                    is_sale_able,
                    `object`.getString("image_url"),
                    `object`.getString("product_type"),
                    configurableOption,
                    `object`.getString("total_reviews_count"),
                    imageList,
                    `object`.getString("video_url"),
                    `object`.getString("url"),
                    `object`.getString("buy_now_url"),
                    `object`.getString("is_in_stock"),
                    false,
                    configurableOption,
                    null,
                    null,
                    "",
                    false,
                    `object`.getInt("remaining_quantity"),
                    `object`.getInt("show_sale_badge")
                )

                strProductName = if(model?.name == null){
                    ""
                }else{
                    model?.name!!
                }
                strPrice = model?.final_price_with_tax.toString()
                // The parsed model is kept in modelReset as well.
                modelReset = model

                strProductReusable = if(model?.entity_id == null){
                    ""
                }else{
                    model?.entity_id!!
                }

                // arrList was just assigned a new list above, so this check always passes.
                if(arrList !=null){
                    arrList!!.add(model!!)
                }

                // A missing discount_percentage shows as "0". The label reads like "(20% off)",
                // using R.string.off.
                val discountPercent = `object`.optString("discount_percentage", "0")

                relLoading?.visibility = View.GONE

                // A final price of zero or less hides the label instead of showing a zero price.
                if ((model?.final_price_with_tax ?: 0.0) > 0) {
                    txtFinalPrice?.text = AppController.getInstance()
                        .getPriceFormatted(model?.final_price_with_tax.toString())
                } else {
                    txtFinalPrice?.visibility = View.GONE
                }

                // The regular price and discount are shown only when both prices are positive and
                // differ. For example, regular 100 and final 80 show both labels, while 80 and 80
                // hide them.
                if ((model?.regular_price_with_tax ?: 0.0) > 0 && (model?.final_price_with_tax
                        ?: 0.0) > 0 && (model?.final_price_with_tax ?: 0.0) != (model?.regular_price_with_tax
                        ?: 0.0)
                ) {
                    txtRegularPrice?.text = AppController.getInstance()
                        .getPriceFormatted(model?.regular_price_with_tax.toString())
                    txtRegularPrice?.visibility = View.VISIBLE
                    txtDiscountPrice?.visibility = View.VISIBLE
                    txtDiscountPrice?.text =
                        "(" + discountPercent + "% " + resources.getString(R.string.off) + ")"
                } else {
                    txtRegularPrice!!.visibility = View.GONE
                    txtDiscountPrice!!.visibility = View.GONE

                }


                // Each load installs a fresh adapter over the new image list and resets the pager
                // to the first page.
                pager!!.adapter = ImagePagerAdapter(imageList)
                pager!!.currentItem = 0

                viewPagerIndicator!!.setNoOfPages(imageList.size)
                // The indicator shows at most 7 dots at a time, whatever the page count.
                viewPagerIndicator!!.setVisibleDotCounts(7)
                viewPagerIndicator!!.onPageChange(pager!!.currentItem)


                val fadeInAnimation: Animation =
                    AnimationUtils.loadAnimation(this, R.anim.fade_in)
                val fadeOutAnimation: Animation =
                    AnimationUtils.loadAnimation(this, R.anim.fade_out)


                pager!!.startAnimation(fadeInAnimation)
                pager!!.visibility = View.VISIBLE
                // This listener keeps the dot indicator in step with the page the user swipes to.
                pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        viewPagerIndicator!!.onPageChange(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })


                // Any non-zero is_saleable, or null, counts as purchasable.
                if (model!!.is_saleable == null || model!!.is_saleable != 0) {

                    txtAddToCart?.visibility = View.VISIBLE
                    txtOverlay?.visibility = View.GONE
                    // A purchasable product with no configurable options gets the stock note
                    // instead of the option picker.
                    when ((model?.configurable_option?.size) ?: 0) {
                        0 -> {
                            val rootLayout: View =
                                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            Global.showSnackbar(
                                rootLayout,
                                resources.getString(R.string.stock_note)
                            )
                        }

                        else -> {
                            // The cast holds because configurableOption was built as a
                            // java.util.ArrayList.
                            arrListResetOption =
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                            // The accumulated type string is copied for reuse, with null falling
                            // back to "".
                            strConfigTypeReusable = strConfigType ?: ""
                            setConfig(
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>,
                                model!!,
                                "Config",
                                linCustomOpt!!,
                                pager!!,
                                viewPagerIndicator!!
                            )
                        }
                    }

                } else {
                    // For a product that cannot be bought, the buy controls are hidden, the
                    // sold-out label is shown, and any open option sheet is closed.
                    txtAddToCart!!.visibility = View.GONE
                    txtOverlay!!.visibility = View.GONE
                    txtCart!!.visibility = View.GONE
                    txtSoldOut!!.visibility = View.VISIBLE

                    btmSheetConfig?.dismiss()
                    val rootLayout: View = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                    Global.showSnackbar(
                        rootLayout,
                        resources.getString(R.string.stock_note)
                    )
                }

            }
        } else if (list[0].status.toString() == "500") {
            // Status "500" shows the same stock note and closes the option sheet.
            val rootLayout: View = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            Global.showSnackbar(
                rootLayout,
                resources.getString(R.string.stock_note)
            )
            btmSheetConfig?.dismiss()
        }
    }

    var pager: AutoScrollViewPager? = null
    var viewPagerIndicator: InstaDotView? = null

}
