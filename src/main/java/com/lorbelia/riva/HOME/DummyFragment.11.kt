package com.lorbelia.riva.HOME

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductDetail.ProductDetailData.ConfigurableOption
import com.lorbelia.riva.ProductDetail.ProductDetailData.ConfigurableOption.Attribute
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.gmail.samehadar.iosdialog.CamomileSpinner
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var mActivity: Activity? = null

    private var length: Float = 0f
    private var position: Int = 0

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtOverlay: TextView? = null

    private var strProductName: String = ""
    private var strProductId: String = ""
    var strConfigType: String = ""
    private var strConfigTypeResuseble: String = ""
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    private var strConfigProdId: String = ""
    /**
     * Defaults to 1 whenever a reply omits remaining_quantity.
     */
    private var intRmngQty: Int = 1

    /**
     * -1 means nothing is selected.
     */
    var color_position: Int = -1
    var size_position: Int = -1

    private var globalPost: Int? = 0

    private var strParentId: String = ""


    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null


    private var globalClass: Global? = null


    inner class ImagePagerAdapter(
        private val images: ArrayList<String>
    ) : PagerAdapter() {
        /**
         * Read once when the adapter is built, so the fragment must already be attached to its
         * host by then.
         */
        private val inflater: LayoutInflater = layoutInflater

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(view: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val spin = imageLayout.findViewById<CamomileSpinner>(R.id.spin)
            val imageView = imageLayout.findViewById(R.id.imgImage) as ImageView
            // The image is sized from the screen, not the layout. A 1080x1920 screen gives
            // 670x1010 px, and the same size is passed to the loader.
            val params = RelativeLayout.LayoutParams(screenWidth / 2 + 130, screenHeight / 2 + 50)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView.layoutParams = params
            spin.start()

            // A blank URL falls back to Global.strNoImage so the page still shows a placeholder.
            Global.loadImagesUsingCoilWithSize(
                mActivity!!,
                if (images[position] != null && images[position] != "") images[position] else Global.strNoImage,
                imageView,
                screenWidth / 2 + 130,
                screenHeight / 2 + 50
            )
            imageView.setOnClickListener {
                // Opens the parent product (strParentId), not strProductId, with fixed category
                // and empty size-guide extras.
                val i = Intent(mActivity!!, ProductDetailActivity::class.java)
                i.putExtra(
                    "id",
                    strParentId
                )
                i.putExtra("cat_id", "765")
                i.putExtra("name", strProductName)
                i.putExtra("size_guide", "")
                startActivity(i)
            }

            (view as ViewPager).addView(imageLayout)

            return imageLayout
        }

        override fun destroyItem(container: View, position: Int, obj: Any) {
            (container as ViewPager).removeView(obj as View)
        }

        /**
         * instantiateItem returns the inflated layout itself, so identity comparison is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        /**
         * Returning null means the pager keeps no page state across recreation.
         */
        override fun saveState(): Parcelable? = null
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun startUpdate(container: View) {}
        override fun finishUpdate(container: View) {}
    }

    /**
     * Posts the chosen attribute and option ids and updates the cart controls from the reply.
     */
    inner class asyncConfig :
        AsyncTask<Void, Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Both controls stay disabled while the request runs, so another lookup cannot be
            // started over this one.
            txtCart!!.isEnabled = false

            txtOverlay!!.isEnabled = false


        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonObject = JSONObject()
            val url = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jsonObject.put("parent_product_id", strProductId)
                jsonObject.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jsonObject.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jsonObject.put("lang", AppController.getInstance().getStoreCode())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Any network or stream failure collapses to an empty string, which the next block
            // turns into status 500.
            val response = try {
                val httpclient = DefaultHttpClient()
                val httppost = HttpPost(url)
                httppost.entity = StringEntity(jsonObject.toString())
                httppost.setHeader("Accept", "application/json")
                httppost.setHeader("Content-type", "application/json")
                val resp = httpclient.execute(httppost)
                val `is` = resp.entity.content
                `is`?.let { convertToString(it) } ?: ""
            } catch (e: Exception) {
                ""
            }

            // Empty input and the literal text "null" become a synthetic status 500 with the
            // generic message, as does unparsable JSON. Any other exception returns null, and
            // onPostExecute handles null like a non-200 reply.
            try {
                if (response != "" && response != "null") {
                    if (response.isNotEmpty()) {
                        return JSONObject(response)
                    }
                } else {
                    val object1 = JSONObject()
                    try {
                        object1.put("status", "500")
                        object1.put(
                            "message",
                            resources.getString(R.string.something_went_wrong)
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return object1
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                val `object` = JSONObject()
                try {
                    `object`.put("status", "500")
                    `object`.put(
                        "message",
                        resources.getString(R.string.something_went_wrong)
                    )
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

                return `object`
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            var jsonObject: JSONObject
            var jsonData: JSONArray
            var jsonAttributes: JSONArray


            // Controls are re-enabled before any parsing, so a malformed reply cannot leave them
            // disabled.
            txtCart!!.isEnabled = true

            txtOverlay!!.isEnabled = true


            dismissProgress()


            try {
                // Only status 200 is parsed, and only the first element of "data" is used.
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    jsonData = result.getJSONArray("data")
                    jsonObject = jsonData.getJSONObject(0)

                    var arrLstConfigOpt = ArrayList<ConfigurableOption>()

                    try {
                        jsonAttributes = jsonObject.getJSONArray("attributes")

                        // Cleared first so that an id from an earlier reply cannot carry into this
                        // one when the new reply only lists options.
                        strConfigProdId = ""

                        val lenAtt = jsonAttributes.length()

                        if (lenAtt > 0) {
                            // The body does not read p; every pass rebuilds the options from the
                            // whole "attributes" array of the first data element.
                            for (p in 0 until lenAtt) {
                                // With "type" present, the reply is read as a list of further
                                // options. Without it, the reply is read as a resolved product
                                // with its entity_id and remaining_quantity.
                                if (jsonObject.has("type")) {

                                    val attrLst = ArrayList<Attribute>()
                                    val lenAtt =
                                        jsonObject.getJSONArray("attributes").length()

                                    if (lenAtt > 0) {
                                        for (i in 0 until lenAtt) {
                                            var options = ArrayList<String>()

                                            if (jsonObject.getJSONArray("attributes")
                                                    .getJSONObject(i)
                                                    .has("images")
                                            ) {
                                                val json = jsonObject.getJSONArray("attributes")
                                                    .getJSONObject(i).getJSONArray("images")
                                                // An attribute without "images" keeps an empty list
                                                // rather than null.
                                                options = ArrayList()
                                                val len = json.length()
                                                if (len > 0) {
                                                    for (j in 0 until len) {
                                                        options.add(json.get(j).toString())
                                                    }
                                                }
                                            }


                                            attrLst.add(
                                                Attribute(
                                                    jsonObject.getJSONArray("attributes")
                                                        .getJSONObject(i).getString("value"),
                                                    jsonObject.getJSONArray("attributes")
                                                        .getJSONObject(i).getString("option_id"),
                                                    false,
                                                    "",
                                                    jsonObject.getString("entity_id"),
                                                    options
                                                )
                                            )
                                        }
                                    }

                                    arrLstConfigOpt.add(
                                        ConfigurableOption(
                                            jsonObject.getString("type"),
                                            jsonObject.getString("attribute_id"),
                                            "",
                                            attrLst,
                                            "No"
                                        )
                                    )

                                } else {
                                    strConfigProdId = if (jsonObject.has("entity_id")) {
                                        jsonObject.getString("entity_id")
                                    } else {
                                        ""
                                    }

                                    // A missing remaining_quantity falls back to 1, matching the
                                    // field's default.
                                    intRmngQty =
                                        if (jsonObject.has("remaining_quantity")) jsonObject.getInt(
                                            "remaining_quantity"
                                        ) else 1
                                }
                            }
                        }

                        if (jsonAttributes.length() == 0) {
                            strConfigProdId = if (jsonObject.has("entity_id")) {
                                jsonObject.getString("entity_id")
                            } else {
                                ""
                            }

                            intRmngQty =
                                if (jsonObject.has("remaining_quantity")) jsonObject.getInt(
                                    "remaining_quantity"
                                ) else 1
                        }

                        // There are three outcomes. With no entity_id and no attributes, both cart
                        // controls are hidden. With no resolved product id, the overlay shows
                        // instead of add-to-cart. Otherwise add-to-cart shows and strConfigType is
                        // restored from strConfigTypeResuseble.
                        if (!jsonObject.has("entity_id") && jsonAttributes.length() == 0) {
                            txtOverlay!!.visibility = View.GONE

                            txtAddToCart!!.visibility = View.GONE

                        } else {
                            if (strConfigProdId == "") {

                                txtOverlay!!.visibility = View.VISIBLE


                                txtAddToCart!!.visibility = View.GONE


                            } else {
                                strConfigType = strConfigTypeResuseble

                                txtOverlay!!.visibility = View.GONE


                                txtAddToCart!!.visibility = View.VISIBLE


                            }
                        }


                        if (arrLstConfigOpt.size > 0) {
                            updateConfigOpts(arrLstConfigOpt)
                        } else {
                            // globalPost and arrListOptionsGlobal must be set before this task
                            // runs, or the !! here throws.
                            resetChildViewsToDisable(
                                globalPost!!,
                                arrListOptionsGlobal!!
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()

                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    }
                } else {

                    // -1 marks no colour or size selection, so a failed lookup clears both
                    // choices.
                    color_position = -1
                    size_position = -1


                    strConfigType = strConfigTypeResuseble


                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)


                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }


    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): DummyFragment {
            val f = DummyFragment()
            val args = Bundle()
            // The key "post" holds the position argument, while the post argument is stored under
            // "frag_post". Readers must use these keys as written.
            args.putInt("post", position)
            // Every TimeLineModel in the list must be Serializable, or writing the arguments
            // fails.
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)
            f.arguments = args


            return f
        }
    }

}
