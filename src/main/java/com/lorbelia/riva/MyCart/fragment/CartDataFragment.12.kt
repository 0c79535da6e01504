package com.lorbelia.riva.MyCart.fragment

import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.JvmStatic
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject

/**
 * The str* fields carry selection state between the size sheet and repeated asyncConfig runs; a
 * run reads strParentId, strAttributeId and strOptionId when it starts.
 */
class CartDataFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var adapter: CartListAdapter? = null

    private var typebold: Typeface? = null
    private var cd: ConnectionDetector? = null
    private var helper: Helper? = null
    private var strEntityId = ""
    private var strSelctedSize = ""
    private var strAttributeId = ""
    private var strOptionId = ""
    private var strAttributeId_Color = ""
    private var strOptionId_Color = ""
    private var strAttributeId_Size = ""
    private var strOptionId_Size = ""
    private var strParentId = ""
    private var strConfigProdId = ""
    private var strSize = ""
    private var strConfigOption = ""


    private var globalClass: Global? = null

    private var viewPagerParent: ViewPager? = null



    /**
     * Loads the configurable options of a product and lets the user pick a size
     */
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        override fun doInBackground(vararg p0: Void?): JSONObject? {
            var jsonObject: JSONObject? = null
            val jsonObjectCon = JSONObject()
            var result = ""

            // The token is appended directly after the path.
            val urlOrder = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jsonObjectCon.put("parent_product_id", strParentId)
                jsonObjectCon.put("attribute_id", strAttributeId)
                jsonObjectCon.put("option_id", strOptionId)
                jsonObjectCon.put("lang", AppController.getInstance()!!.storeCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(urlOrder)
                httpPost.entity = StringEntity(jsonObjectCon.toString())
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")

                val httpResponse = httpClient.execute(httpPost)
                val httpEntity = httpResponse.entity
                val inputStream = httpEntity.content

                if (inputStream != null) {
                    result = convertToString(inputStream)
                }

            } catch (e: Exception) {
                // a failed request leaves the result empty and is reported as an error below
                result = ""
            }

            // An empty body or the literal text "null" is turned into a status 500 object with a
            // message, the same shape as a server error.
            if (result != "" && result != "null") {
                if (result.length > 0) {
                    try {
                        jsonObject = JSONObject(result)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        jsonObject = JSONObject()
                        try {
                            jsonObject.put("status", "500")
                            jsonObject.put(
                                "message",
                                resources.getString(R.string.something_went_wrong)
                            )
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                jsonObject = JSONObject()
                try {
                    jsonObject.put("status", "500")
                    jsonObject.put(
                        "message",
                        resources.getString(R.string.something_went_wrong)
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return jsonObject
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            super.onPostExecute(jsonObject)

            // Dismissed before parsing so a parse failure cannot leave the progress indicator
            // showing.
            dismissProgress()

            // Null only when building the object hit a non-JSON exception. Any status other than
            // 200, including the made-up 500, shows nothing.
            if (jsonObject != null) {
                try {
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 200) {

                        // Only the first entry of "data" is read; an empty array throws, the catch
                        // below swallows it and no dialog appears.
                        val jsonObjectConfig = jsonObject.getJSONArray("data").getJSONObject(0)
                        val configOptionArray = ArrayList<ProductDetailData.ConfigurableOption>()

                        // Throws if "attributes" is missing, which ends in the catch below before
                        // either branch runs.
                        jsonObjectConfig.getJSONArray("attributes")

                        // With "type" present the response lists choices, so a size picker is
                        // shown; without it the response names one product, whose id is applied to
                        // the cart line.
                        if (jsonObjectConfig.has("type")) {
                            val listAttribute = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                            val sizes = ArrayList<String>()
                            val length = jsonObjectConfig.getJSONArray("attributes").length()
                            if (length > 0) {
                                for (index2 in 0 until length) {

                                    val objectAtt = jsonObjectConfig.getJSONArray("attributes").getJSONObject(index2)
                                    val value = objectAtt.getString("value")
                                    val optionId = objectAtt.getString("option_id")

                                    listAttribute.add(
                                        ProductDetailData.ConfigurableOption.Attribute(
                                            value,
                                            optionId,
                                            false,
                                            "",
                                            jsonObjectConfig.getString("entity_id"),
                                            ArrayList<ProductDetailData.ConfigurableOption.Attribute.Slide>()
                                        )
                                    )

                                    // sizes and listAttribute are filled in the same order, so a
                                    // wheel index picks the matching attribute at Done.
                                    sizes.add(jsonObjectConfig.getJSONArray("attributes").getJSONObject(index2).getString("value"))
                                }
                            }

                            val configSelected = ProductDetailData.ConfigurableOption(
                                jsonObjectConfig.getString("type"),
                                jsonObjectConfig.getString("attribute_id"),
                                "",
                                listAttribute,
                                "No"
                            )

                            configOptionArray.add(
                                configSelected
                            )

                            val bottomSheetView = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
                            // The host must be HomeActivity or CartActivity; any other activity
                            // throws a ClassCastException, caught below, and no dialog opens.
                            val context = if (activity is HomeActivity)
                                activity as HomeActivity
                            else
                                activity as CartActivity
                            val dialog = BottomSheetDialog(context)
                            dialog.setContentView(bottomSheetView)
                            dialog.setCanceledOnTouchOutside(false)
                            // Touching outside or pressing back does not close the sheet; only
                            // Done or Cancel do.
                            dialog.setCancelable(false)

                            val wheelView = bottomSheetView.findViewById<WheelView>(R.id.wheelView)
                            val txtDone = bottomSheetView.findViewById<TextView>(R.id.txtDone)
                            val txtCancel = bottomSheetView.findViewById<TextView>(R.id.txtCancel)

                            txtCancel.typeface = typebold

                            txtDone.typeface = typebold

                            wheelView.setItems(sizes)

                            // Preselects the size already in the cart, compared after trimming;
                            // e.g. " M " matches "M" at index 1. No match falls back to the first
                            // row.
                            var index = 0
                            var isContain = false

                            val sizeArray = sizes
                            if (sizeArray.size > 0) {
                                for (i in sizeArray.indices) {
                                    if (strSelctedSize.trim() == sizeArray[i].trim()) {
                                        index = i
                                        isContain = true
                                        break
                                    }
                                }
                            }

                            if (!isContain) {
                                index = 0
                            }
                            if (index <= 0) {
                                wheelView.setSeletion(0)
                            } else {
                                wheelView.setSeletion(index)
                            }


                            txtCancel.setOnClickListener {
                                dialog.dismiss()
                            }

                            txtDone.setOnClickListener {
                                dialog.dismiss()
                                val selectedSize = wheelView.seletedIndex
                                strOptionId_Size = configOptionArray[0].attributes?.get(selectedSize)?.option_id ?: ""
                                strAttributeId_Size = configOptionArray[0].attribute_id ?: ""

                                // Color ids come first, then size; e.g. color "93" and size "141"
                                // give "93,141".
                                strAttributeId = strAttributeId_Color + "," + strAttributeId_Size
                                strOptionId = strOptionId_Color + "," + strOptionId_Size
                                strSize = configOptionArray[0].attributes?.get(selectedSize)?.value ?: ""
                                // When offline, Done closes the sheet and changes nothing.
                                if (cd != null && cd!!.isConnectingToInternet) {

                                    // Signed-in users update through updateSize(); otherwise this
                                    // task runs again with the combined ids.
                                    if (getStrUserId() != "") {
                                        updateSize()

                                    } else {
                                        asyncConfig().execute()
                                    }

                                }
                            }
                            dialog.show()
                        } else {
                            // A missing "entity_id" leaves strConfigProdId empty rather than
                            // throwing.
                            strConfigProdId = if (jsonObjectConfig.has("entity_id"))
                                jsonObjectConfig.getString("entity_id")
                            else
                                ""
                            // Keeps only the text before the first comma, trimmed, so the old size
                            // label is dropped before the new one is added.
                            strConfigOption = strConfigOption.split(",")[0]
                            strConfigOption = strConfigOption.trim()

                            if (helper != null)
                                helper!!.updateSize(
                                    strConfigProdId, strEntityId, strConfigOption + "," + resources.getString(R.string.size) + ": " + strSize,
                                    strOptionId_Color + "," + strAttributeId_Color
                                )

                            // The list is reloaded before the adapter is notified, so it redraws
                            // with the updated size.
                            getAllProducts()

                            adapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
            val fragment = CartDataFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            // The ViewPager is kept only on this instance, not in the arguments, so a fragment
            // recreated from its arguments has it null.
            fragment.viewPagerParent = view
            return fragment
        }
    }
}
