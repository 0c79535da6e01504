/*
 * Shows a scrollable list of past orders fetched for the user id kept in shared preferences and
 * the app's current store code, with an empty-state panel built from global settings. onCreate
 * wires the toolbar, views and adapter, then loadOrderList requests the orders off the main thread
 * and refills the shared orders list that OrderListAdapter reads. Each order row nests a
 * horizontal OrderItemAdapter of product thumbnails, and tapping either the row or a thumbnail
 * opens OrderDetailActivity with request code 1. When that screen returns RESULT_OK with data,
 * onActivityResult reloads the list and reports a successful cancellation.
 */
package com.lorbelia.riva.OrderHistory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.OrderHistory.Model.OrderModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_history.*
import kotlinx.android.synthetic.main.lv_order_items.view.*
import kotlinx.android.synthetic.main.order_image_item.view.*

class OrderHistoryActivity : BaseActivity() {

    private var myApp: AppController? = null
    private lateinit var cd: ConnectionDetector
    private var mToolbar: Toolbar? = null
    // The same list instance is handed to OrderListAdapter, so loadOrderList changes it in place
    // and then notifies the adapter, instead of building a new adapter.
    private var orders: ArrayList<OrderModel.OrderHistory.Order>? = null
    private var adapter: OrderListAdapter? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var typeMedium: Typeface? = null
    private var typeSemiBold: Typeface? = null
    private var typeNormal: Typeface? = null
    var lnrMain: LinearLayout? = null
    var layoutManager: GridLayoutManager? = null
    private lateinit var globalClass: Global
    // Set once the user pulls to refresh and never reset here, so every later load, including the
    // one after returning from the detail screen, runs without the full-screen loading view.
    private var isFromRefresh: Boolean = false
    // Stays null until the first load that is not from a refresh builds it.
    private var loadingView: LoadingView? = null
    private var strUserId: String = ""
    private var strStoreCode: String = ""

    // The order of calls matters: init() sets up the data and starts the first load, and
    // setTypeface() needs the myApp that init() assigns.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_history)


        mCompositeDisposable = CompositeDisposable()
        setEmptyPage()
        initToolbar()
        init()
        setTypeface()

        setOnclickListener()


    }

    // Fills the empty-state image, title and note from Global.empty_order, showing each part only
    // when its value is non-empty; if empty_order is null, the views keep their layout defaults.
    private fun setEmptyPage() {
        val emptyPages = Global.empty_order
        if (emptyPages != null) {
            if (emptyPages.icon != null && emptyPages.icon.isNotEmpty()) {
                Glide.with(this@OrderHistoryActivity).load(emptyPages.icon).into(imgEmptyOrder)
                imgEmptyOrder.visibility = View.VISIBLE
            } else {
                imgEmptyOrder.visibility = View.GONE
            }
            if (emptyPages.title != null && emptyPages.title.isNotEmpty()) {
                txtEmpty.text = emptyPages.title
                txtEmpty.visibility = View.VISIBLE
            } else {
                txtEmpty.visibility = View.GONE
            }
            if (emptyPages.subtitle != null && emptyPages.subtitle.isNotEmpty()) {
                txtWishlistNote.text = emptyPages.subtitle
                txtWishlistNote.visibility = View.VISIBLE
            } else {
                txtWishlistNote.visibility = View.GONE
            }
        }


    }

    // Uses a right-pointing back arrow when the app language flag isLangArebic is set and a
    // left-pointing one otherwise, tinted black, with the title text drawn in txtHead instead of
    // the action bar title.
    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        if (AppController.getInstance().isLangArebic)
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)

        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.text = resources.getString(R.string.order_summary)
    }

    // The first load starts before the adapter is attached, but its result is delivered on the
    // main thread after onCreate returns, so adapter is set by the time the response handler runs.
    private fun init() {
        myApp = applicationContext as AppController
        cd = ConnectionDetector(this)
        globalClass = Global(this)
        orders = ArrayList()
        strUserId = SharedPreferencesManager.getString(this@OrderHistoryActivity, "user_id", "")
        // Throws if the app has no store code, because the order URL cannot be built without it.
        strStoreCode = AppController.getInstance().storeCode!!
        if (cd.isConnectingToInternet()) {
            loadOrderList()
        } else {
            Global.showSnackbar(
                relMain,
                resources.getString(R.string.noInternet)
            )
        }
        // Shows the refresh spinner for one second, then hides it and either reloads or reports no
        // connection; isFromRefresh keeps loadOrderList from also showing its loading view.
        swipe_refresh_layout.setOnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.isRefreshing = true
            swipe_refresh_layout.postDelayed(
                { swipe_refresh_layout.isRefreshing = false; if(cd.isConnectingToInternet()){loadOrderList();}else{ Global.showSnackbar(
                    relMain,
                    resources.getString(R.string.noInternet)
                )} }, 1000)
        }
        adapter = OrderListAdapter(this@OrderHistoryActivity, orders!!)
        rcyOrderList.layoutManager = LinearLayoutManager(this@OrderHistoryActivity)
        rcyOrderList.adapter = adapter

    }

    // Requires init() to have run first, since myApp is read with a non-null assertion.
    private fun setTypeface() {
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemiBold = myApp!!.semiBold
        txtHead.typeface = AppController.getInstance().boldFont
        txtEmpty.typeface = typeMedium
        txtWishlistNote.typeface = typeNormal
        txtContinue.typeface = typeSemiBold

    }

    private fun setOnclickListener() {
        txtContinue.setOnClickListener {
            finish()
        }

    }

    // Builds the request URL from the domain, user id, store code and token, runs it on the IO
    // scheduler and handles the result on the main thread, adding the subscription to
    // mCompositeDisposable.
    private fun loadOrderList() {
        if (!isFromRefresh) {
            loadingView = LoadingView.Builder(this@OrderHistoryActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
                .attachTo(this@OrderHistoryActivity)
            loadingView!!.show()
        }

        val ri = RequestInterface.create()
        mCompositeDisposable?.add(
            ri.getOrders(
                globalClass.DOMAIN + "v2/customer/orderhistory/" + strUserId + "/" + strStoreCode + Global.MAGENTO_TOKEN
            )
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                !!.subscribe({ response ->
                    if (response[0].status == "200") {
                        orders?.clear()
                        // Replacing the contents rather than appending means a reload never
                        // duplicates orders.
                        orders?.addAll(response[0].order_history.orders)

                        adapter?.notifyDataSetChanged()
                        loadingView?.hide()
                    } else {
                        // Any status other than "200" hides the list and shows the no-items layout
                        // instead.
                        swipe_refresh_layout.visibility = View.GONE
                        lnrNoItems.visibility = View.VISIBLE
                    }
                    loadingView?.hide()
                }, { error ->
                    if (!isFromRefresh) {
                        loadingView!!.hide()
                    }
                    Global.showErrorSnackbar(relMain)
                }))
    }

    // Binds one card per order: total, number, date, status label and item count, plus a nested
    // thumbnail list for that order's items.
    inner class OrderListAdapter(
        private val mContext: Context,
        private val ordersList: List<OrderModel.OrderHistory.Order>
    ) :
        RecyclerView.Adapter<OrderListAdapter.MyViewHolder>() {

        private val viewPool = RecyclerView.RecycledViewPool()
        private var screenHeight: Int = 0
        private var productheight: Int = 0
        private var screenWidth: Int = 0
        private var productWidth: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.lv_order_items, parent, false)

            return MyViewHolder(itemView)
        }

        /**
         * All binding runs inside a try block, so an exception such as an unparseable colour code
         * stops binding for that row without leaving this method.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            var dm: DisplayMetrics? = null
            dm = mContext.resources.displayMetrics
            try {
                // Request code 1 is what onActivityResult checks to decide whether to reload after
                // the detail screen closes.
                holder.itemView.setOnClickListener {
                    val intent = Intent(mContext, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", ordersList[position].order_id)
                    intent.putExtra("payment_type", ordersList[position].payment_type)
                    intent.putExtra("is_cancelable", ordersList[position].is_cancelable)
                    intent.putExtra("status", "pending")

                    startActivityForResult(intent, 1)
                }
                holder.itemView.txtGrandTotal.text = AppController.getInstance()
                    .getPriceFormatted(ordersList[position].grandtotal)
                holder.itemView.txtOrderNo.text = "#" + ordersList[position].order_id
                // Reparses the order date from the "yyyy-MM-dd hh:mm:ss" pattern into "dd MMM
                // yyyy" for display.
                holder.itemView.txtOrderDate.text = globalClass.getFormattedDateTime(
                    "yyyy-MM-dd hh:mm:ss",
                    "dd MMM yyyy",
                    ordersList[position].order_date
                )
                holder.itemView.txtStatus.text = ordersList[position].order_status
                // Chooses the singular string only for exactly one item: a single item reads "(1 "
                // + the item string + ")", while 0 or 3 items use the plural items string.
                if (ordersList[position].ordered_items.size == 1)
                    holder.itemView.txtTotalItems.text =
                        "(" + ordersList[position].ordered_items.size + " " + mContext.resources.getString(
                            R.string.item
                        ) + ")"
                else
                    holder.itemView.txtTotalItems.text =
                        "(" + ordersList[position].ordered_items.size + " " + mContext.resources.getString(
                            R.string.items
                        ) + ")"
                holder.itemView.txtGrandTotal.typeface = AppController.getInstance().boldFont
                holder.itemView.txtOrderNo.typeface = AppController.getInstance().boldFont
                holder.itemView.txtOrderDate.typeface = AppController.getInstance().normalFont
                holder.itemView.txtStatus.typeface = AppController.getInstance().boldFont
                holder.itemView.txtTotalItems.typeface = AppController.getInstance().normalFont

                // Applies the server's colour only when one is given; otherwise the status keeps
                // the text colour the view already has.
                if (ordersList[position].order_status_color_code != null && ordersList[position].order_status_color_code.isNotEmpty())
                    holder.itemView.txtStatus.setTextColor(
                        Color.parseColor(
                            ordersList[position].order_status_color_code
                        )
                    )

                // Replaces the raw order_status set above, so the label is what the user sees.
                holder.itemView.txtStatus.text = ordersList[position].order_status_label

                // Each order gets its own thumbnail adapter carrying that order's id, payment type
                // and cancel flag, so tapping a thumbnail opens the same detail screen as tapping
                // the row.
                val orderItemAdapter = OrderItemAdapter(
                    this@OrderHistoryActivity,
                    ordersList[position].ordered_items,
                    ordersList[position].order_id,
                    ordersList[position].payment_type,
                    ordersList[position].is_cancelable
                )

                val horizontalLayoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

                holder.itemView.rcyImages.layoutManager = horizontalLayoutManager
                holder.itemView.rcyImages.adapter = orderItemAdapter
                orderItemAdapter.notifyDataSetChanged()

                screenWidth = dm.widthPixels
                productWidth = screenWidth
                productheight = (productWidth / 1.75).toInt()
                screenHeight = productheight / 2
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, productheight)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

            } catch (e: Exception) {

            }

        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView only reuses a
         * holder for the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return ordersList.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    // Shows each ordered product as a fixed-size image tile with a progress spinner while the
    // image loads.
    inner class OrderItemAdapter(
        private val mContext: Context,
        private val orderItem: List<OrderModel.OrderHistory.Order.OrderedItem>,
        private val strOrderId: String,
        private val strPaymentType: String,
        private val strIsCancelable: String
    ) :
        RecyclerView.Adapter<OrderItemAdapter.MyViewHolder1>() {

        private var productWidth: Int = 0
        private var screenHeight: Int = 0
        private var screenWidth: Int = 0
        private var productHeight1: Int = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder1 {

            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.order_image_item, parent, false)
            return MyViewHolder1(itemView)

        }

        override fun getItemCount(): Int {
            return orderItem.size
        }

        /**
         * The spinner starts before the Glide request and stops in both the success and failure
         * callbacks, so it never stays visible once loading ends either way.
         */
        override fun onBindViewHolder(holder: MyViewHolder1, position: Int) {
            val dm = mContext.resources.displayMetrics
            holder.itemView.spinProgress.start()
            Glide.with(mContext)
                .load(
                    if (orderItem[position].image_url != null && orderItem[position].image_url != "") orderItem[position].image_url else Global.strNoImage
                )
                .listener(
                    object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            holder.itemView.spinProgress.stop()
                            holder.itemView.spinProgress.visibility = View.GONE
                            // Returning false lets Glide still put the loaded image into the
                            // target view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            holder.itemView.spinProgress.stop()
                            holder.itemView.spinProgress.visibility = View.GONE
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false
                        }

                    }
                )
                .into(holder.itemView.imgOrderItem)
            screenWidth = dm.widthPixels
            // The tile width is a quarter of the screen minus the HeaderTextSize dimension, using
            // integer division for the quarter: with a 1080 px screen and a 16 px dimension, 1080
            // / 4 = 270 and 270 - 16 = 254 px.
            productWidth = (screenWidth / 4 - resources.getDimension(R.dimen.HeaderTextSize)).toInt()
            // The height is the width divided by 0.687 and truncated, so a 254 px width gives
            // about 369.7, which becomes 369 px.
            productHeight1 = (productWidth / 0.687).toInt()
            screenHeight = productHeight1 / 2
            val layoutParams1 = LinearLayout.LayoutParams(productWidth, productHeight1)
            holder.itemView.relOrderItem.layoutParams = layoutParams1
            // Tapping a thumbnail starts the detail screen with request code 1, just as tapping
            // the order row does.
            holder.itemView.relOrderItem.setOnClickListener {
                val intent = Intent(mContext, OrderDetailActivity::class.java)
                intent.putExtra("order_id", strOrderId)
                intent.putExtra("payment_type", strPaymentType)
                intent.putExtra("is_cancelable", strIsCancelable)
                intent.putExtra("status", "pending")
                startActivityForResult(intent, 1)
            }
        }

        inner class MyViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    // The toolbar's home arrow closes the screen, matching the continue button in the empty state.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // Reloads only for request code 1 with RESULT_OK and non-null data; a cancelled result or
    // missing data leaves the list unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null && resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {

                    if (cd.isConnectingToInternet()) {
                        loadOrderList()
                        // The cancellation message is shown as soon as the reload starts, without
                        // waiting for the new list to arrive.
                        Snackbar.make(
                            relMain,
                            resources.getString(R.string.order_cancel_success),
                            Snackbar.LENGTH_LONG
                        ).show()
                    } else {
                        Global.showSnackbar(
                            relMain,
                            resources.getString(R.string.noInternet)
                        )
                    }
                }
            }
        }
    }
}
