/*
 * Lists the signed-in user's past orders and needs an AccountFragment as its parent. init() checks
 * connectivity, then loadOrderList() fetches the history for the stored user id and store code on
 * an io thread. On the main thread it clears and refills the orders list, which OrderListAdapter
 * holds by reference, and notifies the adapter; swipe-to-refresh repeats the fetch. Each row shows
 * the first item, a "+N" overlay, the status in its colour and a horizontal OrderItemAdapter of
 * thumbnails. A row tap hands the order to AccountFragment.displayOrderDetails, a thumbnail tap
 * opens OrderDetailActivity, and onDestroyView drops pending requests.
 */
package com.lorbelia.riva.OrderDetails.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyAccount.fragment.AccountFragment
import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.OrderHistory.Model.OrderModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_order_list.*
import kotlinx.android.synthetic.main.lv_order_items.view.*
import kotlinx.android.synthetic.main.order_image_item.view.*
import kotlin.math.roundToInt

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OrderListFragment : Fragment() {
    /**
     * init() gives this same ArrayList instance to OrderListAdapter, and loadOrderList() clears
     * and refills it in place, so assigning a new list to the field would detach it from the
     * adapter.
     */
    private var orders: ArrayList<OrderModel.OrderHistory.Order>? = null
    private var myApp: AppController? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var adapter: OrderListAdapter? = null
    private var loadingView: LoadingView? = null
    /**
     * Set to true by the first swipe and never set back in this class. From then on,
     * loadOrderList() builds no new LoadingView and its error path skips hiding one.
     */
    private var isFromRefresh: Boolean? = false
    private var param1: String? = null
    private var param2: String? = null
    var layoutManager: GridLayoutManager? = null
    private var cd: ConnectionDetector? = null
    var lnrMain: LinearLayout? = null
    private var accountFragment: AccountFragment? = null
    private var globalClass: Global? = null

    private var strUserId = ""
    private var strStoreCode = ""

    // Typeface
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The unchecked cast requires the parent to be an AccountFragment; any other parent, or
        // none, throws here before the view is created.
        accountFragment=parentFragment as AccountFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    /**
     * setEmptyPage() runs first and fills the empty-state views from Global.empty_order. init()
     * must come before setTypeface() because it sets myApp.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyPage()
        init()
        setTypeface()
        setOnclickListener()
    }

    /**
     * With no empty_order content, the layout's own empty-state views stay as they are. Otherwise
     * the icon, title and subtitle are each shown only when non-empty.
     */
    private fun setEmptyPage() {
        val content = Global.empty_order

        if (content != null) {
            if (!content.icon.isNullOrEmpty()) {
                Global.loadImagesUsingCoil(activity as HomeActivity,content.icon,imgEmptyOrder)
                imgEmptyOrder.visibility = View.VISIBLE
            } else {
                imgEmptyOrder.visibility = View.GONE
            }

            if (!content.title.isNullOrEmpty()) {
                txtEmpty.text = content.title
                txtEmpty.visibility = View.VISIBLE
            } else {
                txtEmpty.visibility = View.GONE
            }

            if (!content.subtitle.isNullOrEmpty()) {
                txtWishlistNote.text = content.subtitle
                txtWishlistNote.visibility = View.VISIBLE
            } else {
                txtWishlistNote.visibility = View.GONE
            }
        }
    }

    /**
     * The first load starts before the adapter is attached. This works because the response is
     * delivered later on the main thread, after init() has returned and set the adapter.
     */
    private fun init() {
        mCompositeDisposable = CompositeDisposable()
        myApp = activity?.applicationContext as AppController
        cd = ConnectionDetector(activity)
        globalClass=Global(activity as HomeActivity)
        orders = ArrayList()

        strUserId = SharedPreferencesManager.getString(activity as HomeActivity, "user_id", "")
        // storeCode is read with !!, so a null store code throws here.
        strStoreCode = AppController.instance.storeCode!!

        // When isConnectingToInternet() returns false, no request is made: the refresh indicator
        // stops and a no-internet snackbar shows on relMain.
        if (cd!!.isConnectingToInternet())
            loadOrderList()
        else {
            swipe_refresh_layout.isRefreshing = false
            Global.showSnackbar(relMain, resources.getString(R.string.noInternet))
        }

        // Swipe-to-refresh marks every later load as a refresh and repeats the same connectivity
        // check before loading.
        swipe_refresh_layout!!.setOnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.setRefreshing(true) // shows pull to refresh icon

            if (cd!!.isConnectingToInternet())
                loadOrderList()
            else {
                swipe_refresh_layout.isRefreshing = false
                Global.showSnackbar(relMain, resources.getString(R.string.noInternet))
            }
        }

        adapter = OrderListAdapter(activity as HomeActivity, orders!!)
        rcyOrderList.setLayoutManager(LinearLayoutManager(activity as HomeActivity))
        rcyOrderList.adapter = adapter
    }

    private fun setTypeface() {
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemiBold = myApp!!.semiBold

        txtEmpty.typeface = typeMedium
        txtWishlistNote.typeface = typeNormal
        txtContinue.typeface = typeSemiBold
    }

    private fun loadOrderList() {
        // Only a non-refresh load attaches a LoadingView with a fifty_dp bottom margin; refreshes
        // rely on the swipe indicator.
        if (!isFromRefresh!!) {
            loadingView = LoadingView.Builder(activity as HomeActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, activity?.resources?.getDimension(R.dimen.fifty_dp)?.toInt() as Int)
                .attachTo(activity as HomeActivity)
            loadingView!!.show()
        }

        val ri = RequestInterface.create()
        // The URL is DOMAIN, then "v2/customer/orderhistory/", then the user id and store code
        // joined by "/", then Global's token suffix. Both callbacks run on the main thread.
        mCompositeDisposable?.add(ri.getOrders( globalClass!!.DOMAIN+"v2/customer/orderhistory/" + strUserId + "/" +strStoreCode + Global.MAGENTO_TOKEN)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io())
            .subscribe({ response ->
                if (swipe_refresh_layout != null) {
                    swipe_refresh_layout.isRefreshing = false
                }
                // Only the first response element is used, cast to OrderModel. A "200" status
                // replaces the list contents and notifies the adapter; any other status hides the
                // swipe layout and shows lnrNoItems.
                val orderResponse = response[0] as OrderModel
                if (orderResponse.status.equals("200")) {
                    orders?.clear()
                    orders?.addAll(orderResponse.order_history.orders)
                    adapter?.notifyDataSetChanged()
                    loadingView?.hide()
                }else{
                    swipe_refresh_layout.visibility = View.GONE
                    lnrNoItems.visibility = View.VISIBLE
                }
                loadingView?.hide()
            }, { error ->
                if (swipe_refresh_layout != null) {
                    swipe_refresh_layout.isRefreshing = false
                }
                if (!isFromRefresh!!) {
                    loadingView!!.hide()
                }
                // On error, the refresh indicator stops, the LoadingView is hidden only for a
                // non-refresh load, and a generic error snackbar shows on relMain.
                Global.showErrorSnackbar(relMain)
            }))

    }

    /**
     * Clearing the disposables drops pending callbacks, which would otherwise touch the synthetic
     * view references after the view is gone.
     */
    override fun onDestroyView() {
        mCompositeDisposable?.clear()
        loadingView?.hide()
        super.onDestroyView()
    }

    private fun setOnclickListener() {
        // The empty-state continue link calls HomeActivity's onBackPressed() when an activity is
        // attached.
        txtContinue.setOnClickListener {
            if(activity!=null){
                (activity as HomeActivity).onBackPressed()
            }
        }
    }

    /**
     * Thumbnail size is a quarter of the screen width minus HeaderTextSize, and the height is that
     * width ÷ 0.687. With 1080 px and HeaderTextSize at 45 px, the width is 270 − 45 = 225 and the
     * height is 327.
     */
    inner class OrderListAdapter(private val mContext: Context, private val ordersList: List<OrderModel.OrderHistory.Order>) :
        RecyclerView.Adapter<OrderListAdapter.MyViewHolder>() {
        private val viewPool = RecyclerView.RecycledViewPool()
        private var screenWidth = 0
        private var productWidth = 0
        private var productheight = 0
        private var screenHeight = 0

        init {
            screenWidth = mContext.resources.displayMetrics.widthPixels
            productWidth = (screenWidth / 4 - resources.getDimension(R.dimen.HeaderTextSize)).toInt()
            productheight = (productWidth / 0.687).toInt()
            screenHeight = productheight / 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // inflating recycler item view
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.lv_order_items, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val displayMetrics = mContext.resources.displayMetrics
            (holder.itemView.ivProduct.layoutParams as RelativeLayout.LayoutParams).width = productWidth
            (holder.itemView.ivProduct.layoutParams as RelativeLayout.LayoutParams).height = productheight
            (holder.itemView.relTransparentView.layoutParams as RelativeLayout.LayoutParams).width = productWidth
            (holder.itemView.relTransparentView.layoutParams as RelativeLayout.LayoutParams).height = productheight

            // Orders with more than one item show the overlay with the count of the other items,
            // for example "+2" for three items. Every order needs at least one ordered item,
            // because the title reads index 0.
            if (ordersList.get(position).ordered_items.size > 1) {
                holder.itemView.relTransparentView.visibility = View.VISIBLE
                holder.itemView.txtCount.text = "+" + (ordersList.get(position).ordered_items.size - 1)
            } else {
                holder.itemView.relTransparentView.visibility = View.GONE
            }

            holder.itemView.txtTitle.text = ordersList.get(position).ordered_items.get(0).name
            val orderedItem=ordersList.get(position).ordered_items.get(0)
            // Both listener methods return false, so Glide still places the loaded image, or
            // handles the failure, on ivProduct itself.
            Glide.with(mContext)
                .load(if (!orderedItem.image_url.isNullOrEmpty()) {
                    orderedItem.image_url
                } else {
                    Global.strNoImage
                })
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(holder.itemView.ivProduct)

            // Null or empty options hide both rows. A single option fills the color row when
            // attribute_code is "color" and the size row otherwise, hiding the other row. With
            // several options, each one reveals and fills its own row, and a later option of the
            // same kind replaces the earlier one.
            val options = orderedItem.configurable_option

            if (options.isNullOrEmpty()) {
                holder.itemView.lnrSize.visibility = View.GONE
                holder.itemView.linColor.visibility = View.GONE
            } else {
                if (orderedItem.configurable_option.size == 0) {
                    holder.itemView.lnrSize.visibility = View.GONE
                    holder.itemView.linColor.visibility = View.GONE
                } else if (orderedItem.configurable_option.size == 1) {
                    if(orderedItem.configurable_option[0].attribute_code.equals("color")){
                        holder.itemView.lnrSize.visibility = View.GONE
                        holder.itemView.linColor.visibility = View.VISIBLE
                        holder.itemView.txtColor.text = orderedItem.configurable_option[0].attributes.value
                    }else{
                        holder.itemView.lnrSize.visibility = View.VISIBLE
                        holder.itemView.linColor.visibility = View.GONE
                        holder.itemView.txtSize.text = orderedItem.configurable_option[0].attributes.value
                    }
                } else {
                    for (data in orderedItem.configurable_option){
                        if(data.attribute_code.equals("color")){
                            holder.itemView.linColor.visibility = View.VISIBLE
                            holder.itemView.txtColor.text = data.attributes.value
                        }else{
                            holder.itemView.lnrSize.visibility = View.VISIBLE
                            holder.itemView.txtSize.text = data.attributes.value
                        }
                    }
                }
            }

            // Everything from here runs inside one try with an empty catch, so an exception such
            // as an unreadable colour code leaves the rest of that row unbound without notice.
            try {
                holder.itemView.setOnClickListener {
                    // The tap passes the whole order to the parent's displayOrderDetails, then
                    // calls HomeActivity.displayOrderDetailsHeaderInHome().
                    accountFragment?.displayOrderDetails(ordersList.get(position))
                    (activity as HomeActivity).displayOrderDetailsHeaderInHome()
                }

                holder.itemView.txtGrandTotal.text = AppController.instance.getPriceFormatted(ordersList.get(position).grandtotal)
                holder.itemView.txtOrderNo.text = "#" + ordersList.get(position).order_id
                holder.itemView.txtOrderDate.text =globalClass!!.getFormattedDateTime("yyyy-MM-dd hh:mm:ss", "dd MMM yyyy", ordersList.get(position).order_date)
                holder.itemView.txtStatus.text = Global.getDynamicStringFromApi(activity as HomeActivity,ordersList.get(position).order_status)

                // Exactly one item uses the singular item string and any other count uses the
                // plural, so three items give "(3 " followed by the items string and ")".
                if (ordersList.get(position).ordered_items.size == 1) {
                    holder.itemView.txtTotalItems.text = "(" + ordersList.get(position).ordered_items.size + " " + mContext.resources.getString(R.string.item) + ")"
                } else {
                    holder.itemView.txtTotalItems.text = "(" + ordersList.get(position).ordered_items.size + " " + mContext.resources.getString(R.string.items) + ")"
                }

                /*Set Fonts*/
                holder.itemView.txtOrderNo.typeface = AppController.instance.boldFont
                holder.itemView.txtOrderDate.typeface = AppController.instance.normalFont
                holder.itemView.txtStatus.typeface = AppController.instance.boldFont
                holder.itemView.txtTotalItems.typeface = AppController.instance.normalFont
                holder.itemView.txtTitle.typeface = AppController.instance.normalFont
                holder.itemView.txtGrandTotal.typeface = AppController.instance.normalFont
                holder.itemView.txtColorNote.typeface = AppController.instance.boldFont
                holder.itemView.txtColor.typeface = AppController.instance.normalFont
                holder.itemView.txtSizeNote.typeface = AppController.instance.boldFont
                holder.itemView.txtSize.typeface = AppController.instance.normalFont
                holder.itemView.txtQtyNote.typeface = AppController.instance.boldFont
                holder.itemView.txtQty.typeface = AppController.instance.normalFont
                holder.itemView.txtViewOrder.typeface = AppController.instance.semiBold
                holder.itemView.txtCount.typeface = AppController.instance.boldFont

                /*Set Order State Color*/
                if (!ordersList.get(position).order_status_color_code.isNullOrEmpty()) {
                    // A non-empty colour code tints the status text and the stroke of its
                    // background, which must be a GradientDrawable for the cast. Color.parseColor
                    // accepts forms such as "#FF0000" and throws on anything it cannot read.
                    holder.itemView.txtStatus.setTextColor(Color.parseColor(ordersList.get(position).order_status_color_code))
                    val bgShape = holder.itemView.txtStatus.getBackground() as GradientDrawable
                    bgShape.setStroke(
                        activity?.resources?.getDimension(R.dimen.divider_line_height)?.toInt() as Int,
                        Color.parseColor(ordersList.get(position).order_status_color_code)
                    )

                }

                if (!orderedItem.quantity.isNullOrEmpty()) {
                    // The quantity text is rounded to a whole number: "2.0" shows 2 and "2.5"
                    // shows 3. An empty or null quantity hides the quantity row.
                    holder.itemView.txtQty.text = orderedItem.quantity.toDouble().roundToInt().toString()
                    holder.itemView.linQty.visibility = View.VISIBLE
                } else {
                    holder.itemView.linQty.visibility = View.GONE
                }

                holder.itemView.txtStatus.text = Global.getDynamicStringFromApi(activity as HomeActivity,ordersList.get(position).order_status_label)

                // The thumbnail adapter receives the order id, payment type and cancelable flag so
                // that a thumbnail tap can pass them on.
                val orderItemDetailsAdapter =
                    OrderItemAdapter(
                        (activity as HomeActivity),
                        ordersList.get(position).ordered_items,
                        ordersList.get(position).order_id,
                        ordersList.get(position).payment_type,
                        ordersList.get(position).is_cancelable
                    )
                val horizontalLayoutManager2 =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                holder.itemView.rcyImages.layoutManager = horizontalLayoutManager2
                holder.itemView.rcyImages.adapter = orderItemDetailsAdapter
                orderItemDetailsAdapter.notifyDataSetChanged()

                val screenWidth = displayMetrics.widthPixels
                val productWidth = screenWidth
                val productheight = (productWidth / 1.75).toInt()
                val screenHeight = productheight / 2
                val searchParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    productheight
                )
                searchParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            } catch (e: Exception) {
            }
        }

        override fun getItemCount(): Int {
            return ordersList.size
        }

        /**
         * Returning the position makes each row its own view type, so RecyclerView reuses a holder
         * only for the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Horizontal strip of one order's item thumbnails; every thumbnail opens that order's details.
     */
    inner class OrderItemAdapter(
        private val mContext: Context,
        private val orderItem: List<OrderModel.OrderHistory.Order.OrderedItem>,
        private val strOrderId: String,
        private val strPaymentType: String,
        private val strIsCancelable : String
    ) : RecyclerView.Adapter<OrderItemAdapter.MyViewHolder1>() {
        private var screenWidth = 0
        private var productWidth = 0
        private var productHeight1 = 0
        private var screenHeight = 0

        init {
            screenWidth = mContext.resources.displayMetrics.widthPixels
            productWidth = (screenWidth / 4 - resources.getDimension(R.dimen.HeaderTextSize)).toInt()
            productHeight1 = (productWidth / 0.687).toInt()
            screenHeight = productHeight1 / 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder1 {
            // inflating recycler item view
            val itemView2 =
                LayoutInflater.from(parent.context).inflate(R.layout.order_image_item, parent, false)
            return MyViewHolder1(itemView2)
        }

        override fun getItemCount(): Int {
            return orderItem.size
        }

        /**
         * The spinner starts on bind and is hidden when Glide reports either success or failure;
         * both callbacks return false, so Glide still sets the drawable.
         */
        override fun onBindViewHolder(holder: MyViewHolder1, position: Int) {
            val displayMetrics = mContext.resources.displayMetrics
            holder.itemView.spinProgress.start()

            Glide.with(mContext)
                .load(if (!orderItem[position].image_url.isNullOrEmpty()) {
                    orderItem[position].image_url
                } else {
                    Global.strNoImage
                })
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.spinProgress.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.spinProgress.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.itemView.imgOrderItem)

            // The sizes are recomputed on every bind with the same formula as init and applied to
            // the thumbnail as LinearLayout params.
            screenWidth = displayMetrics.widthPixels
            productWidth = (screenWidth / 4 - resources.getDimension(R.dimen.HeaderTextSize)).toInt()
            productHeight1 = (productWidth / 0.687).toInt()
            screenHeight = productHeight1 / 2
            val params = LinearLayout.LayoutParams(productWidth, productHeight1)
            holder.itemView.relOrderItem.setLayoutParams(params)

            // Opens OrderDetailActivity with the order id, payment type, cancelable flag and
            // status "pending". Request code 1 routes the result back to this fragment.
            holder.itemView.relOrderItem.setOnClickListener {
                val orderDetail = Intent(mContext, OrderDetailActivity::class.java)
                orderDetail.putExtra("order_id", strOrderId)
                orderDetail.putExtra("payment_type", strPaymentType)
                orderDetail.putExtra("is_cancelable", strIsCancelable)
                orderDetail.putExtra("status", "pending")
                startActivityForResult(orderDetail, 1)
            }
        }

        inner class MyViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    companion object {
        /**
         * Stores the two strings under ARG_PARAM1 and ARG_PARAM2, the keys onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OrderListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
