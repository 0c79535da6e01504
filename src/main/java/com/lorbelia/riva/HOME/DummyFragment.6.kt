package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

/**
 * Loads one product's details into an image pager with a dot indicator and option views.
 */
class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    //    variable
    private var length: Float = 0.toFloat()
    private var strProductName = ""
    private var strPrice = ""
    internal var strConfigType: String? = ""
    private var strConfigTypeResuseble = ""
    internal var strConfigImage = ""
    private var strVideoUrl = ""
    private var strProductId_Reusable = ""
    private var arrListType: ArrayList<String>? = null
    internal var arrListValues: ArrayList<String>? = null
    private var arrListSingleValue: ArrayList<String>? = null

    //    model
    var model: ProductDetailData? = null
    private var arrList: ArrayList<ProductDetailData>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null

    //    other
    private var mActivity: Activity? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null

    //    widget

    private var pager: AutoScrollViewPager? = null
    internal var viewPagerIndicator: InstaDotView? = null
    private var txtAddToCart: TextView? = null
    private var txtOverlay: TextView? = null
    private var linCustomOpt: LinearLayout? = null

    private fun loadProductDetail(strProductId: String) {

        val requestInterface = RequestInterface.create()

        // Global.MAGENTO_TOKEN is appended with no separator, so it must carry any delimiter it
        // needs. Example: id 42 gives DOMAIN + "products/42/store/" + storeCode + token.
        val url = globalClass!!.DOMAIN + "products/" +
                strProductId + "/store/" + AppController.instance.storeCode + Global.MAGENTO_TOKEN

        // The request is built and sent only when mCompositeDisposable is non-null, because the
        // safe call skips evaluating its argument. Network work runs on the io scheduler and
        // results arrive on the main thread; an exception thrown inside the success lambda goes to
        // the error lambda and is only printed.
        mCompositeDisposable?.add(requestInterface.getProductDetail(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    if ((list[0] as ProductDetail).status.toString() == "200") {
                        // The typed list is turned back into JSON so each field can be read by key
                        // with org.json; the status is checked again on this copy.
                        val string = Gson().toJson(list)
                        val jsonObj = JSONArray(string)
                        val listGallery = ArrayList<String>()
                        val listConOpt = ArrayList<ProductDetailData.ConfigurableOption>()
                        val listUpsell = ArrayList<ProductDetailData.Upsell>()
                        val listRecentlyView = ArrayList<ProductDetailData.MatchLook>()
                        // These lists are recreated on every load, so they hold only the latest
                        // product.
                        arrList = ArrayList()
                        arrListValues = ArrayList()
                        arrListType = ArrayList()
                        arrListSingleValue = ArrayList()

                        val objModule = jsonObj.getJSONObject(0)

                        if (objModule.getString("status").equals("200")) {

                            val jsonArray = objModule.getJSONArray("gallery_images")
                            val intCountAttribute = jsonArray.length()
                            if (intCountAttribute > 0) {
                                for (w in 0 until intCountAttribute) {

                                    // Set on every pass but always to element 0, so it ends as the
                                    // first gallery image. An empty gallery leaves the previous
                                    // value.
                                    strConfigImage = jsonArray.getString(0)
                                    listGallery.add(jsonArray.getString(w))
                                }
                            }

                            val jsonArrayConfig = objModule.getJSONArray("configurable_option")
                            val intCount = jsonArrayConfig.length()
                            if (intCount > 0) {
                                for (i in 0 until intCount) {
                                    val configurableOption = jsonArrayConfig.getJSONObject(i)
                                    val listAttribute = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                    val lisAttrCount = configurableOption.getJSONArray("attributes").length()

                                    if (lisAttrCount > 0) {
                                        for (j in 0 until lisAttrCount) {
                                            val attribute = configurableOption.getJSONArray("attributes").getJSONObject(j)

                                            // Collects every attribute value across all options
                                            // into one flat list.
                                            arrListSingleValue!!.add(attribute.getString("value"))

                                            val attr: ArrayList<String>
                                            // A missing "images" key gives an empty list, never
                                            // null.
                                            if (attribute.has("images")) {
                                                val attrImage = attribute.getJSONArray("images")
                                                attr = ArrayList()
                                                val intImage = attrImage.length()
                                                if (intImage > 0) {
                                                    for (k in 0 until intImage) {
                                                        attr.add(attrImage[k].toString())
                                                    }
                                                }
                                            } else {
                                                attr = ArrayList()
                                            }

                                            listAttribute.add(ProductDetailData.ConfigurableOption.Attribute(attribute.getString("value"),
                                                    attribute.getString("option_id"),
                                                    attribute.getBoolean("should_select"),
                                                    attribute.getString("attribut_image_url"),
                                                    "",
                                                    attr))
                                        }
                                    }

                                    // Example: option types Color then Size give "Color, Size".
                                    // The field is not reset here, so it keeps whatever an earlier
                                    // load left.
                                    if (strConfigType.equals("")) {
                                        strConfigType = configurableOption.getString("type")
                                    } else {
                                        strConfigType = strConfigType + ", " + configurableOption.getString("type")
                                    }
                                    // Only the last option block is marked as reusable
                                    var strIsBlockReuseable: String
                                    // With a single option, that option is the reusable one.
                                    if (i == jsonArrayConfig.length() - 1) {
                                        strIsBlockReuseable = "Yes"
                                    } else {
                                        strIsBlockReuseable = "No"
                                    }
                                    // The same type string goes into both lists, in option order.
                                    arrListValues!!.add(configurableOption.getString("type"))
                                    arrListType!!.add(configurableOption.getString("type"))

                                    listConOpt.add(ProductDetailData.ConfigurableOption(configurableOption.getString("type"), configurableOption.getString("attribute_id"),
                                            configurableOption.getString("attribute_code"), listAttribute, strIsBlockReuseable))
                                }

                            }

                            // "is_saleable" arrives either as a boolean or as an int
                            val objIsSave = objModule.get("is_saleable")
                            // Any other type, such as a string, stays 0 and is treated as not
                            // saleable.
                            var strIsSave = 0
                            if (objIsSave is Boolean) {
                                strIsSave = if (objModule.get("is_saleable") as Boolean) 1 else 0
                            } else if (objIsSave is Int) {
                                strIsSave = objModule.getInt("is_saleable")
                            }

                            // Each getString, getDouble and getInt throws when its key is missing,
                            // which aborts the rest of this update; only the opt calls fall back
                            // to "". listConOpt is passed as the same list instance in all three
                            // places.
                            model = ProductDetailData(objModule.getString("entity_id"),
                                    objModule.getString("type_id"),
                                    objModule.getString("prod_type_id"),
                                    objModule.getString("sku"),
                                    objModule.getString("name"),
                                    objModule.optString("meta_title", ""),
                                    objModule.optString("meta_description", ""),
                                    objModule.getString("rating"),
                                    objModule.getString("description"),
                                    objModule.getString("short_description"),
                                    objModule.optString("meta_keyword", ""),
                                    listConOpt,
                                    objModule.getDouble("regular_price_with_tax"),
                                    objModule.getDouble("regular_price_without_tax"),
                                    objModule.getDouble("final_price_with_tax"),
                                    objModule.getDouble("final_price_without_tax"),
                                    strIsSave,
                                    objModule.getString("image_url"),
                                    objModule.getString("product_type"),
                                    listConOpt,
                                    objModule.getString("total_reviews_count"),
                                    listGallery,
                                    objModule.getString("video_url"),
                                    objModule.getString("url"),
                                    objModule.getString("buy_now_url"),
                                    objModule.getString("is_in_stock"),
                                    false,
                                    listConOpt,
                                    listUpsell,
                                    listRecentlyView,
                                    "",
                                    false,
                                    objModule.getInt("remaining_quantity"),
                                    objModule.getInt("show_sale_badge"))

                            strVideoUrl = objModule.optString("video_url")
                            strProductName = model?.name ?: ""
                            strPrice = model?.final_price_with_tax.toString()
                            // modelReset refers to the same object as model, not a copy.
                            modelReset = model
                            strProductId_Reusable = model?.entity_id ?: ""

                            // arrList was recreated above, so it holds only this product.
                            arrList?.add(model!!)


                            pager!!.setAdapter(ImagePagerAdapter(listGallery))
                            pager!!.setCurrentItem(0)

                            // The indicator is sized to the gallery and shows at most 7 dots. It
                            // starts at page 0 to match setCurrentItem(0).
                            viewPagerIndicator!!.setNoOfPages(listGallery.size)
                            viewPagerIndicator!!.setVisibleDotCounts(7)
                            viewPagerIndicator!!.onPageChange(0)

                            val animIn = AnimationUtils.loadAnimation(mActivity!!, R.anim.fade_in)
                            AnimationUtils.loadAnimation(mActivity!!, R.anim.fade_out)
                            pager!!.startAnimation(animIn)
                            pager!!.setVisibility(View.VISIBLE)

                            // Keeps the dot indicator in step with the page the user swipes to.
                            pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                }

                                override fun onPageSelected(position: Int) {
                                    viewPagerIndicator!!.onPageChange(position)
                                }

                                override fun onPageScrollStateChanged(state: Int) {

                                }
                            })


                            // This is the listConOpt list built above.
                            arrListResetOption = model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>

                            strConfigTypeResuseble = strConfigType!!

                            // When the product is not saleable, both views are hidden and no
                            // option views are built. Otherwise setConfig builds them from the
                            // option list.
                            if (model?.is_saleable == 0) {
                                txtAddToCart?.visibility = View.GONE
                                txtOverlay?.visibility = View.GONE
                            } else {
                                txtAddToCart?.setVisibility(View.VISIBLE)
                                txtOverlay?.setVisibility(View.GONE)
                                setConfig(model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>, model!!, "Config", linCustomOpt!!, pager!!, viewPagerIndicator!!)
                            }
                        }
                    }
                }
                ) { e -> e.printStackTrace() })

    }

    companion object {

        /**
         * The "post" key holds position and "frag_post" holds post. arrList is stored as
         * Serializable, so its elements must serialize too.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean, img: String): DummyFragment {
            val bundle = Bundle()
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", first)
            bundle.putString("image", img)

            val fragment = DummyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
