package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WishListFragment : Fragment(), OnWishlistClickListener {

    private lateinit var mActivity: Activity

    private var btmSheetConfig: BottomSheetDialog? = null


    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var globalPost: Int? = 0

    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var strAttributeId: String = ""
    private var strOptionId: String = ""

    private var cd: ConnectionDetector? = null


    /**
     * Rebuilds strAttributeId and strOptionId from the selection flags, then requests the
     * configuration for this item. arrLstArrConfigBool, the view lists and arrLstCustomOptions are
     * indexed in parallel by group, so group i must exist in arrLstCustomOptions.
     */
    private fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>, is_size: Boolean) {

        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""

            var iSize = arrLstArrConfigBool?.size ?: 0

            if (iSize > 0) {
                for (i in 0 until iSize) {

                    var iOptionSize = arrLstArrConfigBool?.get(i)?.size ?: 0

                    if (iOptionSize > 0) {

                        for (j in 0 until iOptionSize) {

                            if (arrLstArrConfigBool!![i][j]) {

                                // Each selected option adds its group's attribute_id and its own
                                // option_id, so both strings stay aligned by position, each entry
                                // ending with a comma. Two selections give ids such as "4,7," and
                                // "21,30,".
                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id + ","

                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(j)?.option_id + ","
                            }
                        }
                    }
                }
            }
        } else {
            var iSize = arrLstArrConfigBool?.size ?: 0

            if (iSize > 0) {
                for (i in 0 until iSize) {

                    var iOptionSize = arrLstArrConfigBool?.get(i)?.size ?: 0

                    if (iOptionSize > 0) {

                        for (j in 0 until iOptionSize) {

                            if (arrLstArrConfigBool?.get(i)?.get(j) == true) {

                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id + ","

                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(0)?.option_id + ","
                            }
                        }
                    }
                }
            }
        }

        // cd must be set before this runs. Offline, the ids are still rebuilt but no request is
        // made.
        if (cd!!.isConnectingToInternet) {
            // post and the option list are kept in fields for asyncConfig, which takes no
            // arguments.
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            asyncConfig().execute()
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WishListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WishListFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }


    /**
     * Lines are joined with no separator, so line breaks in the stream are lost. If reading fails,
     * the text read so far is returned instead of throwing.
     */
    private fun convertToString(inStream: InputStream): String {

        var inputReader = InputStreamReader(inStream);
        var bufferedReader = BufferedReader(inputReader);
        var linearString = "";

        try {
            var inputString = "";
            while ((bufferedReader.readLine())?.also({ inputString = it }) != null) {

                linearString += inputString;
            }

            return linearString;

        } catch (exp: Exception) {
            return linearString;
        }
    }


    /**
     * Selects one option in a group and clears the rest. Options whose text already uses
     * stroke_color are left as they are, flag included.
     */
    private fun setSelectedColor(parent_position: Int, position: Int) {

        val iSize = arrLstArrTextConfig!![parent_position].size

        if (iSize > 0) {

            for (i in 0 until iSize) {

                var txtOption: TextView = arrLstArrTextConfig!![parent_position][i]
                var strOption = arrLstArrTypeConfig!![parent_position][i]
                var layoutOption = arrLstArrLayoutConfig!![parent_position][i]

                if (i == position) {

                    setSelectedState(txtOption, strOption, layoutOption)
                    arrLstArrConfigBool!![parent_position][i] = true
                } else {

                    // Comparing by text color is how this group tells which options to leave
                    // untouched.
                    if (txtOption.currentTextColor != resources.getColor(R.color.stroke_color)) {

                        setUnSelectedState(txtOption, strOption, layoutOption)
                        arrLstArrConfigBool!![parent_position][i] = false
                    }
                }
            }
        }
    }


    /**
     * Clears every group after parent_position, since choices further down depend on the one
     * above. Each view list needs at least as many groups as arrLstCustomOptions.
     */
    private fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {

        for (i in parent_position + 1 until arrLstCustomOptions.size) {

            val iSize = arrLstArrTextConfig!![i].size

            if (iSize > 0) {

                for (j in 0 until iSize) {

                    val txtOption: TextView = arrLstArrTextConfig!![i][j]
                    val strOption = arrLstArrTypeConfig!![i][j]
                    val layoutOption = arrLstArrLayoutConfig!![i][j]

                    setUnSelectedState(txtOption, strOption, layoutOption)
                    arrLstArrConfigBool!![i][j] = false
                }
            }
        }
    }

    private fun handleWishlistError(error: Throwable) {

        if (btmSheetConfig != null) {
            if (btmSheetConfig != null) {
                btmSheetConfig!!.dismiss()
            }
        }
        dismissProgress()
    }


    /**
     * The dialog cannot be cancelled, so it only closes through one of its two buttons.
     */
    private fun continueShopping() {
        val viewAlert: View = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        val alert = AlertDialog.Builder(mActivity).setView(viewAlert).show()
        alert.setCancelable(false)

        alert.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.the_item_is_now_in_your_bag)
        // The button ids and labels are crossed: btnViewCart reads "continue shopping" and only
        // dismisses, while btnContinue reads "view cart" and opens CartActivity.
        alert.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.continue_shopping)
        alert.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.view_cart)

        alert.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.instance.normalFont
        alert.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.instance.boldFont
        alert.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.instance.boldFont
        alert.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.instance.boldFont

        alert.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener(View.OnClickListener {


            alert.dismiss()
        })

        alert.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener(View.OnClickListener {

            // The cart is opened before the dialog is dismissed.
            startActivity(Intent(activity, CartActivity::class.java))
            alert.dismiss()
        })
    }

}
