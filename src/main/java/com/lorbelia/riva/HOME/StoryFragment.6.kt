package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import org.json.JSONArray

class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var mActivity: Activity? = null
    private var length: Float = 0f
    private var model: ProductDetailData? = null
    private var arrList: ArrayList<ProductDetailData>? = null
    private var btmSheetConfig: BottomSheetDialog? = null

    private var relLoading: RelativeLayout? = null
    private var txtSoldOut: TextView? = null
    private var txtCart: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null
    private var linCustomOpt: LinearLayout? = null
    private var togWishListProduct: ToggleButton? = null
    internal var arrListValues: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var txtFinalPrice: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var strProductId_Reusable: String = ""
    private var strProductName: String = ""
    private var strPrice: String = ""
    internal var strConfigType: String? = ""
    private var strConfigTypeResuseble: String = ""
    private var strVideoUrl: String = ""
    internal var strConfigImage: String = ""
    private var txtDiscountPrice: TextView? = null
    internal var pager: AutoScrollViewPager? = null
    internal var viewPagerIndicator: InstaDotView? = null

    companion object {
        /**
         * The position argument is stored under the key "post", while the post argument goes under
         * "frag_post". Readers of these arguments must use those keys, not the parameter names.
         */
        fun newInstance(position: Int,arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean,img: String): StoryFragment {

            val b = Bundle()

            b.putInt("post", position)
            b.putSerializable("arrList", arrList)
            b.putSerializable("frag_post", post)
            b.putBoolean("first", first)
            b.putString("image", img)
            val f = StoryFragment()
            f.arguments = b
            return f
        }
    }

    private fun loadProductDetailResult(data: List<ProductDetail>) {

        // An empty list throws here. Any status other than "200" or "500" leaves the screen
        // unchanged.
        if (data.get(0).getStatus().toString().equals("200")) {

            // The typed list is serialized back to JSON with Gson so the fields can be read by
            // key. Only element 0 is read from here on.
            val array = JSONArray(Gson().toJson(data)) // wrapper json
            var arrGallery: ArrayList<String>? = null
            var arrConfOpt: ArrayList<ProductDetailData.ConfigurableOption>? = null
            var arrUpsell: ArrayList<ProductDetailData.Upsell>? = null
            var arrMatchLook: ArrayList<ProductDetailData.MatchLook>? = null
            arrConfOpt = ArrayList()
            arrGallery = ArrayList()
            arrUpsell = ArrayList()
            arrMatchLook = ArrayList()
            arrList = ArrayList()
            arrListValues = ArrayList()
            arrListType = ArrayList()
            arrListSingleValue = ArrayList()

            val jsonObject = array.getJSONObject(0) // inner json - product
            if (jsonObject.getString("status").equals("200")) {

                val jsonGalleryArray = jsonObject.getJSONArray("gallery_images")

                if (jsonGalleryArray.length() > 0) {
                    // Loop to get images
                    for (i in 0 until jsonGalleryArray.length()) {
                        // Reading index 0 on every pass means strConfigImage ends up holding the
                        // first gallery image. It is left unchanged when the gallery is empty.
                        strConfigImage = jsonGalleryArray.getString(0)
                        arrGallery!!.add(jsonGalleryArray.getString(i))
                    }
                }


                val jsonArrayConfOpt = jsonObject.getJSONArray("configurable_option")

                if (jsonArrayConfOpt.length() > 0) {
                    // Loop to get attributes
                    for (i in 0 until jsonArrayConfOpt.length()) {
                        val jsonConfOptObj = jsonArrayConfOpt.getJSONObject(i)
                        var arrAttributes: ArrayList<ProductDetailData.ConfigurableOption.Attribute>? = null
                        arrAttributes = ArrayList()

                        if (jsonConfOptObj.getJSONArray("attributes").length() > 0) {
                            for (a in 0 until jsonConfOptObj.getJSONArray("attributes").length()) {
                                var jsonAttObj = jsonConfOptObj.getJSONArray("attributes").getJSONObject(a)

                                // Values from every option's attributes are collected into one
                                // flat list, so it does not record which option each value came
                                // from.
                                arrListSingleValue!!.add(jsonAttObj.getString("value"))

                                // When there is no "images" key, the attribute gets an empty list
                                // rather than null.
                                var arrImageAttr: ArrayList<String>? = ArrayList()
                                if (jsonAttObj.has("images")) {
                                    var jsonArrImageAttr = jsonAttObj.getJSONArray("images")
                                    arrImageAttr = ArrayList()

                                    if (jsonArrImageAttr.length() > 0) {
                                        // Loop to get images
                                        for (i in 0 until jsonArrImageAttr.length()) {
                                            arrImageAttr!!.add(jsonArrImageAttr.get(i).toString())
                                        }
                                    }
                                }

                                arrAttributes.add(ProductDetailData.ConfigurableOption.Attribute(jsonAttObj.getString("value"),
                                        jsonAttObj.getString("option_id"), jsonAttObj.getBoolean("should_select"),
                                        jsonAttObj.getString("attribut_image_url"), "", arrImageAttr))
                            }
                        }

                        // This builds a comma-joined list of the types, such as "Color" then
                        // "Color, Size". The field is not cleared at the start of this method, so
                        // a second load appends to the existing text.
                        if (strConfigType.equals(""))
                            strConfigType = jsonConfOptObj.getString("type")
                        else
                            strConfigType = strConfigType + ", " + jsonConfOptObj.getString("type")

                        var isLast = ""
                        // Only the final option gets "Yes"; all the others get "No".
                        isLast = if (i == jsonArrayConfOpt.length() - 1) "Yes" else "No"
                        arrListValues!!.add(jsonConfOptObj.getString("type"))
                        arrListType!!.add(jsonConfOptObj.getString("type"))
                        arrConfOpt.add(ProductDetailData.ConfigurableOption(jsonConfOptObj.getString("type"),
                                jsonConfOptObj.getString("attribute_id"), jsonConfOptObj.getString("attribute_code"), arrAttributes,
                                isLast))
                    }
                }

                // The server may send is_saleable as a boolean or an int. True maps to 1, and any
                // other JSON type leaves it at 0.
                var isSaleable = 0

                if (jsonObject.get("is_saleable") is Boolean) {
                    if (jsonObject.get("is_saleable") as Boolean)
                        isSaleable = 1
                    else
                        isSaleable = 0
                } else if (jsonObject.get("is_saleable") is Int) {
                    isSaleable = jsonObject.getInt("is_saleable")
                }

                // The same arrConfOpt list instance is passed in three argument positions.
                setModel(ProductDetailData(jsonObject.getString("entity_id"), jsonObject.getString("type_id"), jsonObject.getString("prod_type_id"),
                        jsonObject.getString("sku"), jsonObject.getString("name"),
                        jsonObject.optString("meta_title", ""), jsonObject.optString("meta_description", ""),
                        jsonObject.getString("rating"), jsonObject.getString("description"),
                        jsonObject.getString("short_description"), jsonObject.optString("meta_keyword", ""),
                        arrConfOpt, jsonObject.getDouble("regular_price_with_tax"),
                        jsonObject.getDouble("regular_price_without_tax"), jsonObject.getDouble("final_price_with_tax"),
                        jsonObject.getDouble("final_price_without_tax"), isSaleable,
                        jsonObject.getString("image_url"), jsonObject.getString("product_type"),
                        arrConfOpt, jsonObject.getString("total_reviews_count"), arrGallery,
                        jsonObject.getString("video_url"), jsonObject.getString("url"),
                        jsonObject.getString("buy_now_url"), jsonObject.getString("is_in_stock"),false, arrConfOpt,
                        arrUpsell, arrMatchLook, "", false,
                        jsonObject.getInt("remaining_quantity"), jsonObject.getInt("show_sale_badge")))

                strVideoUrl = jsonObject.optString("video_url")
                strProductName = getModel()?.getName() ?: ""
                strPrice = getModel()?.final_price_with_tax.toString()
                setModelReset(getModel())
                strProductId_Reusable = getModel()?.getEntity_id() ?: ""
                arrList?.add(getModel() as ProductDetailData)

                // The discount text falls back to "0" when the key is absent.
                val strDiscPer = jsonObject.optString("discount_percentage", "0")
                togWishListProduct?.setVisibility(View.VISIBLE)
                relLoading?.visibility = View.GONE
                // The elvis operator binds tighter than the comparison, so a null model or price
                // counts as 0.0 and the final price is hidden.
                if (getModel()?.final_price_with_tax ?: 0.0 > 0.00) {
                    txtFinalPrice?.text = AppController.getInstance().getPriceFormatted(getModel()?.final_price_with_tax.toString())
                } else {
                    txtFinalPrice?.visibility = View.GONE
                }

                // The struck-through regular price and the discount label appear only when both
                // prices are positive and they differ.
                if (getModel()?.regular_price_with_tax ?: 0.00 > 0.00 &&
                        getModel()?.final_price_with_tax ?: 0.00 > 0.00 && getModel()?.final_price_with_tax != getModel()?.regular_price_with_tax) {
                    txtRegularPrice?.text = getModel()?.regular_price_with_tax.toString()
                    txtRegularPrice?.visibility = View.VISIBLE
                    txtFinalPrice?.setTypeface(AppController.getInstance().getBoldFont())
                    txtFinalPrice?.setTextColor(resources.getColor(com.lorbelia.riva.R.color.brown_text_color))
                    txtDiscountPrice!!.visibility = View.VISIBLE
                    txtDiscountPrice!!.text = "($strDiscPer% " + resources.getString(com.lorbelia.riva.R.string.off) + ")"
                } else {
                    txtFinalPrice?.setTypeface(AppController.getInstance().getSemiBold())
                    txtRegularPrice?.visibility = View.GONE
                    txtDiscountPrice?.visibility = View.GONE
                }

                // This runs after the brown colour is set above, so a price at or below
                // amazingPrice always ends up in the final_price colour.
                if (getModel()?.final_price_with_tax!! <= AppController.getInstance().amazingPrice) {
                    txtFinalPrice?.setTextColor(resources.getColor(com.lorbelia.riva.R.color.final_price))
                }

                pager?.adapter = ImagePagerAdapter(arrGallery)
                pager?.currentItem = 0

                // The indicator gets one page per gallery image but shows at most 7 dots at a
                // time.
                viewPagerIndicator?.setNoOfPages(arrGallery!!.size)
                viewPagerIndicator?.setVisibleDotCounts(7)
                // The pager was just reset to item 0, so the indicator starts on the first dot.
                viewPagerIndicator?.onPageChange((if (pager == null) 0 else (pager!!.getCurrentItem())))

                // This throws if mActivity was never set, so the fragment must have its activity
                // before results arrive.
                val activity = mActivity!!
                val `in` = AnimationUtils.loadAnimation(activity, com.lorbelia.riva.R.anim.fade_in)
                val out = AnimationUtils.loadAnimation(activity, com.lorbelia.riva.R.anim.fade_out)

                pager?.startAnimation(`in`)
                pager?.setVisibility(View.VISIBLE)
                // A new listener is added on every successful load, and earlier listeners stay
                // attached.
                pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // keep the dot indicator in step with the visible image
                        viewPagerIndicator?.onPageChange(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                arrListResetOption = getModel()?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                // Keeps a copy of the accumulated type text alongside the option list captured on
                // the line above.
                strConfigTypeResuseble = strConfigType!!

                // A product with is_saleable 0 shows only the sold-out label and closes any open
                // configuration sheet.
                if (getModel()!!.is_saleable !== null && getModel()?.is_saleable == 0) {
                    txtAddToCart!!.visibility = View.GONE
                    txtCart!!.visibility = View.GONE
                    txtOverlay!!.visibility = View.GONE
                    txtSoldOut!!.visibility = View.VISIBLE
                    if (btmSheetConfig != null) {
                        btmSheetConfig!!.dismiss()
                    }
                } else {
                    txtAddToCart?.visibility = View.VISIBLE
                    txtOverlay?.visibility = View.GONE
                    // This requires linCustomOpt, pager and viewPagerIndicator to be non-null and
                    // throws otherwise.
                    setConfig(getModel()?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>, getModel()!!, "Config", linCustomOpt!!, pager!!, viewPagerIndicator!!)
                }
            }

        } else if (data.get(0).getStatus().toString().equals("500")) {
            // A "500" status only closes the configuration sheet; the loading view and prices are
            // not touched.
            if (btmSheetConfig != null) {
                btmSheetConfig!!.dismiss()
            }
        }
    }


}
