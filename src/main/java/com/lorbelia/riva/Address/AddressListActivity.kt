/*
 * Lists the signed-in customer's saved shipping addresses and lets them edit, delete, set a
 * default, pick one for checkout, or start adding one through a location flow. onResume and
 * swipe-refresh call getAddressList, which fetches with RxJava and passes the reply to
 * handleAddress or handleError on the main thread; handleAddress builds a new AddressListAdapter
 * each time. The adapter's set-default and delete clicks write address_id, strUrl and listPosition
 * into activity fields before running asyncDefault. On a 200 reply, asyncDefault reloads the list
 * with isFromRefresh and isFromList set. The add buttons go through checkLocationPermission before
 * MapLocationActivity opens.
 */
package com.lorbelia.riva.Address

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorbelia.riva.HOME.Model.EmptyPages
import com.lorbelia.riva.MapLocationActivity
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.ProductListing.MyCustomLayoutManager
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject

class AddressListActivity : BaseActivity() {
    private var mToolbar: Toolbar? = null
    /**
     * Holds the list-request subscriptions started by getAddressList; created in init.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Mode flag taken from the "from" extra. Only the value "checkout", compared
     * case-insensitively, changes behaviour: the list becomes a picker whose Ship button and back
     * navigation return a result to the caller.
     */
    var strFrom: String = "Add"
    val edit: Boolean? = false
    /**
     * Translucent dialog created by showProgress for a set-default or delete round trip. On
     * success it stays open through the following getAddressList call and is closed by
     * dismissProgress in handleAddress or handleError; on failure onPostExecute closes it.
     */
    private var loading: Dialog? = null
    /**
     * Id of the address the next asyncDefault run acts on. The adapter's click handlers write it
     * just before execute(), and doInBackground reads it into the request body.
     */
    var address_id: String = ""
    /**
     * Set to true when the user picks Yes on the GPS-disabled dialog and is sent to the system
     * location settings.
     */
    private var is_from_system: Boolean = false
    /**
     * Endpoint for the next asyncDefault run, either the default-shipping URL or the delete URL.
     * Like address_id it must be assigned before the task starts, because doInBackground copies it
     * when it begins.
     */
    var strUrl: String = ""
    /**
     * Customer id read from shared preferences. It goes into the list URL path and into the POST
     * body as customer_id; the empty default is passed through unchanged.
     */
    var strUserId: String = ""
    private var cd: ConnectionDetector? = null
    /**
     * Supplies DOMAIN for every URL built here and formats each address's text in the adapter.
     */
    var globalClass: Global? = null
    var layoutManager: GridLayoutManager? = null
    var myApp: AppController? = null
    private var loadingView: LoadingView? = null
    /**
     * Row to scroll back to after a reload triggered by asyncDefault. Set-default stores i + 1 and
     * delete stores i, and handleAddress subtracts one when the value is nonzero. Setting row 2 as
     * default stores 3 and scrolls to row 2; deleting row 2 stores 2 and scrolls to row 1.
     */
    private var listPosition: Int = 0
    /**
     * When true, getAddressList does not attach the full-screen LoadingView, because another
     * indicator (the swipe spinner or the progress dialog) is already showing. handleAddress
     * resets it.
     */
    private var isFromRefresh: Boolean = false
    /**
     * Set only after a successful asyncDefault so that the next handleAddress restores
     * listPosition; it is cleared after every handleAddress.
     */
    private var isFromList: Boolean = false
    /**
     * Order matters here. init must run before onResume, which dereferences cd, and before any add
     * click can reach checkLocationPermission, which dereferences gps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.address_list)
        myApp = applicationContext as AppController
        emptyPages()
        initToolbar()
        init()
        setOnClickListener()
        setTypeface()
    }

    /**
     * Fills the empty-state panel from a newly built EmptyPages. The icon, title and subtitle are
     * each shown only when the value returned is non-empty and are hidden otherwise, so a missing
     * field leaves no blank gap in the panel.
     */
    private fun emptyPages() {
        val contentPage = EmptyPages()
        if(contentPage.getIcon()  != null && ! contentPage.getIcon().isNullOrEmpty()){
            Global.loadImagesUsingCoil(this,contentPage.getIcon(),findViewById(com.lorbelia.riva.R.id.imgEmptyAddress))
            findViewById<ImageView>(R.id.imgEmptyAddress).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.imgEmptyAddress).visibility = View.GONE
        }
        if(contentPage.getTitle()  != null && ! contentPage.getTitle().isNullOrEmpty()){
            findViewById<TextView>(R.id.txtEmpty).text = contentPage.getTitle()
            findViewById<TextView>(R.id.txtEmpty).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.txtEmpty).visibility = View.GONE
        }
        if(contentPage.getSubtitle()  != null && ! contentPage.getSubtitle().isNullOrEmpty()){
            findViewById<TextView>(R.id.txtAddressNote).text = contentPage.getSubtitle()
            findViewById<TextView>(R.id.txtAddressNote).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.txtAddressNote).visibility = View.GONE
        }
    }

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)

        val actionbar = getSupportActionBar()
        // The action bar comes from the toolbar set on the line above, so the !! depends on the
        // layout containing toolbar_actionbar.
        actionbar!!.setDisplayHomeAsUpEnabled(true)
        actionbar.setDisplayShowTitleEnabled(false)

        var upArrow: Drawable?

        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)

        }
        upArrow!!.setColorFilter(
            resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        actionbar.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The header text is set here instead of through the action bar, because the built-in
        // title is turned off above.
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.my_address_header)

    }

    private fun init() {
        // Creates the helpers that other methods dereference with !!, so it must run before any
        // click, refresh or resume handler fires.
        gps = GPSTracker(this)
        appController = applicationContext as AppController
        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(this)
        globalClass = Global(this)
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")

        // The "Add" default is overwritten only when the caller passed a from extra. If that extra
        // is present but null, toString() turns it into the string "null", which does not match
        // "checkout".
        if (getIntent().hasExtra("from")) {
            strFrom = getIntent().getStringExtra("from").toString()
        }

        val swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        // Marks the load as a refresh so no LoadingView is attached, and keeps the spinner visible
        // for one second. It then hides the spinner and reloads only when a connection is
        // available; otherwise it shows the no-internet snackbar.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(true)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).postDelayed({
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
                if (cd!!.isConnectingToInternet) {
                    getAddressList()
                } else {
                    Global.showSnackbar(
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                        resources.getString(R.string.noInternet)
                    )
                }
            }, 1000)
        }
    }

    /**
     * Applies the app-wide bold, normal and button fonts held by AppController to the header, the
     * empty-state texts and both add-address controls.
     */
    private fun setTypeface() {
        findViewById<TextView>(R.id.txtHead).setTypeface(AppController.getInstance().boldFont)
        findViewById<TextView>(R.id.txtEmpty).setTypeface(AppController.getInstance().boldFont)
        findViewById<TextView>(R.id.txtAddressNote).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtAddAddress).setTypeface(AppController.getInstance().buttonFont)
        findViewById<Button>(R.id.btnAddNewAddress).setTypeface(AppController.getInstance().boldFont)
    }

    private fun setOnClickListener() {
        // The button and the empty-state text both start the same add-address flow through the
        // location permission check; the Boolean that check returns is not used here.
        findViewById<Button>(R.id.btnAddNewAddress).setOnClickListener {
            checkLocationPermission()
        }
        findViewById<TextView>(R.id.txtAddAddress).setOnClickListener {
            checkLocationPermission()
        }

    }


    //-------------------get address list api func---------------------------

    private fun getAddressList() {
        // The first load and every onResume load show a full-screen LoadingView. Swipe refreshes
        // and reloads after asyncDefault skip it, because their own indicator is already visible.
        if (!isFromRefresh) {
            loadingView = LoadingView.Builder(this, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(
                    0, 0,
                    0, 0
                )
                .attachTo(this)
            loadingView!!.show()
        }
        // The URL is DOMAIN, the list path, the user id and the store code, followed by the token
        // string. The request runs on the io scheduler, the result arrives on the main thread, and
        // the subscription is kept in mCompositeDisposable.
        val ri = RequestInterface.create()
        mCompositeDisposable?.add(
            ri.getAddressList(globalClass!!.DOMAIN + "customer/shippingaddresslist/" + strUserId + "/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ addressList ->
                    handleAddress(addressList)
                }, { e ->
                    handleError(e)
                })
        )
    }


    /**
     * Success needs both a non-null data block and status 200. Any other reply shows the empty
     * panel, hides the add button and the list, and puts the server's message in a snackbar.
     */
    private fun handleAddress(addressmodel: AddressData?) {
        loadingView!!.hide()
        if (addressmodel!!.getData() != null && addressmodel.getStatus() == 200) {
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
            findViewById<Button>(R.id.btnAddNewAddress).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcyAddressList).visibility = View.VISIBLE
            // A new layout manager and adapter are built on every load. The adapter therefore
            // holds the newest list, along with the first shipping method in the response, which
            // the Ship button later hands back to checkout.
            val layoutManager =
                MyCustomLayoutManager(this)
            val adapter = AddressListAdapter(
                this,
                addressmodel.getData()!!.getShipping_address()!!.getShipping_address(), addressmodel.getData()!!.getShipping_method()!![0] as StockResponseModel.ShippingMethod
            )
            findViewById<RecyclerView>(R.id.rcyAddressList).setLayoutManager(layoutManager)
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rcyAddressList).setAdapter(adapter)

            // After a set-default or delete reload, this scrolls back near the row the user acted
            // on; see listPosition for how the decrement maps the stored value to a row.
            if (isFromList) {
                if (listPosition != 0) {
                    listPosition = listPosition - 1
                }
                layoutManager.scrollToPositionWithOffset(
                    listPosition,
                    addressmodel.getData()!!.getShipping_address()!!.getShipping_address()
                        .size
                )
            }
            // Closes the progress dialog left open by asyncDefault; when no dialog was shown, this
            // call does nothing.
            dismissProgress()
        } else {
            dismissProgress()
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnAddNewAddress).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcyAddressList).visibility = View.GONE
            Snackbar.make(
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                addressmodel.getMessage(),
                Snackbar.LENGTH_LONG
            ).setAction("Action", null).show()
        }
        // Both flags last for one load only. Clearing them here means the next onResume load shows
        // the LoadingView again and does not scroll.
        isFromList = false
        isFromRefresh = false
    }

    /**
     * Runs on a network or parsing failure. It closes both indicators and falls back to the empty
     * state with the add button hidden.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        loadingView!!.hide()
        findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnAddNewAddress).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rcyAddressList).visibility = View.GONE

        // A generic error snackbar is shown unless the message is null or contains "Expected"; in
        // those cases only the empty state is visible.
        if (error.localizedMessage != null && !error.localizedMessage.contains("Expected")) {
            Global.showErrorSnackbar(findViewById(R.id.swipe_refresh_layout))
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so a multi-line JSON
     * body becomes one string. Any read error is swallowed, and whatever was read up to that point
     * is returned, which may be empty.
     */
    private fun convertToString(inStream: InputStream): String {
        var line = ""
        try {

            val reader = BufferedReader(
                InputStreamReader(inStream)
            )
            while (true) {
                val input = reader.readLine() ?: break
                line += input
            }
        } catch (t: Exception) {
        }
        return line
    }

    /**
     * Renders one card per address and owns each row's actions. As an inner class it writes the
     * activity's fields and calls its methods directly, and it removes deleted rows from the list
     * it was given.
     */
    internal inner class AddressListAdapter(
        private val mContext: Context,
        private val addressist: ArrayList<AddressData.Data.ShippingAddressList.ShippingAddres>,
        private val shippingModel: StockResponseModel.ShippingMethod
    ) : RecyclerView.Adapter<AddressListAdapter.ViewHolder>() {

        internal val layoutInflater: LayoutInflater

        init {
            layoutInflater = LayoutInflater.from(mContext)
        }

        /**
         * Inflates address_item without attaching it to the parent, because RecyclerView attaches
         * the row itself.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val shapingView = layoutInflater.inflate(R.layout.address_item, viewGroup, false)
            val holder = ViewHolder(shapingView)
            return holder
        }

        /**
         * Most visibility toggles below set the view in both branches of their check, because
         * recycled holders still carry the state from the row they showed before.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            val addres = addressist[i]
            viewHolder.tvAddress.text = globalClass!!.getOrderShippingAddress(addres)
            viewHolder.tvAddressTitle.text = addres.getFirstname() + " " + addres.getLastname()
            viewHolder.tvAddressTitle.setTypeface(AppController.getInstance().boldFont)
            viewHolder.tvAddress.setTypeface(AppController.getInstance().normalFont)
            viewHolder.tvPhone.setTypeface(AppController.getInstance().normalFont)
            viewHolder.tvPhoneNote.setTypeface(AppController.getInstance().normalFont)
            viewHolder.tvPincode.setTypeface(AppController.getInstance().normalFont)
            viewHolder.tvEdit.setTypeface(AppController.getInstance().boldFont)
            viewHolder.txtDelete.setTypeface(AppController.getInstance().boldFont)
            viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault)
                .setTypeface(AppController.getInstance().boldFont)
            viewHolder.itemView.findViewById<TextView>(R.id.txtLandlineNote)
                .setTypeface(AppController.getInstance().normalFont)
            viewHolder.itemView.findViewById<TextView>(R.id.txtLandline)
                .setTypeface(AppController.getInstance().normalFont)
            viewHolder.itemView.findViewById<TextView>(R.id.txtPostalCodeNote)
                .setTypeface(AppController.getInstance().normalFont)
            viewHolder.itemView.findViewById<TextView>(R.id.txtShip)
                .setTypeface(AppController.getInstance().boldFont)
            // The mobile row appears only when there is a number. In left-to-right languages the
            // country code comes first with a leading +; in Arabic it follows the number with a
            // trailing +. For code 971 and number 501234567 this gives "+971 501234567" or
            // "501234567 971+". Without a code, only the number is shown.
            if (!addres.getMobile_number().isNullOrEmpty()) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relPhone).visibility =
                    View.VISIBLE
                if (!addres.getPhone_code().isNullOrEmpty()) {

                    if (AppController.getInstance().isLangArebic()) {
                        viewHolder.tvPhone.text = addres.getMobile_number() + " " + addres.getPhone_code() + "+"
                    } else {
                        viewHolder.tvPhone.text = "+" + addres.getPhone_code() + " " + addres.getMobile_number()
                    }

                } else {
                    viewHolder.tvPhone.text = addres.getMobile_number()
                }
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relPhone).visibility =
                    View.GONE
            }
            if (!addres.getPostcode().isNullOrEmpty()) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relPostalCode).visibility =
                    View.VISIBLE
                viewHolder.tvPincode.text = addres.getPostcode()
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relPostalCode).visibility =
                    View.GONE
            }

            // The landline row follows the same rules as the mobile number and uses the same phone
            // code.
            if (!addres.getTelephone().isNullOrEmpty()) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relLandline).visibility =
                    View.VISIBLE
                if (!addres.getPhone_code().isNullOrEmpty()) {
                    if (AppController.getInstance().isLangArebic()) {
                        viewHolder.itemView.findViewById<TextView>(R.id.txtLandline).text = addres.getTelephone() + " " + addres.getPhone_code() + "+"
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.txtLandline).text = "+" + addres.getPhone_code() + " " + addres.getTelephone()
                    }
                } else {

                    viewHolder.itemView.findViewById<TextView>(R.id.txtLandline).text = addres.getTelephone()
                }
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.relLandline).visibility =
                    View.GONE
            }

            // The location-type icon is always hidden but keeps its space, because INVISIBLE is
            // used rather than GONE.
            viewHolder.itemView.findViewById<ImageView>(R.id.imgLocationType).visibility =
                View.INVISIBLE

            // In checkout mode the card shows Ship and hides delete, the divider and set-default.
            // The tick marks the row whose customer address id equals the selected_address_id
            // extra from the caller.
            if (strFrom.equals("checkout", ignoreCase = true)) {
                viewHolder.itemView.findViewById<TextView>(R.id.txtShip).visibility = View.VISIBLE
                viewHolder.txtDelete.visibility = View.GONE
                viewHolder.itemView.findViewById<LinearLayout>(R.id.lnrDiv).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault).visibility =
                    View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault).visibility =
                    View.GONE
                if (addres.getCustomer_address_id()
                        .equals(intent.getStringExtra("selected_address_id"))
                ) {
                    viewHolder.imgDefault.visibility = View.VISIBLE
                } else {
                    viewHolder.imgDefault.visibility = View.GONE

                }

            } else {
                // Outside checkout, the default address shows the default icon and offers neither
                // delete nor set-default; rows with 0 get both actions. Any other value leaves the
                // holder's earlier visibilities as they were.
                if (addres.is_default_shipping() == 1) {
                    viewHolder.imgDefault.setImageDrawable(resources.getDrawable(R.drawable.ic_address_default))
                    viewHolder.imgDefault.visibility = View.VISIBLE
                    viewHolder.txtDelete.visibility = View.GONE
                    viewHolder.lnrDiv.visibility =
                        View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault).visibility =
                        View.GONE
                } else if (addres.is_default_shipping() == 0) {
                    viewHolder.imgDefault.visibility = View.GONE
                    viewHolder.txtDelete.visibility = View.VISIBLE
                    viewHolder.lnrDiv.visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault).visibility =
                        View.VISIBLE

                }
                if (addressist.size == 0) {
                    viewHolder.txtDelete.visibility = View.GONE
                    viewHolder.lnrDiv.visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault).visibility =
                        View.GONE
                }
            }

            // Edit sends the whole address object as the model extra with from=edit. The list
            // reloads in onResume when the user comes back.
            viewHolder.tvEdit.setOnClickListener {
                val intent =
                    Intent(mContext, AddAddressActivity::class.java).putExtra("model", addres)
                intent.putExtra("from", "edit")
                startActivity(intent)
            }
            // Ignored for the current default. Otherwise it stores the id, i + 1 as listPosition
            // and the default-shipping URL, then starts asyncDefault, which reads those three
            // fields.
            viewHolder.itemView.findViewById<TextView>(R.id.txtSetDefault)
                .setOnClickListener {
                    if (addres.is_default_shipping() != 1) {
                        address_id = addres.getCustomer_address_id()!!
                        listPosition = i + 1
                        strUrl =
                            globalClass!!.DOMAIN + "customer/defaultshippingaddress" + Global.MAGENTO_TOKEN
                        asyncDefault().execute()
                    }

                }
            // Returns the address and the shipping method the adapter was built with, using
            // RESULT_OK, and closes the screen. Outside checkout the click does nothing.
            viewHolder.itemView.findViewById<TextView>(R.id.txtShip).setOnClickListener {
                if (strFrom.equals("checkout", ignoreCase = true)) {
                    val intent = Intent()
                    intent.putExtra("model", addres)
                    intent.putExtra("shipping", shippingModel)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            // Delete asks for confirmation in a custom dialog that cannot be cancelled by tapping
            // outside it; only the two buttons close it.
            viewHolder.txtDelete.setOnClickListener {
                val mDialogView =
                    LayoutInflater.from(mContext).inflate(R.layout.custom_alert, null)
                val mBuilder = AlertDialog.Builder(mContext)
                    .setView(mDialogView)
                val dialog = mBuilder.show()
                dialog.setCancelable(false)


                dialog.findViewById<TextView>(R.id.txtAlert)!!.text = resources.getString(R.string.are_you_sure)
                dialog.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.delete_address)
                // In this dialog the layout's btnViewCart serves as No and btnContinue serves as
                // Yes.
                dialog.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.no)
                dialog.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.yes)
                dialog.findViewById<TextView>(R.id.txtAlertMsg)!!
                    .setTypeface(AppController.getInstance().normalFont)
                dialog.findViewById<TextView>(R.id.txtAlert)!!.setTypeface(AppController.getInstance().boldFont)
                dialog.findViewById<Button>(R.id.btnViewCart)!!.setTypeface(AppController.getInstance().boldFont)
                dialog.findViewById<Button>(R.id.btnContinue)!!.setTypeface(AppController.getInstance().boldFont)

                // Yes removes the row from the local list and animates it out before the server
                // call; i is the position captured when the row was bound. It then stores i as
                // listPosition along with the id and the delete URL, and asyncDefault posts the
                // request and reloads the list if the reply is 200.
                dialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
                    try {
                        addressist.removeAt(i)
                        notifyItemRemoved(i)
                        listPosition = i
                        address_id = addres.getCustomer_address_id()!!
                        strUrl =
                            globalClass!!.DOMAIN + "customer/shippingaddressdelete" + Global.MAGENTO_TOKEN
                        asyncDefault().execute()
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    dialog.dismiss()
                }
                dialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {

                    dialog.dismiss()

                }

            }

        }

        override fun getItemCount(): Int {
            return addressist.size
        }

        /**
         * Caches the views set on every row. Views used less often are looked up through itemView
         * in onBindViewHolder.
         */
        internal inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvAddressTitle: TextView
            val tvAddress: TextView
            val tvPhone: TextView
            val tvPincode: TextView
            val tvPhoneNote: TextView
            val txtDelete: TextView
            val imgDefault: ImageView
            val tvEdit: TextView
            val lnrEdit: LinearLayout
            val lnrDiv: LinearLayout
            internal var v1: View? = null

            init {
                imgDefault = view.findViewById<View>(R.id.imgDefault) as ImageView
                this.tvAddressTitle = view.findViewById<View>(R.id.txtAddressTitle) as TextView
                this.tvEdit = view.findViewById<View>(R.id.txtEdit) as TextView
                this.tvAddress = view.findViewById<View>(R.id.txtAddress) as TextView
                this.tvPhone = view.findViewById<View>(R.id.txtPhone) as TextView
                this.txtDelete = view.findViewById<View>(R.id.txtDelete) as TextView
                this.tvPhoneNote = view.findViewById<View>(R.id.txtPhoneNote) as TextView
                this.tvPincode = view.findViewById<View>(R.id.txtPinCode) as TextView
                this.lnrEdit = view.findViewById<View>(R.id.lnrEdit) as LinearLayout
                this.lnrDiv = view.findViewById<View>(R.id.lnrDiv) as LinearLayout

            }


        }
    }

    // Posts the selected address id to strUrl (set-default or delete) and reloads the list on success
    inner class asyncDefault : AsyncTask<Void, Void, JSONObject?>() {

        /**
         * Shows the blocking progress dialog before the request starts. It is closed later, either
         * by onPostExecute on failure or by the list reload on success.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        override fun doInBackground(vararg params: Void?): JSONObject? {
            var result = ""
            var jsonResponse: JSONObject? = null
            val jobj = JSONObject()
            val url = strUrl
            try {
                jobj.put("customer_id", strUserId)
                jobj.put("address_id", address_id)
                jobj.put("lang", AppController.getInstance().getStoreCode())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Any exception from the request leaves result empty, so control falls through to the
            // status-500 object built below.
            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(url)
                val se = StringEntity(jobj.toString())
                httpPost.setEntity(se)
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")
                val response = httpClient.execute(httpPost)
                val content = response.getEntity().getContent()
                if (content != null) {
                    result = convertToString(content)
                } else {
                    result = ""
                }

            } catch (e: Exception) {
                result = ""
            }

            try {
                if (result != "" && result != "null") {
                    if (result.length > 0) {
                        jsonResponse = JSONObject(result)
                    }
                } else {
                    jsonResponse = JSONObject()
                    try {
                        jsonResponse!!.put("status", "500")
                        jsonResponse.put(
                            "message",
                            resources.getString(R.string.something_went_wrong)
                        )

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                jsonResponse = JSONObject()
                try {
                    jsonResponse!!.put("status", "500")
                    jsonResponse.put(
                        "message",
                        resources.getString(R.string.something_went_wrong)
                    )
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonResponse
        }

        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)

            try {
                if (result!!.has("status") && result.getInt("status") == 200) {
                    isFromRefresh = true
                    isFromList = true

                    Snackbar.make(
                        findViewById<RecyclerView>(R.id.rcyAddressList),
                        result.getString("message"),
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("Action", null).show()
                    getAddressList()

                } else {
                    dismissProgress()
                    Global.showSnackbar(
                        findViewById<RecyclerView>(R.id.rcyAddressList),
                        result!!.getString("message")
                    )
                }
            } catch (e: JSONException) {
                dismissProgress()
                e.printStackTrace()
            } catch (e: Exception) {
                dismissProgress()
                e.printStackTrace()

            }

        }

    }

    /**
     * Each call creates a new dialog and replaces the reference, so dismissProgress closes only
     * the most recent one.
     */
    private fun showProgress() {
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.getWindow()!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Does nothing when showProgress has never run.
     */
    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    /**
     * Reloads the list each time the screen comes to the foreground, including the first start and
     * returns from the edit, add and map screens.
     */
    protected override fun onResume() {
        super.onResume()

        if (cd!!.isConnectingToInternet) {
            getAddressList()
        } else {
            Global.showSnackbar(
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                resources.getString(R.string.noInternet)
            )
        }
    }

    /**
     * In checkout mode, back returns RESULT_CANCELED with an empty model extra so the caller knows
     * no address was chosen; otherwise back behaves normally.
     */
    override fun onBackPressed() {
        if (strFrom.equals("checkout", ignoreCase = true)) {
            val intent = Intent()
            intent.putExtra("model", "")
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        } else
            super.onBackPressed()
    }

    /**
     * The toolbar's up arrow mirrors onBackPressed: a cancelled result in checkout mode, a plain
     * finish otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (strFrom.equals("checkout", ignoreCase = true)) {
                    val intent = Intent()
                    intent.putExtra("model", "")
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()

                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Request code 4000 marks the return from the system location settings screen, and a new
     * GPSTracker is created for it. Results for MAP_REQUEST_CODE go only to the superclass call
     * above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            4000 -> {
                gps = GPSTracker(this)
            }
        }
    }

    /**
     * Returns true only when coarse or fine location is already granted, after it has opened
     * either the GPS prompt or MapLocationActivity. Otherwise, on API 23 and above with fine
     * location missing, it shows a disclosure dialog whose OK requests both permissions under
     * MAP_REQUEST_CODE, and it returns false.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    val activity = this
                    try {
                        val vie = LayoutInflater.from(activity)
                            .inflate(R.layout.layout_disclosure, null)
                        val dialog = AlertDialog.Builder(activity).setView(vie).show()
                        dialog.setCancelable(false)


                        dialog.findViewById<TextView>(R.id.txtAlertDis)!!
                            .setTypeface(AppController.getInstance().boldFont)
                        dialog.findViewById<TextView>(R.id.txtAlertMsgDis)!!
                            .setTypeface(AppController.getInstance().normalFont)
                        dialog.findViewById<Button>(R.id.btnOk)!!
                            .setTypeface(AppController.getInstance().boldFont)
                        dialog.findViewById<Button>(R.id.btnCancel)!!
                            .setTypeface(AppController.getInstance().boldFont)
                        dialog.findViewById<Button>(R.id.btnOk)!!.setOnClickListener {


                            // Both branches request the same two permissions. The answer arrives
                            // in onRequestPermissionsResult under MAP_REQUEST_CODE.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            ) {
                                ActivityCompat.requestPermissions(
                                    activity,
                                    arrayOf(
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                    ),
                                    MAP_REQUEST_CODE
                                )
                            } else {
                                ActivityCompat.requestPermissions(
                                    activity,
                                    arrayOf(
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                    ),
                                    MAP_REQUEST_CODE
                                )
                            }
                            dialog.dismiss()
                        }
                        dialog.findViewById<Button>(R.id.btnCancel)!!.setOnClickListener {


                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        } else {
            // With permission held, a disabled GPS prompts the user. Yes opens the system location
            // settings under request code 4000, and No opens the map screen with
            // isFromPermissionDenied=yes. When GPS is usable, the map screen opens directly.
            if (!gps!!.canGetLocation()) {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setMessage("Your GPS seems to be disabled, please enable it.")
                    .setCancelable(false)
                    .setPositiveButton(
                        "Yes"
                    ) { dialog, id ->
                        is_from_system = true
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            ),
                            4000
                        )
                    }
                    .setNegativeButton(
                        "No"
                    ) { dialog, id ->
                        dialog.dismiss()
                        val intent = Intent(
                            this,
                            MapLocationActivity::class.java
                        ).putExtra("isFromPermissionDenied", "yes")
                        startActivityForResult(intent, MAP_REQUEST_CODE)
                    }
                val alert = builder.create()
                alert.show()
                // The message view is looked up after show(), when the dialog has created its
                // content, and then gets the app's normal font.
                val messageText = alert.findViewById<View>(android.R.id.message) as TextView
                messageText.setTypeface(appController!!.normalFont)
            } else {
                startActivityForResult(
                    Intent(
                        this,
                        MapLocationActivity::class.java
                    ), MAP_REQUEST_CODE
                )
            }

            return true
        }
        return false
    }

    /**
     * grantResults[0] belongs to ACCESS_COARSE_LOCATION, the first permission requested. If it was
     * granted, the same GPS check as in checkLocationPermission follows. A denial, or an empty
     * result from a cancelled request, opens the map screen with isFromPermissionDenied=yes
     * instead.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MAP_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        if (!gps!!.canGetLocation()) {
                            val builder = android.app.AlertDialog.Builder(this)
                            builder.setMessage("Your GPS seems to be disabled, please enable it.")
                                .setCancelable(false)
                                .setPositiveButton(
                                    "Yes"
                                ) { dialog, id ->
                                    is_from_system = true

                                    startActivityForResult(
                                        Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                        ),
                                        4000
                                    )
                                }
                                .setNegativeButton(
                                    "No"
                                ) { dialog, id ->
                                    dialog.dismiss()
                                    val intent = Intent(
                                        this,
                                        MapLocationActivity::class.java
                                    ).putExtra("isFromPermissionDenied", "yes")
                                    startActivityForResult(intent, MAP_REQUEST_CODE)
                                }
                            val alert = builder.create()
                            alert.show()
                            val messageText = alert.findViewById<View>(android.R.id.message) as TextView
                            messageText.setTypeface(appController!!.normalFont)

                        } else {
                            startActivityForResult(
                                Intent(
                                    this,
                                    MapLocationActivity::class.java
                                ), MAP_REQUEST_CODE
                            )
                        }

                    }
                }else{

                    startActivityForResult(
                        Intent(
                            this,
                            MapLocationActivity::class.java
                        ).putExtra("isFromPermissionDenied","yes"), MAP_REQUEST_CODE
                    )

                }
            }
        }
    }
    /**
     * Created in init and recreated in onActivityResult; the permission flow dereferences it with
     * !!, so init must have run first.
     */
    private var gps: GPSTracker? = null
    /**
     * The same application object as myApp, assigned in init and used for the font of the GPS
     * dialog's message.
     */
    private var appController: AppController? = null
    /**
     * Request code shared by the location permission request and every MapLocationActivity launch.
     */
    internal val MAP_REQUEST_CODE = 201
}
