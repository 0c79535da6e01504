package com.lorbelia.riva.Wishlist

import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lorbelia.riva.R
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import java.util.ArrayList
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject

class WishlistActivity : BaseActivity(), OnWishlistClickListener {
    //-----------------UI Component Variables---------------//

    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtSoldOut: TextView? = null
    private var txtOverlay: TextView? = null
    private var progressBar: ProgressBar? = null

    //-----------------Class and Other Variables---------------//

    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var strConfigTypeReusable = ""
    private var strConfigProdId = ""
    private var strConfigType = ""
    private var strProductId = ""
    /**
     * Defaults to 1 when a response omits remaining_quantity.
     */
    private var intRmngQty = 1
    /**
     * -1 means no colour or size is selected.
     */
    private var colorPosition = -1
    private var sizePosition = -1
    private var strAttributeId = ""
    private var strOptionId = ""
    private var globalPost: Int? = 0
    private var globalClass: Global? = null


    // Fetches the configurable options for the selected attributes and updates the add-to-cart controls.
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (progressBar != null)
                progressBar!!.visibility = View.VISIBLE
            // Add-to-cart stays disabled while the request is in flight. txtAddToCart and
            // txtOverlay must already be bound, because they are dereferenced without a null
            // check.
            txtAddToCart!!.isEnabled = false
            txtOverlay!!.isEnabled = true
        }

        /**
         * Any transport failure leaves the response empty, so a network error reaches
         * onPostExecute as the same synthetic status 500 that an empty or "null" body produces.
         */
        override fun doInBackground(vararg params: Void): JSONObject? {
            var response = ""
            val jOBj = JSONObject()
            var result: JSONObject? = null
            // The token is appended directly after the path.
            val url = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jOBj.put("parent_product_id", strProductId)
                jOBj.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jOBj.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jOBj.put("lang", AppController.getInstance().getStoreCode())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(url)
                val payload = jOBj.toString()
                val entity = StringEntity(payload)

                httpPost.entity = entity
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")
                val `in` = httpClient.execute(httpPost).entity.content

                if (`in` != null) {
                    response = convertToString(`in`)
                }
            } catch (e: Exception) {
                response = ""
            }

            if (response != null && !response.equals("") && !response.equals("null")) {
                if (response.length > 0) {
                    try {
                        // A body that is not valid JSON becomes a synthetic 500 with the generic
                        // message. Any other exception leaves result null, which onPostExecute
                        // handles in its final branch.
                        result = JSONObject(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        result = JSONObject()
                        try {
                            result.put("status", "500")
                            result.put("message", resources.getString(R.string.something_went_wrong))
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } else {
                try {
                    result = JSONObject()
                    try {
                        result.put("status", "500")
                        result.put("message", resources.getString(R.string.something_went_wrong))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return result
        }

        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            txtCart!!.isEnabled = true
            txtOverlay!!.isEnabled = true
            dismissProgress()
            // The cart is shown and sold-out hidden before the result is inspected, whatever the
            // outcome.
            txtCart!!.visibility = View.VISIBLE
            txtSoldOut!!.visibility = View.GONE
            var size: Int
            try {
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    var jOBjResponse: JSONObject
                    var colObj: ProductDetailData.ConfigurableOption
                    val arrLstCompareConfig = ArrayList<ProductDetailData.ConfigurableOption>()
                    // Only the first element of "data" is read, and every pass of the loop below
                    // reads that same object.
                    jOBjResponse = result.getJSONArray("data").getJSONObject(0)
                    try {
                        val options = jOBjResponse.getJSONArray("attributes")
                        strConfigProdId = ""
                        size = options.length()
                        if (size > 0) {
                            var iSize = 0
                            // The do-while body runs at least once, so the size > 0 guard keeps an
                            // empty attribute array out of the loop.
                            do {
                                iSize++
                                if (jOBjResponse.has("type")) {
                                    val colors = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                    val colorSize = jOBjResponse.getJSONArray("attributes").length()

                                    if (colorSize > 0) {
                                        var icolorSize = 0
                                        do {
                                            var imgSize = 0
                                            val arrImg = ArrayList<String>()
                                            if (jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).has("images")) {
                                                val jArrImages = jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getJSONArray("images")
                                                imgSize = jArrImages.length()
                                                if (imgSize > 0) {
                                                    var iImgSize = 0
                                                    do {
                                                        // The counter is incremented before use, so index
                                                        // iImgSize - 1 runs from 0 to imgSize - 1. For
                                                        // example, 3 images are read at indexes 0, 1 and 2.
                                                        iImgSize++
                                                        arrImg.add(jArrImages[iImgSize - 1].toString())
                                                    } while (iImgSize < imgSize)
                                                }
                                            }
                                            colors.add(ProductDetailData.ConfigurableOption.Attribute(
                                                    jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getString("value"),
                                                    jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getString("option_id"),
                                                    false, "", jOBjResponse.getString("entity_id"), arrImg))
                                            icolorSize++
                                        } while (icolorSize < colorSize)
                                    }

                                    colObj = ProductDetailData.ConfigurableOption(jOBjResponse.getString("type"), jOBjResponse.getString("attribute_id"), "", colors, "No")
                                    arrLstCompareConfig.add(colObj)
                                } else {
                                    // Without "type" the response names a single product. A
                                    // missing remaining_quantity defaults to 1.
                                    strConfigProdId = if (jOBjResponse.has("entity_id")) jOBjResponse.getString("entity_id") else ""
                                    intRmngQty = if (jOBjResponse.has("remaining_quantity")) jOBjResponse.getInt("remaining_quantity") else 1
                                }
                            } while (iSize < size)
                        }

                        // An empty attribute list is also treated as a single product.
                        if (options.length() == 0) {
                            strConfigProdId = if (jOBjResponse.has("entity_id")) jOBjResponse.getString("entity_id") else ""
                            intRmngQty = if (jOBjResponse.has("remaining_quantity")) jOBjResponse.getInt("remaining_quantity") else 1
                        }
                        // There are three outcomes. With neither an entity nor attributes, both
                        // the overlay and add-to-cart are hidden. Without a product id, the
                        // overlay stays up and add-to-cart is hidden. Otherwise add-to-cart is
                        // enabled and strConfigType is restored from strConfigTypeReusable.
                        if (!jOBjResponse.has("entity_id") && options.length() == 0) {
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.GONE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = false
                        } else if (strConfigProdId == "") {
                            txtOverlay!!.visibility = View.VISIBLE
                            txtAddToCart!!.visibility = View.GONE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = true
                        } else {
                            strConfigType = strConfigTypeReusable
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.VISIBLE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = true
                            txtOverlay!!.isEnabled = false
                        }

                        // When the response yields further options, they are passed to
                        // updateConfigOpts. Otherwise the option views after globalPost are reset.
                        if (arrLstCompareConfig.size > 0) {
                            updateConfigOpts(arrLstCompareConfig)
                        } else {
                            // globalPost and arrListOptionsGlobal must be set before the task
                            // runs, or these calls throw.
                            resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                        }
                    } catch (e: Exception) {
                        if (progressBar != null)
                            progressBar!!.visibility = View.GONE
                        e.printStackTrace()
                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    }

                } else if (result != null && result.has("status") && result.getInt("status") == 500) {
                    txtOverlay!!.visibility = View.VISIBLE
                    txtAddToCart!!.visibility = View.GONE
                    colorPosition = -1
                    sizePosition = -1
                    strConfigType = strConfigTypeReusable
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    if (progressBar != null)
                        progressBar!!.visibility = View.GONE
                } else {
                    colorPosition = -1
                    sizePosition = -1
                    strConfigType = strConfigTypeReusable
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    if (progressBar != null)
                        progressBar!!.visibility = View.GONE
                }
            } catch (e: JSONException) {
                if (progressBar != null)
                    progressBar!!.visibility = View.GONE
                e.printStackTrace()
            } catch (e: Exception) {
                if (progressBar != null)
                    progressBar!!.visibility = View.GONE
                e.printStackTrace()
            }

        }
    }

}
