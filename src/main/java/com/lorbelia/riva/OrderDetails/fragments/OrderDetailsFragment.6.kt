package com.lorbelia.riva.OrderDetails.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.firebase.analytics.FirebaseAnalytics
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Shows a single order's details, payment, totals, item list and status tracker, and logs view
 * events when filled.
 */
class OrderDetailsFragment : Fragment() {
    private var loadingView: LoadingView? = null
    var globalClass: Global? = null
    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var strUserId: String = ""
    private var strPhoneNumer: String? = ""

    /**
     * Binds each ordered item's category and item name into one row of my_order_product.
     */
    inner class ItemsAdapter(
        private val context: Context,
        private val arrayListBodyData: ArrayList<StockResponseModel.Item>,
        internal var typeBold: Typeface,
        internal var typeSemibold: Typeface,
        internal var typeNormal: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal var strSize: String = ""
        inner class MyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var itemTitle: TextView
            internal var txtDetail:TextView

            init {

                itemTitle = itemView.findViewById(R.id.txtItemTitle)
                txtDetail = itemView.findViewById(R.id.txtDetail)

            }

        }

        /**
         * Each position reports its own view type, so RecyclerView only ever hands back a holder
         * made for that same position and never reuses a row's view for a different item.
         */
        public override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself. The parent is still
         * passed so the row's layout params are resolved.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var itemView: View? = null
                itemView = LayoutInflater.from(context).inflate(R.layout.my_order_product, parent, false)
            return MyItemViewHolder(itemView)
        }

        /**
         * Text is only overwritten when the field is non-null. Because holders never move between
         * positions, a null field leaves the layout text rather than another item's text.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, positionHead: Int) {
            //Category -> Item
            val model = arrayListBodyData[positionHead]
            // The cast always succeeds because onCreateViewHolder only ever creates
            // MyItemViewHolder.
            val holderHeader = holder as MyItemViewHolder
            if (model != null) {

                holderHeader.itemTitle!!.run {
                    model!!.category?.let {
                        text = it
                    }
                }

                holderHeader.txtDetail.run {
                    model!!.item_name?.let {
                        text = it
                    }
                }


            }
        }

        override fun getItemCount(): Int {
            return arrayListBodyData?.size ?: 0
        }

        /**
         * Throws for a position outside the list, like get() on the list itself.
         */
        fun getItem(position: Int): StockResponseModel.Item {
            return arrayListBodyData?.get(position)!!
        }
    }

    /**
     * The fill routine lives in the companion and takes the fragment explicitly. Being inside the
     * class, it can still read the fragment's private fields such as loadingView and the
     * typefaces.
     */
    companion object {

        /**
         * Keys under which newInstance stores its two strings in the fragment arguments.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailsFragment {
            // Values go into the arguments bundle so they are restored when the system recreates
            // the fragment.
            val fragment = OrderDetailsFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        // Fills the order details screen from the order response.
        private fun getOrderDetailsResponse(
            fragment: OrderDetailsFragment,
            arrayList: List<OrderResponseModel>
        ) {

            // Only the first element of the list is ever read, so the list must hold at least one
            // entry or this throws. The status is compared through toString(), so a numeric 200
            // and the string "200" both count as success. requireView() throws unless the
            // fragment's view already exists.
            if (arrayList.get(0).getStatus().toString().equals("200")) {
                fragment.requireView().findViewById<RelativeLayout>(R.id.relMainHolder).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<LinearLayout>(R.id.lnrNoItems).setVisibility(View.GONE)
                fragment.requireView().findViewById<TextView>(R.id.txtOrderNo).setText(arrayList.get(0).getOrder_id())
                // Matching lower-cases with the device's default locale and checks substrings, so
                // the order of checks decides the label. Cash on delivery (English or the Arabic
                // phrase) wins over "card", and "card" wins over "knet". A method matching none of
                // the three leaves txtPayment and txtPaidWith with their layout text.
                if (arrayList.get(0).getPayment_method().toLowerCase()
                        .contains("cash on delivery") || arrayList.get(0).getPayment_method().toLowerCase()
                        .contains("الدفع عن الاستلام")
                ) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.cash))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                } else if (arrayList.get(0).getPayment_method().toLowerCase().contains("card")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.card))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                } else if (arrayList.get(0).getPayment_method().toLowerCase().contains("knet")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.knet))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                }

                fragment.requireView().findViewById<TextView>(R.id.txtPaymentMethod).setText(arrayList.get(0).getPayment_method())
                fragment.requireView().findViewById<TextView>(R.id.txtShippingMethod).setText(arrayList.get(0).getShipping_method())

                fragment.requireView().findViewById<TextView>(R.id.txtSubtotal).setText(AppController.getInstance().getPriceFormatted(arrayList.get(0).getTotal().getSubtotal()))
                fragment.requireView().findViewById<TextView>(R.id.txtGrandTotalBottom)
                    .setText(
                        AppController.getInstance().getPriceFormatted(
                            arrayList.get(0).getTotal().getGrandtotal()
                        )
                    )
                // Placed-on date and ordered time read the same order_date with the same input
                // pattern, but through different Global helpers and output patterns. Here
                // globalClass is force-unwrapped and throws if null. The ordered-time line uses a
                // safe call, which sets a null text instead.
                fragment.requireView().findViewById<TextView>(R.id.txtPlacedOn).setText(
                    fragment.globalClass!!.getFormattedDateTime(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM yyyy",
                        arrayList[0].getOrder_date()
                    )
                )
                fragment.requireView().findViewById<TextView>(R.id.txtOrderedTime)
                    .setText(
                        fragment.globalClass?.getFormattedGMTToLocalDateTime(
                            "yyyy-MM-dd HH:mm:ss",
                            "hh:mm, MMMM dd, yyyy",
                            arrayList.get(0).getOrder_date()
                        )
                    )

                // A store-pickup flag of 0 means delivery, which shows the address block and the
                // shipping-address phone. Any other value hides the address and shows the order's
                // customer phone instead.
                if (arrayList.get(0).is_store_pickup() == 0) {



                    fragment.requireView().findViewById<LinearLayout>(R.id.linAddress).setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<TextView>(R.id.txtAddress).setText(
                        fragment.globalClass!!.getDeliveryAddress(
                            arrayList.get(0).getShipping_address()
                        )
                    )



                    // The phone stays empty when there is no mobile number, and it is the bare
                    // mobile when there is no phone code. Otherwise English builds "+" code,
                    // space, mobile, for example "+44 123". Arabic builds mobile, space, code,
                    // "+", for example "123 44+".
                    var strPhone = ""
                    if (arrayList.get(0).getShipping_address().getMobile_number() != null &&
                        !arrayList.get(0).getShipping_address().getMobile_number().equals("")) {
                        if (arrayList.get(0).getShipping_address().getPhone_code() == null || arrayList.get(0).getShipping_address().getPhone_code().equals(""))
                            strPhone = arrayList.get(0).getShipping_address().getMobile_number()
                        else{
                                strPhone = if(!AppController.getInstance().isLangArebic()){
                                    "+" + arrayList.get(0).getShipping_address().getPhone_code() + " " + arrayList.get(0).getShipping_address().getMobile_number()
                                }
                                else{
                                    arrayList.get(0).getShipping_address().getMobile_number() + " " + arrayList.get(0).getShipping_address().getPhone_code() + "+"
                                }
                        }
                    }

                    fragment.requireView().findViewById<TextView>(R.id.txtName)
                        .setText(
                            arrayList.get(0).getShipping_address().getFirstname() + " " + arrayList.get(
                                0
                            ).getShipping_address().getLastname()
                        )
                    // The email comes from the stored "email_id" preference, not from the order.
                    // Every "as HomeActivity" cast requires the fragment to be attached to a
                    // HomeActivity, or it throws.
                    fragment.requireView().findViewById<TextView>(R.id.txtEmail)
                        .setText(
                            SharedPreferencesManager.getString(
                                fragment.activity as HomeActivity,
                                "email_id",
                                ""
                            )
                        )
                    fragment.requireView().findViewById<TextView>(R.id.txtPhoneNumber).setText(strPhone)
                    // Keeps the number that was actually displayed, so the fragment holds the same
                    // value as txtPhoneNumber on both the delivery and pickup paths.
                    fragment.strPhoneNumer = strPhone
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.linAddress).setVisibility(View.GONE)
                    fragment.requireView().findViewById<TextView>(R.id.txtPhoneNumber).setText(arrayList[0].getCustomer_phone())
                    fragment.strPhoneNumer = arrayList[0].getCustomer_phone()
                }
                // An empty or null delivery time leaves the layout's own text in place rather than
                // clearing it.
                if (arrayList[0].getDelivery_time() != null && !arrayList[0].getDelivery_time().equals("")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtDeliverTime).setText(arrayList[0].getDelivery_time())
                }
                // The summary label appends the item count in parentheses. For example, three
                // ordered items give the order-summary string followed by "(3)".
                fragment.requireView().findViewById<TextView>(R.id.txtItems).setText(fragment.resources.getString(R.string.order_summry) + "("+ arrayList[0].getOrdered_items().size +")")
                try {
                    // The shipping row is always visible. A shipping value of zero or below shows
                    // the "free" string instead of a price. For example, "2.5" shows " + "
                    // followed by the formatted 2.5, and "0" shows free.
                    if (arrayList.get(0).getTotal().getShipping().toString().isNotEmpty() && arrayList.get(
                            0
                        ).getTotal().getShipping().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtShippingCharges)
                            .setText(
                                " + " + AppController.getInstance()
                                    .getPriceFormatted(arrayList.get(0).getTotal().getShipping())
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrShippingcharges)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtShippingCharges)
                            .setText(fragment.resources.getString(R.string.free))
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrShippingcharges)
                            .setVisibility(View.VISIBLE)
                    }
                    // Unlike the other totals, codfees is compared to 0.0 directly and only turned
                    // into a string for formatting. The COD row is hidden when the fee is not
                    // above zero.
                    if (arrayList.get(0).getTotal().getCodfees().toString().isNotEmpty() && arrayList.get(
                            0
                        ).getTotal().getCodfees() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtCodCharges)
                            .setText(
                                AppController.getInstance().getPriceFormatted(
                                    arrayList.get(0).getTotal().getCodfees().toString()
                                )
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrCodcharges)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrCodcharges)
                            .setVisibility(View.GONE)
                    }
                    // Discount and store credit are shown with a leading "-". When either is not
                    // above zero, its text is reset to the formatted "0.00" and its row is hidden,
                    // so no stale amount remains.
                    if (arrayList.get(0).getTotal().getDiscount() != null && arrayList.get(
                            0
                        ).getTotal().getDiscount().isNotEmpty() && arrayList.get(0).getTotal()
                            .getDiscount().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtDiscount).setText(
                            "-" +
                                    AppController.getInstance()
                                        .getPriceFormatted(arrayList.get(0).getTotal()
                                            .getDiscount().toString())
                        )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrDiscount)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtDiscount)
                            .setText(
                                AppController.getInstance().getPriceFormatted("0.00")
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrDiscount)
                            .setVisibility(View.GONE)
                    }


                    if (arrayList[0].getTotal().getStore_credit() != null &&
                        arrayList[0].getTotal().getStore_credit().isNotEmpty() &&
                        arrayList[0].getTotal().getStore_credit().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtStoreCredit)
                            .setText(
                                "-" + AppController.getInstance().getPriceFormatted(
                                    arrayList[0].getTotal().getStore_credit()
                                )
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrStoreCredit)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtStoreCredit)
                            .setText(AppController.getInstance().getPriceFormatted("0.00"))
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrStoreCredit)
                            .setVisibility(View.GONE)
                    }

                    // Tax follows the same rule as discount but has no sign prefix.
                    if (arrayList.get(0).getTotal().getTax() != null && arrayList.get(0)
                            .getTotal().getTax().toString().isNotEmpty() && arrayList.get(0)
                            .getTotal().getTax().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtTax).setText(
                            AppController.getInstance()
                                .getPriceFormatted(arrayList.get(0).getTotal().getTax().toString())
                        )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrTax)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtTax)
                            .setText(
                                AppController.getInstance().getPriceFormatted("0.00")
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrTax)
                            .setVisibility(View.GONE)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (arrayList[0].getTracking_name() != null && arrayList[0].getTracking_number() != null && arrayList[0].getTracking_name().isNotEmpty() && arrayList[0].getTracking_number().length > 0) {
                }
                if (arrayList[0].getTracking_url() != null && arrayList[0].getTracking_url()
                        .isNotEmpty() && arrayList[0].getTracking_url() != ""
                ) {
                }
                // A grid with a single span lays the ordered items out as one vertical column.
                var mLayoutManager = GridLayoutManager(fragment.activity as HomeActivity, 1)
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setItemAnimator(DefaultItemAnimator())
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setLayoutManager(mLayoutManager)
                // The adapter is an inner class, so it is created through the fragment instance.
                // The three typefaces are force-unwrapped, so they must be loaded before this
                // runs.
                var listItemsAdapter = fragment.ItemsAdapter(
                    fragment.activity as HomeActivity,
                    arrayList[0].getOrdered_items(),
                    fragment.typeBold!!,
                    fragment.typeSemibold!!,
                    fragment.typeNormal!!
                )
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setAdapter(listItemsAdapter)

                val display = fragment.resources.displayMetrics
                val width = display.widthPixels

                //FBEvents
                val strCurrency =
                    SharedPreferencesManager.getString(
                        fragment.activity as HomeActivity,
                        "currency",
                        "KWD"
                    )
                val isoCode = AppController.getInstance().getISOCode3()
                // Sends the first order's item count as a string plus the order id and grand
                // total. strUserId stays "" unless it was set elsewhere on this fragment.
                fragment.globalClass!!.Add_Fb_Event(
                    fragment.activity as HomeActivity,
                    isoCode,
                    fragment.strUserId,
                    arrayList[0].getOrdered_items().size.toString(),
                    arrayList[0].getOrder_id(), arrayList[0].getTotal().getGrandtotal(), "viewedContent"
                )


                //Firebase Events
                val mFireBase = FirebaseAnalytics.getInstance(fragment.activity as HomeActivity)
                // The currency comes from the "currency" preference and falls back to "KWD". The
                // price is passed as the grand-total string, not as a number.
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, arrayList[0].getOrder_id())
                bundle.putString(
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    "Order Details"
                )
                bundle.putString(
                    "Email",
                    SharedPreferencesManager.getString(
                        fragment.activity as HomeActivity,
                        "email_id",
                        ""
                    )
                )
                bundle.putString(
                    FirebaseAnalytics.Param.PRICE,
                    arrayList[0].getTotal().getGrandtotal()
                )
                // Logged every time the details are filled, so each refill of the screen records
                // another "view_item".
                mFireBase.logEvent("view_item", bundle)


                //PENDING scenario
                if (arrayList[0].order_status.equals("pending")) {
                    // The tracker has three stages: ordered, shipped and delivered. Each stage has
                    // a connector before it, a connector after it, and an enabled/disabled icon
                    // pair. brown_button_color marks a reached stage and grey_500 an unreached
                    // one. Pending reaches only the ordered stage.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )


                } else if (arrayList[0].order_status.equals("in progress") || arrayList[0].order_status.equals("processing")  || arrayList[0].order_status.equals("picking_packing")) {
                    // "in progress", "processing" and "picking_packing" draw exactly the same
                    // tracker as pending. Status strings are compared case-sensitively and must
                    // match exactly.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )


                } else if (arrayList[0].order_status.equals("delivered")) {

                    // Delivered marks all three stages as reached.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )


                } else if (!arrayList[0].order_status.equals("complete") && !arrayList[0].order_status.equals("shipped")) {

                    // This branch is entered by any status other than complete or shipped that was
                    // not matched above.
                    if (arrayList[0].order_status.equals("canceled")) {
                        // Canceled greys the ordered and shipped stages. It marks the last stage
                        // brown and relabels it with the cancelled string, and it clears the
                        // delivery time set earlier.
                        fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                            .setVisibility(View.INVISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<TextView>(R.id.txtDelivered).text =
                            fragment.resources.getString(R.string.cancelled)
                        fragment.requireView().findViewById<TextView>(R.id.txtDeliverTime).text = ""
                        fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                            .setVisibility(View.VISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )

                        fragment.requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE

                    } else if (arrayList[0].order_status.equals("holded")) {
                        // "holded" draws the same tracker as pending.
                        fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                            .setVisibility(View.VISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                            .setVisibility(View.INVISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                    } else {
                        // Any status not named in any branch hides the whole status tracker
                        // instead of drawing a partial one.
                        fragment.requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).visibility = View.GONE
                    }

                } else {
                    // Reached only by "complete" or "shipped". Ordered and shipped are marked
                    // reached, and delivered is left grey.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                }
                // The cancel button is hidden for every status on the success path, not only for
                // canceled orders.
                fragment.requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE
                fragment.loadingView!!.hide()
            } else {
                // Any status other than "200" swaps the main content for the no-items panel.
                fragment.requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            }
            // This runs on both outcomes. On a non-200 response the label still comes from the
            // first entry's order_status.
            fragment.requireView().findViewById<TextView>(R.id.txtStatusLabel)
                .setText(Global.getDynamicStringFromApi(fragment.activity as HomeActivity, arrayList[0].order_status))
            // The loading view is dismissed on both paths, so the no-items state is not left
            // behind a spinner. loadingView must be set before this runs.
            fragment.loadingView!!.hide()
        }


    }
}
