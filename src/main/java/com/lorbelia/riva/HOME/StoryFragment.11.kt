package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import java.io.InputStream
import org.apache.http.entity.StringEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The task below reads and writes this fragment's fields and views, so the views and selection
 * state must be set before it is executed.
 */
class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {

    var strConfigType = ""
    private var strConfigTypeResuseble = ""
    private var length = 0f
    private var strProductId = ""
    private var strAttributeId = ""
    private var strOptionId = ""
    private var strConfigProdId = ""
    /**
     * Defaults to 1 and falls back to 1 whenever a response omits "remaining_quantity".
     */
    private var intRmngQty = 1

    /**
     * -1 is the value both positions are reset to when an option lookup fails.
     */
    var color_position = -1
    var size_position = -1
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var globalPost: Int? = 0
    private var txtCart: TextView? = null

    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            val f = StoryFragment()
            val b = Bundle()
            // The position argument is stored under "post" and the post argument under
            // "frag_post", so readers must use these keys.
            b.putInt("post", position)
            b.putSerializable("arrList", arrList)
            b.putSerializable("frag_post", post)
            b.putBoolean("first", first)
            b.putString("image", img)
            f.setArguments(b)
            return f
        }
    }

    private var globalClass: Global? = null
    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null
    private var progressBar: ProgressBar? = null
    private var txtSoldOut: TextView? = null
    private var mActivity: Activity? = null

    // Loads the configurable options for the selected attribute/option and updates the cart controls
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject>() {

        /**
         * Add-to-cart stays disabled while the request is in flight, so a stale variant cannot be
         * added.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.visibility = View.VISIBLE
            txtAddToCart!!.isEnabled = false
            txtOverlay!!.isEnabled = true
        }

        /**
         * Every failure path returns a body with status "500", so onPostExecute can take one
         * failure branch. These paths are no response, an empty or literal "null" body, and an
         * unparsable body. Only an unexpected non-JSON exception returns null.
         */
        override fun doInBackground(vararg params: Void?): JSONObject? {
            val strUrl: String
            var result: String = ""
            val jobj = JSONObject()
            strUrl =
                globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jobj.put("parent_product_id", strProductId)
                jobj.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jobj.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jobj.put("lang", AppController.instance?.storeCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // sending data to url
            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(strUrl)
                val se = StringEntity(jobj.toString())
                httpPost.entity = se
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")

                // Making a request to url and getting response
                val httpResponse = httpClient.execute(httpPost)
                val httpEntity = httpResponse.entity

                // Reading data from in-stream
                val inputStream: InputStream? = httpEntity.content

                // Checking response
                if (inputStream != null) {
                    result = convertToString(inputStream)
                }
            } catch (e: Exception) {
                result = ""
            }

            // An empty body and the literal "null" are both treated as no data.
            if (result == "" || result == "null") {
                var jObj: JSONObject? = null
                try {
                    jObj = JSONObject()
                    try {
                        jObj.put("status", "500")
                        // If mActivity is null the value is null, and org.json's put with a null
                        // value drops the key, so "message" may be absent.
                        jObj.put("message", mActivity?.resources?.getString(R.string.something_went_wrong))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                return jObj
            } else {
                try {
                    var jObj: JSONObject? = null

                    if (result.length > 0) {
                        try {
                            jObj = JSONObject(result)
                            return jObj
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            jObj = JSONObject()
                            try {
                                jObj.put("status", "500")
                                jObj.put(
                                    "message", mActivity?.resources?.getString(
                                        R.string.something_went_wrong
                                    )
                                )
                            } catch (e1: JSONException) {
                                e1.printStackTrace()
                            }

                            return jObj
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }

                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

            }
            return null
        }

        /**
         * The cart button is re-enabled and sold-out is hidden before the status is checked, so
         * this happens for every result, including null.
         */
        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            txtCart!!.isEnabled = true
            txtOverlay!!.isEnabled = true
            dismissProgress()
            txtCart!!.visibility = View.VISIBLE
            txtSoldOut!!.visibility = View.GONE
            try {
                // getInt coerces the numeric string "500" written by doInBackground, so synthetic
                // and server statuses compare the same way.
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    var configurableOption: ProductDetailData.ConfigurableOption
                    var arrLstConfigOption: ArrayList<ProductDetailData.ConfigurableOption.Attribute>
                    var attributeArray: JSONArray
                    var attribute: ProductDetailData.ConfigurableOption.Attribute
                    // Only the first entry of "data" is read; an empty array throws and lands in
                    // the outer catch.
                    val jObj = result.getJSONArray("data").getJSONObject(0)
                    var arrImgUrl: ArrayList<String>

                    try {
                        val arrLstCompareConfig =
                            ArrayList<ProductDetailData.ConfigurableOption>()
                        var attributes = jObj.getJSONArray("attributes")
                        // Cleared first so an id from an earlier selection cannot enable
                        // add-to-cart if this response lacks "entity_id".
                        strConfigProdId = ""
                        for (k in 0 until attributes.length()) {
                            // A "type" key marks a response that still has options to choose;
                            // without it the object is treated as the resolved child product.
                            if (jObj.has("type")) {
                                arrLstConfigOption =
                                    ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                attributeArray = jObj.getJSONArray("attributes")
                                if (attributeArray.length() > 0) {
                                    for (i in 0 until attributeArray.length()) {
                                        arrImgUrl = ArrayList()
                                        if (jObj.getJSONArray("attributes").getJSONObject(i)
                                                .has("images")
                                        ) {
                                            val imageArray =
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i)
                                                    .getJSONArray("images")
                                            arrImgUrl = ArrayList()
                                            if (imageArray.length() > 0) {
                                                for (j in 0 until imageArray.length()) {
                                                    arrImgUrl.add(imageArray.get(j).toString())
                                                }
                                            }
                                        }
                                        attribute =
                                            ProductDetailData.ConfigurableOption.Attribute(
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i).getString("value"),
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i).getString("option_id"),
                                                false,
                                                "", jObj.getString("entity_id"), arrImgUrl
                                            )
                                        arrLstConfigOption.add(attribute)
                                    }
                                }

                                configurableOption =
                                    ProductDetailData.ConfigurableOption(
                                        jObj.getString("type"),
                                        jObj.getString("attribute_id"), "",
                                        arrLstConfigOption, "No"
                                    )
                                arrLstCompareConfig.add(configurableOption)
                            } else {
                                strConfigProdId = if (jObj.has("entity_id"))
                                    jObj.getString("entity_id")
                                else ""
                                intRmngQty =
                                    if (jObj.has("remaining_quantity")) jObj.getInt("remaining_quantity") else 1
                            }
                        }
                        // With no attributes the loop above never runs, so the resolved product id
                        // and quantity have to be read here.
                        if (attributes.length() == 0 ) {
                            strConfigProdId = if (jObj.has("entity_id"))
                                jObj.getString("entity_id")
                            else ""
                            intRmngQty =
                                if (jObj.has("remaining_quantity")) jObj.getInt("remaining_quantity") else 1
                        }
                        // There are three outcomes. With no product and no options, every control
                        // is hidden. With options still unresolved, only the overlay shows. With a
                        // resolved product id, add-to-cart is enabled and strConfigType is
                        // restored.
                        if (!jObj.has("entity_id") && attributes.length() == 0) {
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = false
                        } else if (strConfigProdId == "") {
                            txtOverlay!!.visibility = View.VISIBLE
                            txtAddToCart!!.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = true
                        } else {
                            strConfigType = strConfigTypeResuseble
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.VISIBLE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = true
                            txtOverlay!!.isEnabled = false
                        }


                        // Further options rebuild the option views. Otherwise the remaining child
                        // views for globalPost are disabled.
                        if (arrLstCompareConfig.size > 0) {
                            updateConfigOpts(arrLstCompareConfig)
                        } else {
                            // globalPost and arrListOptionsGlobal must be non-null here. An NPE
                            // would be thrown and only the outer catch would hide the progress
                            // bar.
                            resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                        }
                    } catch (e: Exception) {
                        progressBar?.visibility = View.GONE
                        e.printStackTrace()
                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)

                    }

                } else if (result != null && result.has("status") && result.getInt("status") == 500) {
                    // This branch also receives every synthetic 500 built in doInBackground. It
                    // clears the color and size selection so the user must pick again.
                    txtOverlay!!.visibility = View.VISIBLE
                    txtAddToCart!!.visibility = View.GONE
                    color_position = -1
                    size_position = -1
                    strConfigType = strConfigTypeResuseble
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    progressBar?.visibility = View.GONE
                } else {
                    color_position = -1
                    size_position = -1
                    strConfigType = strConfigTypeResuseble
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    progressBar?.visibility = View.GONE
                }
            } catch (e: JSONException) {
                progressBar?.visibility = View.GONE
                e.printStackTrace()
            } catch (e: Exception) {
                progressBar?.visibility = View.GONE
                e.printStackTrace()
            }

        }
    }
}
