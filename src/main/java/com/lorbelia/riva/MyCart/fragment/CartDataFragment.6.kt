package com.lorbelia.riva.MyCart.fragment

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.google.android.material.snackbar.Snackbar
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CartDataFragment : Fragment() {

    private var relMainHolder: RelativeLayout? = null
    private var mainArrListCart: ArrayList<AddToCartItemData.Item>? = null
    private var isFromRefresh: Boolean? = false
    private var strParentMultiple_Out = ""
    private var strItemMultiple_Out = ""
    private var isFromWish = false


    private var strUserId = ""
    private var globalClass: Global? = null
    private var helper : Helper?=null
    private var shipping_price : String = "0"
    private var tax : String = "0"
    private var strSubtotal : String = "0"
    private var cd: ConnectionDetector? = null
    private var isCartApiCancelled = false

    companion object {

        /**
         * The ViewPager is assigned to a field rather than put in the arguments Bundle, so only
         * the two strings are kept in arguments.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager) =
            CartDataFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
                viewPagerParent = view
            }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    /**
     * Replaces the cart list with the server's items, then either reloads the cart for a logged-in
     * user or switches the screen to its empty state.
     */
    private fun deleteCart(response: AddToCartItemData) {

        if (response.items!=null) {
            mainArrListCart!!.clear()
            mainArrListCart=response.items
        }

        // When response.items is null the list is not replaced, so this check uses the list from
        // the previous load.
        if (response!!.status == "200"   &&  mainArrListCart!!.size>0) {

            view!!.findViewById<LinearLayout>(R.id.lnrNoItems).visibility=View.GONE

            // An empty strUserId takes the branch without a server reload and calls getAllProducts
            // instead.
            if (strUserId != "") {
                if (cd!!.isConnectingToInternet()) {
                    // Both flags are set before execute() so the task reads them when it runs.
                    isFromWish = true
                    isFromRefresh = true
                    asyncCart().execute()
                }else {
                    dismissProgress()
                } //end else
            } //end if
            else {
                dismissProgress()
                getAllProducts()
            }
        }else{
            dismissProgress()
            Global.clearCartInsider()
            view!!.findViewById<LinearLayout>(R.id.lnrNoItems).visibility=View.VISIBLE
            // The bag label goes to CartActivity when it hosts directly; otherwise the parent
            // fragment is cast to CartFragment.
            if (activity is CartActivity) {
                (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            }else if (parentFragment!=null){
                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }
            // HomeActivity also gets a numeric badge of 0, in addition to the label set above.
            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(0)
            }
            view!!.findViewById<LinearLayout>(R.id.lnrData).visibility=View.GONE
            view!!.findViewById<LinearLayout>(R.id.linBottom).visibility=View.GONE
        }

        // The colour context is taken from HomeActivity, and any other host is cast to
        // CartActivity, so the host must be one of the two.
        Snackbar.make(relMainHolder!!, response.message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(
                ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity,R.color.grey_200)
            )
            .setTextColor(
                ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity,R.color.primary_text)
            )
            .setAction("Action", null).show()
    }
    /**
     * Inner class, so the background work writes the fragment's shipping_price, tax, strSubtotal
     * and out-of-stock id strings directly.
     */
    inner class asyncCart : AsyncTask<String, String, ArrayList<AddToCartItemData>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (isFromRefresh!!) {
            } else {
            }
        }

        /**
         * Returns an empty list on any failure, or exactly one AddToCartItemData holding all
         * parsed items with its other three fields blank.
         */
        override fun doInBackground(vararg params: String?): ArrayList<AddToCartItemData> {
            var dataTemp = ArrayList<AddToCartItemData>()
            var mainArrList = ArrayList<AddToCartItemData.Item>()
            try {
                var strResult: String

                // The local "shoppingcart" table is emptied before the request, so it holds only
                // what this response supplies; when the request or parsing fails, the table is
                // left empty.
                helper = Helper(activity as Context)
                helper?.deleteAll("shoppingcart")
                var job = JSONObject()
                try {
                    job.put("customer_id", getStrUserId())
                    job.put("lang", AppController.getInstance().getStoreCode())
                    job.put("app_device_token", AppController.getInstance().getPARSE_DEVICE_TOKEN())
                    job.put("app_device_type", globalClass!!.device_type)
                    job.put("app_device_model", Build.MODEL)
                    job.put("app_app_version", globalClass!!.api_version)
                    job.put("app_os_version", Build.VERSION.RELEASE)
                    job.put("app_user_lang", AppController.getInstance().storeCode)
                    job.put("app_user_country", AppController.getInstance().storeName)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
                try {
                    val httpClient1 = DefaultHttpClient()
                    val postRequest1 = HttpPost(globalClass!!.DOMAIN + "customer/cart")
                        val input1 = StringEntity(job.toString())
                        postRequest1.entity = input1
                        postRequest1.setHeader("Accept", "application/json")
                        postRequest1.setHeader("Content-type", "application/json")
                        postRequest1.addHeader(
                            "Authorization",
                            "bearer " + Global.MAGENTO_TOKEN_HEADER
                        )
                        val response1 = httpClient1.execute(postRequest1)
                        val instream1 = response1.entity.content
                        // A null content stream is treated the same as a failed call: an empty
                        // result that skips parsing.
                        strResult = if (instream1 != null) {
                            convertToString(instream1)
                        } else ""
                } catch (e: Exception) {
                    // Any network or encoding exception leaves strResult empty, so no parsing
                    // happens and an empty list is returned.
                    strResult = ""
                }
                if (strResult != null && !strResult.isEmpty()) {

                    // The body is a JSON array and only its first object is used.
                    val arrResp = JSONArray(strResult)
                    val response =arrResp.get(0) as JSONObject


                    if (response.has("items")) {
                        val getItemArray = response.getJSONObject("items").getJSONArray("items")
                        if (getItemArray.length() > 0) {
                            for (j in 0 until getItemArray.length()) {


                                val getSingleProductObject = getItemArray.getJSONObject(j)
                                var configOpt =
                                    ArrayList<AddToCartItemData.Item.ConfigurableOption>()

                                // Option labels are joined as "type : value," per option and
                                // uppercased at construction; e.g. Color/Red and Size/M give
                                // "COLOR : RED,SIZE : M," with a trailing comma.
                                var key = ""
                                if (getSingleProductObject.has("configurable_option")) {
                                    if (getSingleProductObject.getJSONArray("configurable_option")
                                            .length() > 0
                                    ) {
                                        for (ii in 0 until getSingleProductObject.getJSONArray("configurable_option").length()) {
                                            key = key +
                                                getSingleProductObject.getJSONArray("configurable_option")
                                                    .getJSONObject(ii)
                                                    .getString("type") + " : " + getSingleProductObject.getJSONArray(
                                                    "configurable_option"
                                                ).getJSONObject(ii)
                                                    .getJSONObject("attributes")
                                                    .getString("value") + ","


                                            var attributes =

                                                AddToCartItemData.Item.ConfigurableOption.Attributes(
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("value"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("option_id"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("image_url")
                                                )

                                            configOpt.add(

                                                AddToCartItemData.Item.ConfigurableOption(
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii).getString("type"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getString("attribute_id"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getString("attribute_code"),
                                                    attributes

                                                )

                                            )


                                        }
                                    }
                                }

                                // A missing or mistyped field throws JSONException and lands in
                                // the outer catch, so dataTemp is returned empty, while rows
                                // already inserted for earlier items stay in the local table.
                                val data = AddToCartItemData.Item(
                                    getSingleProductObject.getString("item_id"),
                                    getSingleProductObject.getString("entity_id"),
                                    getSingleProductObject.getString("short_description"),
                                    getSingleProductObject.getString("name"),
                                    getSingleProductObject.getString("image_url"),
                                    getSingleProductObject.getString("regular_price"),
                                    getSingleProductObject.getString("final_price"),
                                    getSingleProductObject.getInt("quantity"),
                                    getSingleProductObject.getInt("qty_available"),
                                    getSingleProductObject.getString("subtotal"),
                                    getSingleProductObject.getString("is_saleable"),
                                    key.toUpperCase(),
                                    configOpt,
                                    getSingleProductObject.getString("parent_id")
                                )



                                // Unsaleable items are collected as comma-joined ids; e.g. items
                                // 11 and 12 with parents 5 and 7 give "11,12" and "5,7", so the
                                // two strings pair up by position.
                                if (getSingleProductObject.getString("is_saleable") == "0") {
                                    if (strItemMultiple_Out!!.length > 0) {
                                        strItemMultiple_Out =
                                            strItemMultiple_Out + "," + getSingleProductObject.getString(
                                                "item_id"
                                            )
                                        strParentMultiple_Out =
                                            strParentMultiple_Out + "," + getSingleProductObject.getString(
                                                "parent_id"
                                            )
                                    } else {
                                        strItemMultiple_Out = getSingleProductObject
                                            .getString("item_id")

                                        strParentMultiple_Out =
                                            getSingleProductObject.getString("parent_id")

                                    }
                                }
                                //add to db
                                helper!!.open()
                                // Every parsed item is written to the local table with "0" for
                                // both trailing arguments, saleable or not.
                                globalClass!!.insertUpdateCartProduct(helper!!, data, "0", "0")
                                mainArrList.add(data)
                            }
                        }
                    }

                    // shipping_method may arrive as an array, where only the first entry's price
                    // is read, or as a single object.
                    if(response.has("shipping_method") && response.get("shipping_method") is JSONArray){
                        shipping_price = response.getJSONArray("shipping_method").getJSONObject(0).getString("shipping_price")
                    }else if (response.has("shipping_method")){
                        shipping_price = response.getJSONObject("shipping_method").getString("shipping_price")
                    }
                    // Subtotal is read only when totals carries tax; otherwise tax and strSubtotal
                    // keep their previous values, initially "0".
                    if(response.has("totals") && response.getJSONObject("totals").has("tax")){
                        tax = response.getJSONObject("totals").getString("tax")
                        strSubtotal = response.getJSONObject("totals").getString("subtotal")
                    }
                    val headerData = AddToCartItemData(
                        mainArrList,
                        "",
                        "",
                        ""
                    )
                    dataTemp.add(headerData)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return dataTemp

        }

        /**
         * Sets isCartApiCancelled so code outside the task can tell the load did not finish.
         */
        override fun onCancelled() {
            super.onCancelled()
            isCartApiCancelled = true
        }
    }
}
