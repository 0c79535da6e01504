package com.lorbelia.riva.Wishlist.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WishListFragment : Fragment(), OnWishlistClickListener {

   private var listPosition: Int=0
   private var adapter : WishListAdapter?=null
   private var globalClass: Global?=null
   private lateinit var wishListItem: ArrayList<Item>
   private var progressBar : ProgressBar?=null
   private var isFromRefresh : Boolean? = false

   private var strUserId: String = ""
   private var strConfigTypeReusable: String = ""
   private var strConfigProdId: String = ""
   private var strConfigType: String = ""
   private var strProductId: String = ""
   /**
    * Reset to 1 whenever a reply omits remaining_quantity.
    */
   private var intRmngQty: Int = 1
   /**
    * -1 means no selection. Every non-200 reply resets both positions to -1.
    */
   private var colorPosition: Int = -1
   private var sizePosition: Int = -1
   private var strAttributeId: String = ""
   private var strOptionId: String = ""

   private var txtAddToCart: TextView? = null
   private var txtOverlay: TextView? = null
   private var txtCart: TextView? = null
   private var txtSoldOut: TextView? = null

   private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>?=null
   private var globalPost : Int?=0

   inner class WishListAdapter: RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {
      private lateinit var wishListItem: ArrayList<Item>
      private lateinit var inWishListClicked : OnWishlistClickListener
      inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
      }
      /**
       * The dialog is dismissed even if building the request throws. The delete call is made only
       * when the item has a non-null entity_id.
       */
      private fun onBindViewHolderDeleteClick(fragment: WishListFragment, wishListAdapter: WishListAdapter, i: Int, dialog: AlertDialog, view: View) {
         try {
            fragment.strUrl = StringBuilder().append(fragment.globalClass?.DOMAIN).append("customer/deletewishlistproduct").append(Global.MAGENTO_TOKEN).toString()
            // A null item_id becomes the text "null", because toString is called on the nullable
            // value.
            fragment.strItemId = wishListAdapter.wishListItem[i]?.item_id.toString()
            fragment.isFromRefresh = true
            wishListAdapter.wishListItem[i]?.entity_id?.let {
               fragment.deleteFromWishList(fragment.strUserId,
                       fragment.strItemId,
                       it, i)
            }
         }catch (e:Exception){
            e.printStackTrace()
         }
         dialog.dismiss()
      }
      private fun onBindViewHolderDismissClick(dialog: AlertDialog, view: View) {
         dialog.dismiss()
      }
      private fun onBindViewHolderItemClick(wishListAdapter: WishListAdapter, i: Int, view: View) {
         // Only items whose is_saleable is exactly "1" are passed to the listener. Null or any
         // other value ignores the tap.
         if (wishListAdapter.wishListItem[i]?.is_saleable!=null && wishListAdapter.wishListItem[i]?.is_saleable == "1"){
            wishListAdapter.wishListItem[i]?.let { wishListAdapter.inWishListClicked.OnWishlistClicked(it) }
         }
      }

      fun removeItem(position: Int){
         wishListItem.removeAt(position)
         adapter?.notifyItemRemoved(listPosition)
         // Rebinds the rows from position onward so they pick up their shifted indices.
         adapter?.notifyItemRangeChanged(position, wishListItem.size)
      }

      fun getWishList(): ArrayList<Item> {
         return wishListItem
      }

      override fun getItemCount(): Int {
         return wishListItem.size
      }
   }


   /**
    * Posts the chosen attribute and option ids to configurable/options and switches the
    * add-to-cart, overlay and option views according to the reply.
    */
   inner class asyncConfig : AsyncTask<Void, Void, JSONObject?>() {

      override fun onPreExecute() {
         super.onPreExecute()
         progressBar?.visibility = View.VISIBLE
         // Add-to-cart stays disabled until the reply decides whether a concrete product was
         // resolved.
         txtAddToCart!!.isEnabled = false
         txtOverlay!!.isEnabled = true
      }

      override fun doInBackground(vararg p0: Void?): JSONObject? {

         var jsonConfig = JSONObject()
         var response = ""
         var data: JSONObject? = null
         val targetURL = globalClass!!.DOMAIN +"configurable/options"+Global.MAGENTO_TOKEN
         try{
            jsonConfig.put("parent_product_id", strProductId)
            // The last character of each accumulated id string is dropped before it is sent.
            jsonConfig.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
            jsonConfig.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
            jsonConfig.put("lang", AppController.getInstance().storeCode)
         }catch (e:JSONException){
            e.printStackTrace()
         }

         // Any network or stream failure leaves response empty, which is then turned into the
         // generic error object below.
         try {
            val client = DefaultHttpClient()
            val post = HttpPost(targetURL)
            post.setEntity(StringEntity(jsonConfig.toString()))
            post.setHeader("Accept", "application/json")
            post.setHeader("Content-type", "application/json")
            val responsePost = client.execute(post)
            val inStream = responsePost.getEntity().getContent()
            if (inStream != null)
               response = convertToString(inStream)
         } catch (e: Exception) {
            response = ""
         }

         // An empty reply is turned into a generic error response
         if (response == "" || response == "null") {
            val dataJsonObj = JSONObject()
            try {
               dataJsonObj.put("status", "500")
               dataJsonObj.put("message", resources.getString(R.string.something_went_wrong))
            } catch (e: JSONException) {
               e.printStackTrace()
            }

            data = dataJsonObj
         }
         else if (response.length > 0) {
            try {
               data = JSONObject(response)
            } catch (e: JSONException) {
               e.printStackTrace()
               val dataJsonObj = JSONObject()
               try {
                  dataJsonObj.put("status", "500")
                  dataJsonObj.put("message", resources.getString(R.string.something_went_wrong))
               } catch (e: JSONException) {
                  e.printStackTrace()
               }

               data = dataJsonObj
            } catch (e: Exception) {
               e.printStackTrace()
            }
         }
         return data
      }

      override fun onPostExecute(result: JSONObject?) {
         super.onPostExecute(result)
         // These run before the reply is examined, so the cart is re-enabled and sold-out hidden
         // whatever the status.
         txtCart!!.isEnabled = true
         txtOverlay!!.isEnabled = true
         dismissProgress()
         txtCart!!.visibility = View.VISIBLE
         txtSoldOut!!.visibility = View.GONE
         try {

            if (result != null && result.has("status")) {
               if (result.getInt("status") == 200) {
                  // Only the first element of the data array is read.
                  val data = result.getJSONArray("data").getJSONObject(0)
                  try {
                     val arrListConfigOptions = java.util.ArrayList<ProductDetailData.ConfigurableOption>()
                     val arrOption = data.getJSONArray("attributes")
                     strConfigProdId = ""
                     val n = arrOption.length()
                     if (n > 0) {
                        for (i in 0 until n) {
                           // A reply with "type" lists the options for the next attribute. Without
                           // it, the reply names a concrete product through entity_id and
                           // remaining_quantity.
                           if (data.has("type")) {
                              val arrListAttrDetail = java.util.ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                              val jsonIn =  (data.getJSONArray("attributes").length())
                              if (jsonIn > 0) {
                                 for (j in 0 until jsonIn) {

                                    // Attributes without an "images" key keep this empty list
                                    // rather than null.
                                    var arrImages: java.util.ArrayList<String>?= ArrayList()
                                    var json:JSONArray? = null
                                    if (data.getJSONArray("attributes").getJSONObject(j).has("images")){
                                       json = data.getJSONArray("attributes").getJSONObject(j).getJSONArray("images")
                                       arrImages = java.util.ArrayList<String>()
                                       val size = json.length()
                                       if (size > 0) {
                                          for (k in 0 until size) {
                                             arrImages.add(json.get(k).toString())
                                          }
                                       }
                                    }
                                    arrListAttrDetail.add(ProductDetailData.ConfigurableOption.Attribute(
                                            data.getJSONArray("attributes").getJSONObject(j).getString("value"),
                                            data.getJSONArray("attributes").getJSONObject(j).getString("option_id"),
                                            false,"",data.getString("entity_id"),arrImages))
                                 }
                              }

                              arrListConfigOptions.add(ProductDetailData.ConfigurableOption(data.getString("type"),
                                      data.getString("attribute_id"),
                                      "",
                                      arrListAttrDetail, "No"))
                           } else {
                              if (data.has("entity_id")){
                                 strConfigProdId = data.getString("entity_id")
                              }else{
                                 strConfigProdId = ""
                              }

                              if (data.has("remaining_quantity")){
                                 intRmngQty = data.getInt("remaining_quantity")
                              }else{
                                 intRmngQty = 1
                              }
                           }
                        }
                     }

                     // An empty attributes array means the reply names a concrete product, so its
                     // id and remaining quantity are read directly.
                     if (arrOption.length() == 0){
                        if (data.has("entity_id")){
                           strConfigProdId = data.getString("entity_id")
                        }else{
                           strConfigProdId = ""
                        }

                        if (data.has("remaining_quantity")){
                           intRmngQty = data.getInt("remaining_quantity")
                        }else{
                           intRmngQty = 1
                        }
                     }

                     // The reply selects one of three states: no product and no attributes hides
                     // both buttons, no product id shows only the overlay, and anything else
                     // enables add-to-cart and restores strConfigType from strConfigTypeReusable.
                     if (!data.has("entity_id") && arrOption.length() == 0){
                        txtOverlay!!.visibility = View.GONE
                        txtAddToCart!!.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = false
                        txtOverlay!!.isEnabled = false
                     }else if (strConfigProdId == ""){
                        txtOverlay!!.visibility = View.VISIBLE
                        txtAddToCart!!.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = false
                        txtOverlay!!.isEnabled = true
                     }else{
                        strConfigType = strConfigTypeReusable
                        txtOverlay!!.visibility = View.GONE
                        txtAddToCart!!.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = true
                        txtOverlay!!.isEnabled = false
                     }


                     // New options replace the selectors. Otherwise the child views at globalPost
                     // are reset to disabled.
                     if (arrListConfigOptions.size > 0) {
                        updateConfigOpts(arrListConfigOptions)
                     } else{
                        // globalPost and arrListOptionsGlobal are force-unwrapped here and in
                        // every failure branch, so both must be set before the task runs.
                        resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                     }
                  } catch (e: Exception) {
                     progressBar?.visibility = View.GONE
                     e.printStackTrace()
                     resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  }
               } else if (result.getInt("status") == 500) {
                  txtOverlay!!.visibility = View.VISIBLE
                  txtAddToCart!!.visibility = View.GONE
                  colorPosition = -1
                  sizePosition = -1
                  strConfigType = strConfigTypeReusable
                  resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  progressBar?.visibility = View.GONE
               }else {
                  colorPosition = -1
                  sizePosition = -1
                  strConfigType = strConfigTypeReusable
                  resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  progressBar?.visibility = View.GONE
               }
            }else{
               colorPosition = -1
               sizePosition = -1
               strConfigType = strConfigTypeReusable
               resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
               progressBar?.visibility = View.GONE
            }
         } catch (e: JSONException) {
            progressBar?.visibility = View.GONE
            e.printStackTrace()
         }catch (e:Exception){
            progressBar?.visibility = View.GONE
            e.printStackTrace()
         }

      }

   }

   /**
    * The two strings are stored in the arguments under the keys "param1" and "param2".
    */
   companion object {
      @JvmStatic
      fun newInstance(param1: String, param2: String) =
              WishListFragment().apply {
                 arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                 }
              }
   }
}
