package com.lorbelia.riva.MyCart.fragment

import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.Checkout.CheckoutActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.MyCart.StockResponseModel_NOADD
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.JvmStatic

class CartDataFragment : Fragment() {

    private var relMainHolder: RelativeLayout? = null
    private var typeSemibold: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typebold: Typeface? = null

    private var adapter: CartListAdapter? = null
    private var mainArrListCart: ArrayList<AddToCartItemData.Item>? = null


    private var helper: Helper? = null
    private var c: Cursor? = null
    private var modelStockRequest: StockRequestModel? = null


    private fun stockCartNOADDRESS(modelMain: StockResponseModel_NOADD) {
        dismissProgress()


        // The order goes to checkout only with status "200" and at least one item. A "200" with an
        // empty item list falls through to the last branch and shows the server message.
        if (modelMain.status == "200" && modelMain.items.size > 0) {
            // A missing option list becomes an empty list, so the checkout model never receives
            // null here.
            if (modelMain.configurable_option == null) {
                modelMain.configurable_option = arrayListOf()
            }
            // A placeholder address for checkout without a saved address. Its first field is the
            // literal string "null", not a null reference, and every other field is empty or 0.
            val AddresXModel = AddressData.Data.ShippingAddressList.ShippingAddres(
                "null",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                "",
                "",
                "",
                "",
                ""
            )

            val modelValToCheckout = StockResponseModel(
                modelMain.quote_id,
                modelMain.status,
                modelMain.success,
                modelMain.message,
                modelMain.items,
                modelMain.outofstock_items,
                modelMain.zeroprice_items,
                AddresXModel,
                modelMain.shipping_method,
                modelMain.payment_methods,
                modelMain.configurable_option,
                modelMain.total,
                modelMain.free_shipping_above,
                modelMain.checkout_message, modelMain.storepickup_enabled, modelMain.store_list,
                modelMain.delivery_time_slots, modelMain.isCivilIdRequired, modelMain.civilid
            )
            modelValToCheckout.quote_id = modelMain.quote_id
            modelValToCheckout.items = modelMain.items
            modelValToCheckout.shipping_method = modelMain.shipping_method
            modelValToCheckout.payment_methods = modelMain.payment_methods
            // "add_avail" is "no" on this path. The receiving side reads these extras by key, so
            // the key strings must stay in step.
            val intent = Intent(activity, CheckoutActivity::class.java)
            intent.putExtra("add_avail", "no")
            intent.putExtra("model", modelValToCheckout)
            intent.putExtra("model_request", modelStockRequest)
            startActivity(intent)

        } else if (modelMain.status == "355") {

            // The colors are resolved through the host activity. Any host other than HomeActivity
            // or CartActivity fails the cast.
            Snackbar.make(relMainHolder!!, modelMain.message, Snackbar.LENGTH_LONG)
                .setBackgroundTint(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.grey_200
                    )
                )
                .setTextColor(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.primary_text
                    )
                )
                .setAction("Action", null).show()
        } else {
            Snackbar.make(relMainHolder!!, modelMain.message, Snackbar.LENGTH_LONG)
                .setAction("Action", null)
                .setBackgroundTint(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.grey_200
                    )
                )
                .setTextColor(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.primary_text
                    )
                )
                .show()

        }
    }

    /**
     * The throwable is not inspected. Every failure dismisses the progress first and then shows
     * the same generic snackbar.
     */
    private fun handleStockErrorNOADD(error: Throwable?) {
        dismissProgress()
        Global.showErrorSnackbar(relMainHolder!!)
    }

    /**
     * Rebuilds the cart from the local database rows and switches the screen between the item list
     * and the empty state.
     */
    private fun getAllProducts() {
        val listAllproducts = arrayListOf<AddToCartItemData.Item>()
        var mArrList = arrayListOf<AddToCartItemData>()

        helper = Helper(activity)

        var modelConfigurable: AddToCartItemData.Item.ConfigurableOption

        try {
            c = helper!!.cartProducts
            c?.moveToFirst()
            // moveToFirst returns false for an empty cursor, so no model is built and the
            // empty-state branch runs.
            if (c != null && c!!.moveToFirst()) {
                do {
                    val alConfigurableItems =
                        arrayListOf<AddToCartItemData.Item.ConfigurableOption>()

                    // column 13 holds two comma-separated configurable values
                    val optionsAvail = AddToCartItemData.Item.ConfigurableOption.Attributes(
                        "",
                        c!!.getString(13).split(",")[0].trim(),
                        ""
                    )

                    // The first value always exists because split returns at least one element,
                    // but a row with no comma has no second element. The resulting
                    // IndexOutOfBounds falls back to an empty value, so "Red, XL" gives "Red" and
                    // "XL" while "Red" gives "Red" and "".
                    try {
                        modelConfigurable = AddToCartItemData.Item.ConfigurableOption(
                            "",
                            c!!.getString(13).split(",")[1].trim(),
                            "",
                            optionsAvail
                        )
                        alConfigurableItems.add(modelConfigurable)
                    } catch (e: Exception) {
                        modelConfigurable = AddToCartItemData.Item.ConfigurableOption(
                            "",
                            "",
                            "",
                            optionsAvail
                        )
                        alConfigurableItems.add(modelConfigurable)
                        e.printStackTrace()
                    }


                    // Column 0 fills both of the first two fields and column 5 fills two later
                    // ones. Columns 7 and 9 go through toInt, so a non-numeric value throws and
                    // the outer catch stops reading any further rows.
                    val modelProduct = AddToCartItemData.Item(
                        c!!.getString(0),
                        c!!.getString(0),
                        c!!.getString(2),
                        c!!.getString(1),
                        c!!.getString(6),
                        c!!.getString(3),
                        c!!.getString(4),
                        c!!.getString(7)
                            .toInt(),
                        c!!.getString(9)
                            .toInt(),
                        c!!.getString(5),
                        c!!.getString(5),
                        c!!.getString(8),
                        alConfigurableItems, c!!.getString(10)
                    )
                    listAllproducts.add(modelProduct)
                } while (c!!.moveToNext())
                val modelMain = AddToCartItemData(listAllproducts, "", "", "")
                mArrList.add(modelMain)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // The cursor and the helper are closed on every path, including after a failed row.
            c!!.close()
            helper!!.close()

        }
        // The skeleton is replaced whether or not any rows were read.
        this.view?.findViewById<SkeletonLayout>(R.id.skeletonItems)!!.showOriginal()
        if (listAllproducts.size > 0) {
            mainArrListCart = mArrList[0].items
            this.view?.findViewById<LinearLayout>(R.id.lnrNoItems)?.visibility = View.GONE
            this.view?.findViewById<LinearLayout>(R.id.lnrData)?.visibility = View.VISIBLE
            this.view?.findViewById<LinearLayout>(R.id.linBottom)?.visibility = View.VISIBLE
            this.view?.findViewById<RelativeLayout>(R.id.relSkeleton)?.visibility = View.GONE
            // The count is the sum of quantities, not the number of rows. For example, two rows
            // with quantities 1 and 3 give 4.
            val cartCount = mainArrListCart!!.sumOf { it.quantity }

            // The bag title goes to CartActivity when it is the host, otherwise to the parent,
            // which must be a CartFragment or the cast fails.
            if (activity is CartActivity) {
                if (cartCount > 0)
                    (activity as CartActivity).setBagCount(
                        resources.getString(
                            R.string.your_bag,
                            cartCount.toString()
                        )
                    )
                else
                    (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            } else if (parentFragment != null) {
                if (cartCount > 0)
                    (parentFragment as CartFragment).setBagCount(
                        resources.getString(
                            R.string.your_bag,
                            cartCount.toString()
                        )
                    )
                else
                    (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }

            // HomeActivity takes the raw count rather than a formatted string.
            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(cartCount)
            }
            // The adapter is null when the fragment has no activity. All four typefaces must
            // already be set, or the non-null assertions throw.
            adapter = activity?.let {
                CartListAdapter(
                    it,
                    mainArrListCart,
                    typebold!!,
                    typeSemibold!!,
                    typeNormal!!,
                    typeMedium!!
                )
            }
            view?.findViewById<RecyclerView>(R.id.rcyCartList)?.adapter = adapter
            setTotalAmt(listAllproducts)
        } else {
            // Runs only when the local cart produced no items.
            Global.clearCartInsider()

            if (activity is CartActivity) {
                (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            } else if (parentFragment != null) {
                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }

            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(0)
            }
            this.view?.findViewById<LinearLayout>(R.id.lnrNoItems)?.visibility = View.VISIBLE
            this.view?.findViewById<LinearLayout>(R.id.lnrData)?.visibility = View.GONE
            this.view?.findViewById<LinearLayout>(R.id.linBottom)?.visibility = View.GONE
            this.view?.findViewById<RelativeLayout>(R.id.relSkeleton)?.visibility = View.GONE
        }

    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager) =
            CartDataFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
                // The ViewPager is kept in a field, not in the arguments Bundle, because a view
                // cannot be stored in a Bundle.
                viewPagerParent = view
            }
    }
}
