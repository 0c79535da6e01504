/*
 * Shows the shopping cart as a list inside a fragment hosted by either HomeActivity or
 * CartActivity. onCreateView picks an English or Arabic layout and font pair, reads the customer
 * id from the stored login data and loads the rows through getAllProducts. CartListAdapter binds
 * each entry of mainArrListCart: tapping the image opens ProductDetailActivity, the quantity text
 * opens a wheel picker, the remove text asks for confirmation, and the wishlist text moves the
 * item. Each change is first written to the local cart through Helper. It then calls updateQty,
 * deleteCart or moveToWishList when strUserId is non-empty and the device is online; otherwise it
 * reloads with getAllProducts and refreshes the whole adapter.
 */
package com.lorbelia.riva.MyCart.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.PreferenceKeys
import com.lorbelia.riva.Util.WheelView
import com.lorbelia.riva.login.LoginActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.JvmStatic

/**
 * The adapter sets the shared fields strItemId, strQuantity, strProductId, strFinal_Price,
 * strProductName and list_Position immediately before it calls updateQty, deleteCart or
 * moveToWishList. The host must implement OnFragmentInteractionListener, which onAttach enforces.
 */
class CartDataFragment : Fragment() {
    // onCreate() is a part of the fragment's lifecycle,
    // called immediately after onAtach().
    //The system call this method when creating the fragment.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getAllProducts runs here only when the fragment was given arguments, and onCreateView
        // calls it again in every case. The !! on arguments cannot fail inside this branch.
        if (arguments != null) {
            getAllProducts()
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    // onCreateView() is called  when fragment is drawn for
    // the first time  as part of fragments lifecycle.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view: View?

        helper = Helper(activity!!)

        // CartListAdapter copies typeBold when it is constructed, so this choice has to be made in
        // onCreateView before any adapter is created. The Arabic branch also swaps in its own
        // layout file.
        if (AppController.instance.isEnglish) {
            typeRegular = AppController.instance.normalFont
            typeBold = AppController.instance.boldFont
            view = inflater.inflate(R.layout.fragment_cart_data, container, false)
        } else {
            typeRegular = AppController.instance.normalArFont
            typeBold = AppController.instance.boldArFont
            view = inflater.inflate(R.layout.fragment_cart_data_ar, container, false)
        }
        relMainHolder = view.findViewById(R.id.relMainHolder)
        cd = ConnectionDetector(activity)
        // Both branches call getAllProducts, so the connection check does not change the initial
        // load. cd is kept because the adapter checks the connection again for each action.
        if (cd!!.isConnectingToInternet()) {
            getAllProducts()
        } else {
            getAllProducts()
        }
        // When no login data is stored, strUserId keeps its existing value. The adapter compares
        // it with "" to choose between the online and offline paths. If the map has no CUSTOMER_ID
        // entry, the !! throws.
        if (helper!!.loginSharedData != null) {
            val loginUserDataMap = helper!!.loginSharedData
            strUserId = loginUserDataMap[PreferenceKeys.CUSTOMER_ID]!!
        }

        // Take the text direction from the locale (RTL languages)
        if (Build.VERSION.SDK_INT >= 16) {
            // TEXT_DIRECTION_LOCALE needs API 16, so older devices keep the layout's default
            // direction.
            view.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        }

        // StrictMode is most commonly used to catch accidental disk or
        // network access on the application's main thread, where UI
        // operations are received and animations take place.

        val SDK_INT = Build.VERSION.SDK_INT
        // On API 9 and above, permitAll replaces the current thread policy with one that reports
        // nothing, so disk or network work on the main thread is not flagged.
        if (SDK_INT > 8) {
            val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        return view
    }

    /**
     * Built from the fragment's current state: it snapshots typeBold and strUserId at
     * construction, and its init block starts asyncCart when a user id and a connection are
     * present. It reads and changes the fragment's mainArrListCart directly, so list changes and
     * notify calls must stay paired.
     */
    inner class CartListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The cast throws if the fragment is not attached to an activity when the adapter is
         * built.
         */
        private val mContext: Context = activity as Context
        private val typeBold: Typeface = this@CartDataFragment.typeBold
        /**
         * This is a copy, so a login that happens after the adapter exists is not seen by the row
         * handlers until a new adapter is created.
         */
        private var strUserId: String = this@CartDataFragment.strUserId
        /**
         * This adapter-level field shadows the fragment's helper. The `helper = Helper(mContext)`
         * assignments in the handlers below replace this field, not the fragment's.
         */
        private var helper: Helper = Helper(mContext)
        /**
         * Used for the quantity bottom sheet. Rows are inflated from the parent's context in
         * onCreateViewHolder instead.
         */
        private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

        // Inflate the view from layout Separately
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // Every row inflates cart_product whatever viewType getItemViewType returned, so both
            // view types look the same.
            return ItemHolder(layoutInflater.inflate(R.layout.cart_product, parent, false))
        }

        // Bind data to the view in each row
        @SuppressLint("CheckResult", "NewApi")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            try {

                // The whole bind sits in one try. If the list is null or the index is out of
                // range, the exception is printed and the holder keeps whatever it showed before.
                val bm: AddToCartItemData.Item = mainArrListCart!![position]
                val userViewHolder: ItemHolder = holder as ItemHolder
                userViewHolder.txtName.text = bm.name
                userViewHolder.txtPrice.text = bm.final_price

                // This first assignment is overwritten a few lines down by the same price with the
                // R.string.mrp prefix. For example, regular_price "120" ends up displayed as that
                // prefix followed by "120".
                userViewHolder.txtOldPrice.text = bm.regular_price
                // Apply strike through on MRP
                userViewHolder.txtOldPrice.setPaintFlags(
                    userViewHolder.txtOldPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
                )
                userViewHolder.txtOldPrice.text =
                    resources.getString(R.string.mrp) + bm.regular_price

                // quantity is numeric, so it is converted for display; the picker below uses it to
                // preselect a row.
                userViewHolder.txtQuntity.text = bm.quantity.toString()

                userViewHolder.txtName.setTypeface(typeBold, Typeface.NORMAL)
                userViewHolder.txtPrice.setTypeface(typeBold, Typeface.NORMAL)
                userViewHolder.txtOldPrice.setTypeface(typeBold, Typeface.NORMAL)
                userViewHolder.txtQuntity.setTypeface(typeBold, Typeface.NORMAL)

                // thumbnail(0.2f) first shows the image at 20% of its size while the full image
                // loads.
                Glide.with(activity as Context)
                    .load(bm.image_url)
                    // You can use jpg for better performance if you don't
                    // need to show the transparent pixels
                    .apply(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    // You can show image in low resolution (like 10%) while loading high resolution image.
                    // Useful if you have very big images in your app.
                    .thumbnail(0.2f)
                    .into(userViewHolder.imgProduct)

                // A new detector is created on every bind and captured only by this row's touch
                // listener, so recycled views never share detector state.
                val gestureDetector = GestureDetector(activity as Context, object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true here makes onTouchEvent report true on the ACTION_UP that
                    // ends a single tap. The touch listener requires that result together with
                    // ACTION_UP before it opens the detail screen.
                    override fun onSingleTapUp(e: MotionEvent?): Boolean {
                        return true
                    }
                    override fun onShowPress(e: MotionEvent?) {
                    }
                    override fun onLongPress(e: MotionEvent?) {
                    }

                    // Returning true from onDown makes the detector report the down event itself
                    // as handled; the tap branch below still acts only on the lift.
                    override fun onDown(e: MotionEvent?): Boolean {
                        return true
                    }

                    // Scrolls and flings return false, so a drag that starts on the image is never
                    // treated as a tap.
                    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                        return false
                    }

                    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                        return false
                    }
                })

                // When the detector reports a completed tap on the lift, the detail screen opens
                // and the event is consumed. Otherwise the parent pager is asked not to intercept;
                // the down event is kept so the rest of the gesture arrives, and other events are
                // passed on.
                userViewHolder.imgProduct.setOnTouchListener { v, event ->
                        if (gestureDetector.onTouchEvent(event) && event.action == MotionEvent.ACTION_UP) {
                            // The detail screen receives parent_id as "id", a fixed "-1" as
                            // "cat_id", and the name and image url so it can show them at once.
                            run {
                                val categories =
                                    Intent(
                                        mContext,
                                        ProductDetailActivity::class.java
                                    )
                                categories.putExtra("id", bm.parent_id)
                                categories.putExtra("cat_id", "-1")
                                categories.putExtra(
                                    "name",
                                    bm.name
                                )
                                categories.putExtra(
                                    "image",
                                    bm.image_url
                                )
                                // Shared-element transitions need Lollipop. The same name
                                // "imageproduct" is set on the view and passed to
                                // makeSceneTransitionAnimation so the two are paired.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Transition Animation
                                    userViewHolder.imgProduct.setTransitionName(
                                        "imageproduct"
                                    )
                                    // The host is expected to be HomeActivity or CartActivity. Any
                                    // other host fails this cast when the image is tapped.
                                    val act =
                                        if (activity is HomeActivity)
                                        (activity as HomeActivity)
                                    else
                                        (activity as CartActivity)

                                    val options = ActivityOptionsCompat
                                        .makeSceneTransitionAnimation(
                                            act,
                                            userViewHolder.imgProduct,
                                            "imageproduct"

                                        )

                                    mContext.startActivity(
                                        categories,
                                        options.toBundle()
                                    )

                                } else {
                                    // Below Lollipop the detail screen opens without the image
                                    // transition.
                                    mContext.startActivity(categories)
                                }

                            }

                            // Consumes the tap so no other touch handling sees it.
                            true
                        } else {
                            viewPagerParent?.requestDisallowInterceptTouchEvent(true)
                            event.action == MotionEvent.ACTION_DOWN
                        }

                }

                // The remove handler reads the row position from this tag
                userViewHolder.txtRemove.tag = position

                // A view keeps a single OnClickListener, so the one set on txtRemove further down
                // replaces this one during the same bind, before any click can arrive.
                userViewHolder.txtRemove.setOnClickListener(View.OnClickListener {
                    userViewHolder.txtRemove.performClick()
                })

                userViewHolder.txtQuntity.setOnClickListener(View.OnClickListener {
                        // The picker opens only when the item is saleable ("1") and qty_available
                        // is a non-null, non-zero value; otherwise a snackbar reports that no more
                        // quantity is available.
                        if (bm.is_saleable() == "1" && bm.qty_available!=null && bm.qty_available != 0)
                        {
                            val view = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)

                            // Cancelling on touch or back is turned off, so the sheet closes only
                            // through Done or Cancel.
                            val dialog = BottomSheetDialog(mContext)
                            dialog.setContentView(view)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val wheelView = view.findViewById<View>(R.id.wheelView) as WheelView
                            val txtDone1 = view.findViewById<TextView>(R.id.txtDone)
                            val txtCancel1 = view.findViewById<TextView>(R.id.txtCancel)
                            txtCancel1.setTypeface(typeBold)
                            txtDone1.setTypeface(typeBold)
                            val data: MutableList<String> =
                                ArrayList()
                            // One more than the stock count, because the loop below stops before
                            // cnt. For example, qty_available 3 gives cnt 4 and the items "1",
                            // "2", "3".
                            val cnt: Int = ( bm.qty_available!!) + 1

                            // Offer at most 35 quantities
                            var i = 1
                            // The if repeats the while condition. If qty_available is negative,
                            // cnt is at most 0, the list stays empty, and Done does nothing
                            // because of the size check below.
                            if (i < cnt) {
                                while (i < cnt) {
                                    data.add(
                                        i.toString()
                                    )
                                    // Caps the list at 35. For example, qty_available 50 stops
                                    // after "35" is added.
                                    if(i==35)
                                        break
                                    i++
                                }
                            }
                            wheelView.setItems(data)
                            // Maps the current quantity to its zero-based wheel index, so quantity
                            // 2 selects "2" at index 1. Quantity 0 falls back to the first row.
                            if(bm.quantity!=0)
                                wheelView.seletion =bm.quantity-1
                            else
                                wheelView.seletion =0
                            txtCancel1.setOnClickListener {  dialog.dismiss() }
                            txtDone1.setOnClickListener { view1 ->
                                dialog.dismiss()
                                // Both checks keep the data lookup within the list, whatever index
                                // the wheel reports.
                                if (data.size != 0) {
                                    if (wheelView.seletedIndex < data.size) {
                                        userViewHolder.txtQuntity.text =
                                            data[wheelView.seletedIndex]
                                        // Sets the shared fields read in this path and shows the
                                        // chosen number at once. For example, picking "3" passes 3
                                        // to updateProductQuantityInCart.
                                        strItemId = bm.item_id
                                        strQuantity = data[wheelView.seletedIndex]
                                        helper = Helper(mContext)
                                        (helper as Helper).open()
                                        (helper as Helper).updateProductQuantityInCart(
                                            bm.entity_id,
                                            Integer.parseInt(strQuantity),
                                            0
                                        )
                                        // The local cart is closed before any network or reload
                                        // step runs.
                                        helper!!.close()
                                        // list_Position is one-based here (bind position + 1); the
                                        // delete path below stores the zero-based position
                                        // instead. The position comes from the bind that created
                                        // this listener.
                                        if (strUserId != ""&&cd!!.isConnectingToInternet()) {
                                            list_Position = position + 1
                                            updateQty()
                                        }else {
                                            // Offline or logged out: the list is reloaded and
                                            // every row is rebound, not just this one.
                                            getAllProducts()
                                            adapter!!.notifyDataSetChanged()
                                        }
                                    }
                                }

                            }

                            dialog.show()

                        } else {
                            val snackbar : Snackbar
                            // The snackbar anchors on relMainHolder and takes its colors from
                            // whichever host activity is present. The "Action" label has a null
                            // listener.
                            snackbar=Snackbar.make(relMainHolder!!, resources.getString(R.string.no_more_qnty), Snackbar.LENGTH_LONG)

                            if (activity is HomeActivity)   snackbar.setBackgroundTint(ContextCompat.getColor(
                                (activity as HomeActivity),
                                R.color.grey_200
                            ))
                            else snackbar.setBackgroundTint(ContextCompat.getColor(
                                (activity as CartActivity),
                                R.color.grey_200
                            ))
                            if (activity is HomeActivity)   snackbar.setTextColor(ContextCompat.getColor(
                                (activity as HomeActivity),
                                R.color.primary_text
                            )).setAction(
                                "Action",
                                null
                            ).show()
                            else snackbar.setTextColor(ContextCompat.getColor(
                                (activity as CartActivity),
                                R.color.primary_text
                            )).setAction(
                                "Action",
                                null
                            ).show()

                        }
                })

                userViewHolder.txtRemove.setOnClickListener(View.OnClickListener {
                        val tag: Int =  it.tag as Int

                        try {
                            // The confirmation uses the custom_alert layout. show() creates the
                            // dialog first, so the findViewById calls below can reach its views.
                            val customAlert = asyncCart()
                            val layoutInflater: LayoutInflater =
                                LayoutInflater.from(holder.itemView.context)
                            val promptView: View = layoutInflater.inflate(R.layout.custom_alert, null)

                            val alertDialogBuilder = AlertDialog.Builder(holder.itemView.context)
                            alertDialogBuilder.setView(promptView)
                            val alert: AlertDialog =
                                alertDialogBuilder.show()
                            alert.setCancelable(false)
                            // btnContinue is relabelled as the No answer and btnViewCart as Yes.
                            // The two handlers below follow those labels.
                            alert.findViewById<TextView>(R.id.txtAlert)?.setText(resources.getString(R.string.are_you_sure))
                            alert.findViewById<TextView>(R.id.txtAlertMsg)?.setText(resources.getString(R.string.remove_from_bag))
                            alert.findViewById<Button>(R.id.btnContinue)?.setText(
                                resources.getString(R.string.no)
                            )
                            alert.findViewById<Button>(R.id.btnViewCart)?.setText(
                                resources.getString(R.string.yes)
                            )

                            alert.findViewById<TextView>(R.id.txtAlertMsg)
                                ?.setTypeface(AppController.instance.normalFont)
                            alert.findViewById<Button>(R.id.btnContinue)
                                ?.setTypeface(AppController.instance.boldFont)
                            alert.findViewById<Button>(R.id.btnViewCart)
                                ?.setTypeface(AppController.instance.boldFont)
                            alert.findViewById<TextView>(R.id.txtAlert)
                                ?.setTypeface(
                                    AppController.instance.boldFont
                                )

                            // Yes path: removes the product from the local cart, then drops the
                            // row from the list before any server or reload step.
                            alert.findViewById<Button>(R.id.btnViewCart)
                                ?.setOnClickListener { view ->
                                    alert.dismiss()
                                    try {
                                        helper = Helper(mContext)
                                        (helper as Helper).open()
                                        helper!!.removeProductsFromCart(
                                            bm.entity_id,
                                            "0"
                                        )
                                        helper!!.close()
                                        // The row is looked up by its item, since earlier removals
                                        // may have shifted the position captured at bind time.
                                        val pos = mainArrListCart!!.indexOf(bm)
                                        if (pos >= 0) {
                                            mainArrListCart!!.removeAt(pos)
                                            notifyItemRemoved(pos)
                                        }
                                        // With a user id and a connection, the fields are set and
                                        // deleteCart is called. Otherwise a success snackbar is
                                        // shown and the list is reloaded.
                                        if (strUserId != ""&&cd!!.isConnectingToInternet()) {
                                            if (asyncCart().status != null && asyncCart().status == AsyncTask.Status.RUNNING) {
                                                asyncCart().cancel(
                                                    true
                                                )
                                            }
                                            // list_Position is the zero-based bind position here,
                                            // unlike the +1 used on the quantity path.
                                            strItemId = bm.item_id
                                            strQuantity = bm.quantity.toString()
                                            list_Position = position
                                            deleteCart()
                                        } else {
                                            // Offline confirmation: the same snackbar styling as
                                            // the quantity message, followed by a full reload and
                                            // refresh.
                                            val snackbar : Snackbar
                                            snackbar=Snackbar.make(relMainHolder!!, resources.getString(R.string.delete_cart_success), Snackbar.LENGTH_LONG)
                                            if (activity is HomeActivity)   snackbar.setBackgroundTint(ContextCompat.getColor(
                                                (activity as HomeActivity),
                                                R.color.grey_200
                                            ))
                                            else snackbar.setBackgroundTint(ContextCompat.getColor(
                                                (activity as CartActivity),
                                                R.color.grey_200
                                            ))
                                            if (activity is HomeActivity)   snackbar.setTextColor(ContextCompat.getColor(
                                                (activity as HomeActivity),
                                                R.color.primary_text
                                            )).setAction(
                                                "Action",
                                                null
                                            ).show()
                                            else snackbar.setTextColor(ContextCompat.getColor(
                                                (activity as CartActivity),
                                                R.color.primary_text
                                            )).setAction(
                                                "Action",
                                                null
                                            ).show()
                                            getAllProducts()
                                            adapter!!.notifyDataSetChanged()
                                        }
                                        // Cart Count
                                        Global.removeItemFromCart(bm.entity_id)
                                    }  catch (e: IndexOutOfBoundsException) {

                                    }
                                }
                            // if decline button is clicked, close the custom dialog
                            alert.findViewById<Button>(R.id.btnContinue)
                                ?.setOnClickListener { // Close dialog
                                    // No only closes the dialog; the cart is left unchanged.
                                    alert.dismiss()
                                }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                })

                // Moving to the wishlist needs both a user id and a connection. Otherwise the
                // login screen opens, with isNavigateToLogin cleared first.
                userViewHolder.txtWhishLst.setOnClickListener {
                    try {
                        if (strUserId != ""&&cd!!.isConnectingToInternet()) {
                            try {
                                // This removal goes through Helper in the same way as the remove
                                // path, using entity_id and "0".
                                helper = Helper(mContext)
                                helper!!.removeProductsFromCart(
                                    bm.entity_id,
                                    "0"
                                )
                                // The row is removed by its bind-time position; the size check
                                // only skips removal when the list is empty. Any exception in this
                                // block is caught and printed below.
                                if (mainArrListCart!!.size > 0) {
                                    mainArrListCart!!.removeAt(position)
                                }
                                notifyItemRemoved(position)
                                // Fills the shared fields. moveToWishList is passed parent_id
                                // instead of entity_id, together with the name and final price.
                                strItemId = bm.item_id
                                strProductId = bm.entity_id
                                strFinal_Price = bm.final_price
                                strProductName = bm.name
                                list_Position = position
                                if (asyncCart().status != null && asyncCart().status == AsyncTask.Status.RUNNING) {
                                    asyncCart().cancel(true)
                                }
                                moveToWishList(bm.parent_id, strProductName, strFinal_Price)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            isNavigateToLogin = false
                            val categories =
                                Intent(mContext, LoginActivity::class.java)
                            mContext.startActivity(categories)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Return number of row
        override fun getItemCount(): Int {
            // Throws if mainArrListCart is still null when the RecyclerView asks for the count.
            return mainArrListCart!!.size
        }

        // Create the view from layout for each row
        internal inner class ItemHolder(itemView: View) :RecyclerView.ViewHolder (itemView) {
            /**
             * Holds the row's views, looked up once per inflated row so that binding only sets
             * their contents.
             */
            var imgProduct: ImageView
            var txtName: TextView
            var txtPrice: TextView
            val txtQuantity: TextView
            /**
             * The bound quantity number and its picker click go to txtQuntity (R.id.txtQuntity).
             * txtQuantity holds the separate R.id.txtQuantity view.
             */
            var txtQuntity: TextView
            val txtRemove: TextView
            val txtWhishLst: TextView
            val txtOldPrice: TextView
            val relProduct: RelativeLayout

            init {
                txtName = itemView.findViewById<View>(R.id.txtName) as TextView
                txtPrice = itemView.findViewById<View>(R.id.txtPrice) as TextView
                txtQuantity = itemView.findViewById<View>(R.id.txtQuantity) as TextView
                txtRemove = itemView.findViewById<View>(R.id.txtRemove) as TextView
                imgProduct = itemView.findViewById<View>(R.id.imgProduct) as ImageView
                txtQuntity = itemView.findViewById<View>(R.id.txtQuntity) as TextView
                txtWhishLst = itemView.findViewById<View>(R.id.txtWhishLst) as TextView
                // The struck-through regular price lives in the R.id.txtOriginalPrice view.
                txtOldPrice = itemView.findViewById<View>(R.id.txtOriginalPrice) as TextView
                relProduct = itemView.findViewById<View>(R.id.relProduct) as RelativeLayout

            }
        }

        // Get inflate for each view separately

        override fun getItemViewType(position: Int): Int {
            // Returns 0 for an item with a non-empty item_id and 1 otherwise, including when the
            // list is empty. For example, item_id "" gives 1. onCreateViewHolder ignores the
            // value.
            var view = 1
            if (mainArrListCart!!.size != 0) {
                val bm: AddToCartItemData.Item = mainArrListCart!![position]
                if (bm != null && bm.item_id != null && bm.item_id != "")
                    view = 0
            }
            return view
        }

        /**
         * Runs once when the adapter is constructed. With a user id and a connection it executes
         * asyncCart. When hosted by HomeActivity it also calls AppController's getAddCart.
         */
        init {
            if (strUserId != ""&&cd!!.isConnectingToInternet()) {
                asyncCart().execute()
            }
            if (mContext is HomeActivity)
                run {
                AppController.instance.getAddCart()
                }
        }
    }
    /**
     * Assigned in onCreateView together with typeBold. Reading it earlier throws, because it is
     * lateinit.
     */
    private lateinit var typeRegular: Typeface
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Attaching to an activity that does not implement OnFragmentInteractionListener fails at once
     * with a RuntimeException naming that context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the fragment no longer points at the host it has left.
        mListener = null
    }

    // Container Activity must implement this interface
    interface OnFragmentInteractionListener {
        /**
         * Lets the fragment pass a Uri to its host activity through the listener stored in
         * onAttach.
         */
        fun onFragmentInteraction(uri: Uri)
    }
}
