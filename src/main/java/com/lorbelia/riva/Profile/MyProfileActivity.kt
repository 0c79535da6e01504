/*
 * Shows the signed-in user's name, email and initials together with their list of shipping
 * addresses, and handles adding, editing, deleting and defaulting addresses as well as logging
 * out. onCreate sets up the toolbar, reads the user id and login flag from
 * SharedPreferencesManager, and fetches the address list when a connection is available.
 * handleAddress fills arrListShipping, and the inner AddressListAdapter holds that same list, so
 * changing the list and then notifying the adapter updates the rows. Row taps come back through
 * onEditOrDeleteClickListener with a type string that picks the edit, set-default or delete path.
 * Network calls are RxJava subscriptions gathered in mCompositeDisposable, which onDestroy
 * disposes.
 */
package com.lorbelia.riva.Profile

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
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
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.Address.AddAddressActivity
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MapLocationActivity
import com.lorbelia.riva.ProductListing.MyCustomLayoutManager
import com.lorbelia.riva.Profile.interfaces.OnEditOrDeleteClickListener
import com.lorbelia.riva.Profile.model.DeleteAddressModel
import com.lorbelia.riva.Profile.model.DeleteAddressResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.SwipeRevealLayout.SwipeRevealLayout
import com.lorbelia.riva.SwipeRevealLayout.ViewBinderHelper
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import com.instabug.library.Instabug
import com.useinsider.insider.Insider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class MyProfileActivity : BaseActivity() {
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null
    /**
     * Read from "user_id" in init with "" as the default, and placed as a path segment in the
     * address-list URL.
     */
    var strUserId = ""
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeButton: Typeface? = null
    var myApp: AppController?=null
    /**
     * Assigned only here; the adapter compares it against "checkout" when binding rows.
     */
    private  var strFrom: String = "myProfile"


    private var mCompositeDisposable: CompositeDisposable? = null
    private var alertDialogBuilder: android.app.AlertDialog.Builder? = null
    private var helper: Helper? = null
    /**
     * Read once in init; logoutUser does nothing at all while this is false.
     */
    private var boolLoginStatus: Boolean = false
    /**
     * One list instance is created in init and then shared: handleAddress clears and refills it,
     * the adapter wraps it, and handleDeleteAddress removes entries from it in place.
     */
    private  var arrListShipping : ArrayList<AddressData.Data.ShippingAddressList.ShippingAddres>? = null
    private  var adapter: AddressListAdapter? =null
    /**
     * Replaced by each request that shows an overlay, so every hide call acts on the overlay
     * created most recently.
     */
    private var loadingView: LoadingView? = null
/**
 * Set before launching another screen and cleared in onResume, so repeated taps start only one
 * screen until this activity is resumed again.
 */
private var isActivityOpened : Boolean=false

    private var gps: GPSTracker? = null
    private val listPosition: Int=0
    private var isFromList = false
    /**
     * When true, getAddressList does not create a new overlay and reuses the one already on
     * screen; handleAddress resets it to false.
     */
    private var isFromRefresh= false
    /**
     * The address id parsed to Int. deleteAddress and setAsDefault both write it, and
     * handleDeleteAddress matches list entries against it.
     */
    private var addressIdToDelete: Int=0
    private  var mToolbar: Toolbar? = null
    /**
     * Results for both request codes trigger a list reload in onActivityResult; request code 4000
     * is used separately for the location settings screen.
     */
    private var ADDRESS_REQUEST_CODE = 9000
    private var EDIT_REQUEST_CODE = 8000
    /**
     * Rebuilt and connected on every onStart; logoutUser signs out through it.
     */
    private var mGoogleApiClient: GoogleApiClient?=null
    /**
     * init must run before setTypeface because setTypeface reads fonts from myApp, which init
     * assigns. The address fetch that init may start finishes asynchronously, after this method
     * has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        initToolbar()
        init()
        setTypeface()
        setOnClickListener()
    }

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var homeDrawable: Drawable? = null
        // With isLangArebic set, the back arrow points right, which mirrors it for a right-to-left
        // layout.
        if (AppController.getInstance().isLangArebic)
            homeDrawable = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            homeDrawable = resources.getDrawable(R.drawable.ic_arrow_left)

        // SRC_ATOP tints only the drawable's opaque pixels black, so the arrow keeps its shape.
        homeDrawable?.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        homeDrawable?.setVisible(true, true)

        supportActionBar!!.setHomeAsUpIndicator(homeDrawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.text = resources.getString(R.string.profile_details)


    }

    private fun init() {
        myApp = applicationContext as AppController
        cd = ConnectionDetector(this)
        mCompositeDisposable = CompositeDisposable()
        helper = Helper(this)
        globalClass = Global(this)

        // Both values are read before the fetch below, because the list URL needs strUserId.
        strUserId = SharedPreferencesManager.getString(this@MyProfileActivity, "user_id", "")
        gps = GPSTracker(this@MyProfileActivity)

        boolLoginStatus = SharedPreferencesManager.getBoolean(this@MyProfileActivity, "is_user_login", false)
        arrListShipping = ArrayList()
        // When offline, no request is made; the user sees only the snackbar, and the list views
        // keep whatever visibility the layout gives them.
        if (cd != null && cd!!.isConnectingToInternet()) {
            getAddressList()
        } else {
            Global.showSnackbar(findViewById<LinearLayout>(R.id.linHead) as View, resources.getString(R.string.noInternet))
        }


    }

    private fun setTypeface() {
        // Medium and semibold both use the application's semiBold font.
        typeMedium = myApp?.semiBold
        typeNormal = myApp?.normalFont
        typeSemibold = myApp?.semiBold
        typeBold = myApp?.boldFont
        typeButton = myApp?.buttonFont
        val txtHead = findViewById<TextView>(R.id.txtHead)
        // The header takes boldFont from the AppController singleton instead of from myApp; both
        // come from AppController.
        txtHead.typeface = AppController.getInstance().boldFont

        val txtInitials = findViewById<TextView>(R.id.txtInitials)
        txtInitials.typeface = typeBold
        val txtHi = findViewById<TextView>(R.id.txtHi)
        txtHi.typeface = typeNormal
        val txtName = findViewById<TextView>(R.id.txtName)
        txtName.typeface = typeSemibold
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        txtEmail.typeface = typeNormal
        val txtEditProfile = findViewById<TextView>(R.id.txtEditProfile)
        txtEditProfile.typeface = typeSemibold
        val txtMyAddress = findViewById<TextView>(R.id.txtMyAddress)
        txtMyAddress.typeface = typeSemibold
        val txtAddNewAddress = findViewById<TextView>(R.id.txtAddNewAddress)
        txtAddNewAddress.typeface = typeSemibold
        val txtNoAddress = findViewById<TextView>(R.id.txtNoAddress)
        txtNoAddress.typeface = typeNormal
        val txtLogout = findViewById<TextView>(R.id.txtLogout)
        txtLogout.typeface = typeSemibold
    }


    /**
     * Requests the email scope so the client can be used for Google sign-out in logoutUser.
     */
    override fun onStart() {
        super.onStart()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        mGoogleApiClient!!.connect()
    }


    private fun setOnClickListener() {
        val txtEditProfile = findViewById<TextView>(R.id.txtEditProfile)
        // Launches EditProfileActivity without a request code; the updated name and email appear
        // because onResume reads them again from preferences.
        txtEditProfile.setOnClickListener {
            if(!isActivityOpened){
                isActivityOpened= true
            val intent = Intent(this@MyProfileActivity, EditProfileActivity::class.java)
            startActivity(intent)}
        }
        val relAddAddress = findViewById<RelativeLayout>(R.id.relAddAddress)
        relAddAddress.setOnClickListener {
            // When location cannot be obtained, a dialog offers the system location settings
            // (result code 4000) or opens the map anyway with isFromPermissionDenied set.
            // Otherwise the map opens directly. Every path to the map uses ADDRESS_REQUEST_CODE,
            // so returning from it reloads the list.
            if (!gps!!.canGetLocation()) {
                val alertDialogBuilder = android.app.AlertDialog.Builder(this@MyProfileActivity)
                alertDialogBuilder.setMessage("Your GPS seems to be disabled, please enable it.")
                        .setCancelable(false)
                        .setPositiveButton("Yes") { dialog, which -> startActivityForResult(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4000) }
                        .setNegativeButton("No") { dialog, which ->
                            dialog.dismiss()
                            if(!isActivityOpened){
                                isActivityOpened= true
                            val intent = Intent(this@MyProfileActivity, MapLocationActivity::class.java)
                            intent.putExtra("isFromPermissionDenied", "yes")
                            intent.putExtra("isFromCheckout", "yes")
                            startActivityForResult(intent, ADDRESS_REQUEST_CODE)}
                        }
                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()
                // The message view exists only after show(), so the font is applied here rather
                // than on the builder.
                val textView = alertDialog.findViewById<View>(android.R.id.message) as TextView
                textView.typeface = myApp!!.normalFont
            } else {
                if(!isActivityOpened){
                    isActivityOpened= true
                val intent = Intent(this@MyProfileActivity, MapLocationActivity::class.java)
                intent.putExtra("isFromCheckout", "yes")
                startActivityForResult(intent, ADDRESS_REQUEST_CODE)}
            }
        }
        val txtLogout = findViewById<TextView>(R.id.txtLogout)
        txtLogout.setOnClickListener(View.OnClickListener {

            logoutUser()
        })
    }

    /**
     * When logged in, this clears the local shoppingcart and wishlist tables, logs out of
     * Instabug, Insider, Facebook and Google, resets the stored profile keys and the login_detail
     * preferences, then restarts HomeActivity in a fresh task.
     */
    private fun logoutUser() {
        alertDialogBuilder = android.app.AlertDialog.Builder(this@MyProfileActivity)
        if (boolLoginStatus) {
            // open must come before the deletes and close after them, because the two deleteAll
            // calls run against the opened helper.
            if (helper != null)
                helper!!.open()
            if (helper != null)
                helper!!.deleteAll("shoppingcart")
            if (helper != null)
                helper!!.deleteAll("wishlist")
            if (helper != null)
                helper!!.close()
            Instabug.logoutUser()
            Insider.Instance.currentUser.logout()

            LoginManager.getInstance().logOut();
            // mGoogleApiClient is built in onStart, but it connects only where Google Play
            // services are present; signing out of an unconnected client throws. The sign-out
            // result is ignored.
            if (mGoogleApiClient?.isConnected == true)
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
                    override fun onResult(status: Status) {}
                })
            // Resets the login flag and profile fields so that other screens see a logged-out
            // user; social_register_type is set back to true.
            SharedPreferencesManager.writeBoolean(this@MyProfileActivity, "is_user_login", false)
            SharedPreferencesManager.writeString(this@MyProfileActivity, "user_id", "")
            SharedPreferencesManager.writeString(this@MyProfileActivity, "first_name", "")
            SharedPreferencesManager.writeString(this@MyProfileActivity, "last_name", "")
            SharedPreferencesManager.writeString(this@MyProfileActivity, "gender", "")
            SharedPreferencesManager.writeString(this@MyProfileActivity, "dob", "")
            SharedPreferencesManager.writeString(this@MyProfileActivity, "profile_img", "")
            SharedPreferencesManager.writeBoolean(this@MyProfileActivity, "social_register_type", true)
            SharedPreferencesManager.writeString(this@MyProfileActivity, "newsletter_subscribed", "")
            // The separate login_detail preferences file is wiped completely, not key by key.
            val pref = getSharedPreferences("login_detail", Context.MODE_PRIVATE)
            pref.edit()?.clear()?.apply()

            val intent = Intent(this@MyProfileActivity, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the whole back stack, so Back cannot
            // return to this profile screen after logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Makes the side menu get set up again when HomeActivity starts after logout.
            AppController.getInstance().left_menu_set = false
            startActivity(intent)
        }
    }

    /**
     * GETs the list from DOMAIN + "customer/shippingaddresslist/" + user id + "/" + store code +
     * MAGENTO_TOKEN; for example, user "42" and store "en" give
     * ".../customer/shippingaddresslist/42/en" with the token appended. Results arrive on the main
     * thread, so handleAddress and handleError can change views directly.
     */
    private fun getAddressList() {

        // During a refresh after set-default, the overlay from setAsDefault is still showing and
        // handleAddress will hide it.
        if(!isFromRefresh) {
            loadingView = LoadingView.Builder(this, false)
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.trans_bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this)
            loadingView!!.show()
        }
        val requestInterface = RequestInterface.create()

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(requestInterface.getAddressList(globalClass!!.DOMAIN+"customer/shippingaddresslist/" + strUserId + "/" + AppController.getInstance().getStoreCode()+Global.MAGENTO_TOKEN)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { addressList -> handleAddress(addressList) },
                            { error -> handleError(error) }
                    ))
        }
    }

    /**
     * A response counts as success only when data is non-null and status is 200; anything else
     * shows the empty state along with the server's message. Each success builds a new adapter
     * over the same arrListShipping.
     */
    private fun handleAddress(addressmodel: AddressData) {

        if(loadingView != null )
            loadingView!!.hide()
        val lnrMain = findViewById<LinearLayout>(R.id.lnrMain)
            lnrMain.visibility = View.VISIBLE
        if (addressmodel.data != null && addressmodel.status==200) {

            if (arrListShipping != null)
                arrListShipping!!.clear()
            if (arrListShipping != null)
                // A null shipping_address throws inside the subscribe callback, and RxJava then
                // passes the error to handleError.
                arrListShipping!!.addAll(addressmodel.data?.shipping_address!!.shipping_address)
            if(arrListShipping == null || arrListShipping!!.isEmpty()){
                val ivLocation = findViewById<ImageView>(R.id.ivLocation)
                ivLocation.visibility = View.VISIBLE
                val txtNoAddress = findViewById<TextView>(R.id.txtNoAddress)
                txtNoAddress.visibility = View.VISIBLE
                val txtMyAddress = findViewById<TextView>(R.id.txtMyAddress)
                txtMyAddress.text = resources.getString(R.string.my_address_count, "0")

            }else {
                val txtMyAddress = findViewById<TextView>(R.id.txtMyAddress)
                // The count comes from the response list, which has the same size as
                // arrListShipping after addAll; three addresses fill my_address_count with "3".
                txtMyAddress.text = resources.getString(R.string.my_address_count, addressmodel.data?.shipping_address!!.shipping_address.size.toString())
                val ivLocation = findViewById<ImageView>(R.id.ivLocation)
                ivLocation.visibility = View.GONE
                val txtNoAddress = findViewById<TextView>(R.id.txtNoAddress)
                txtNoAddress.visibility = View.GONE
            }
            val rcyAddressList = findViewById<RecyclerView>(R.id.rcyAddressList)
            rcyAddressList.visibility = View.VISIBLE
                val rcyAddressList1 = findViewById<RecyclerView>(R.id.rcyAddressList)
                rcyAddressList1.isNestedScrollingEnabled = false

                val mLayoutManager = MyCustomLayoutManager(this@MyProfileActivity)
                // The adapter receives the list itself, so later removals in handleDeleteAddress
                // appear after notifyDataSetChanged without building a new adapter.
                adapter = AddressListAdapter(this@MyProfileActivity, arrListShipping!!, onEditOrDeleteClickListener)
                findViewById<RecyclerView>(R.id.rcyAddressList).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rcyAddressList).adapter = adapter
                if (adapter != null)
                    adapter!!.notifyDataSetChanged()

        } else {
            val txtMyAddress = findViewById<TextView>(R.id.txtMyAddress)
            txtMyAddress.text = resources.getString(R.string.my_address_count, "0")
            val ivLocation = findViewById<ImageView>(R.id.ivLocation)
            ivLocation.visibility = View.VISIBLE
            val txtNoAddress = findViewById<TextView>(R.id.txtNoAddress)
            txtNoAddress.visibility = View.VISIBLE
            val rcyAddressList = findViewById<RecyclerView>(R.id.rcyAddressList)
            rcyAddressList.visibility = View.GONE
            Snackbar.make(findViewById<LinearLayout>(R.id.linHead) as View, addressmodel.message, Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show()
        }
        // Both flags go back to false whatever the outcome, so the next plain load shows its own
        // overlay.
        isFromList = false
        isFromRefresh = false
    }

    /**
     * On a failed request, the list is hidden, the count is set to "0" and the empty-state icon
     * and text are shown. The error snackbar appears only when the message is non-null and does
     * not contain "Expected"; the empty state is shown in every case.
     */
    fun handleError(error: Throwable) {
        val lnrMain = findViewById<LinearLayout>(R.id.lnrMain)
            lnrMain.visibility = View.VISIBLE
        if(loadingView != null )
            loadingView!!.hide()
        val ivLocation = findViewById<ImageView>(R.id.ivLocation)
            ivLocation.visibility = View.VISIBLE
        val txtNoAddress = findViewById<TextView>(R.id.txtNoAddress)
        txtNoAddress.visibility = View.VISIBLE
        val txtMyAddress = findViewById<TextView>(R.id.txtMyAddress)
        txtMyAddress.text = resources.getString(R.string.my_address_count, "0")
        val rcyAddressList = findViewById<RecyclerView>(R.id.rcyAddressList)
        rcyAddressList.visibility = View.GONE
        if (error.localizedMessage!=null) {
            val error1 = error.localizedMessage
            if(!error1.contains("Expected")){
        Global.showErrorSnackbar(findViewById<LinearLayout>(R.id.linHead) as View)}
        }
    }

    /**
     * Clearing isActivityOpened here makes taps work again after any launched screen returns. Name
     * and email are read again each time so edits made elsewhere appear.
     */
    override fun onResume() {
        super.onResume()
        isActivityOpened = false
        val strFirstName = SharedPreferencesManager.getString(this@MyProfileActivity, "first_name", "")
        val strLastName = SharedPreferencesManager.getString(this@MyProfileActivity, "last_name", "")
        val strEmail = SharedPreferencesManager.getString(this@MyProfileActivity, "email_id", "")
        val txtName = findViewById<TextView>(R.id.txtName)
        // When both names are empty, the name view shows a single space.
        txtName.text = "$strFirstName $strLastName"
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        txtEmail.text = strEmail
        // "john" and "smith" give "JS"; a first name alone gives "J"; with no first name, the
        // initials view keeps its previous text.
        if (strFirstName != null && strFirstName.length != 0 && strLastName != null && strLastName.length != 0)
            findViewById<TextView>(R.id.txtInitials).text = strFirstName[0].toUpperCase().toString() + "" + strLastName[0].toUpperCase()
        else if (strFirstName != null && strFirstName.length != 0)
            findViewById<TextView>(R.id.txtInitials).text = strFirstName[0].toUpperCase().toString()

    }
    /**
     * Routes row actions by type: "edit" opens AddAddressActivity with the address passed as a
     * Serializable and a result requested; "setDefault" calls setAsDefault; any other type, which
     * the adapter sends as "remove", asks for confirmation before deleting.
     */
    private val onEditOrDeleteClickListener = object : com.lorbelia.riva.Profile.interfaces.OnEditOrDeleteClickListener {
        override fun onEditOrDeleteClickListener(type: String, shippingAddress: AddressData.Data.ShippingAddressList.ShippingAddres) {
            if (type == "edit") {
                if(!isActivityOpened){
                    isActivityOpened = true
                    val intent = Intent(this@MyProfileActivity, AddAddressActivity::class.java)
                    intent.putExtra("model", shippingAddress as Serializable)
                    intent.putExtra("from", "edit")
                    startActivityForResult(intent, EDIT_REQUEST_CODE) }

            } else if(type == "setDefault"){
                setAsDefault(shippingAddress)

            } else {

                // In custom_alert, btnViewCart acts as No and btnContinue acts as Yes.
                val view1 = LayoutInflater.from(this@MyProfileActivity).inflate(R.layout.custom_alert, null)
                val alert = AlertDialog.Builder(this@MyProfileActivity)
                        .setView(view1)
                        .show()
                // With cancel disabled, only the two buttons can close the dialog.
                alert.setCancelable(false)
                val btnAlert = alert.findViewById<TextView>(R.id.txtAlert)!!
                btnAlert.text = resources.getString(R.string.are_you_sure)
                val btnText = alert.findViewById<TextView>(R.id.txtAlertMsg)!!
                btnText.text = resources.getString(R.string.delete_address)
                val btnNo = alert.findViewById<Button>(R.id.btnViewCart)!!
                btnNo.text = resources.getString(R.string.no)
                val btnYes = alert.findViewById<Button>(R.id.btnContinue)!!
                btnYes.text = resources.getString(R.string.yes)
                alert.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.getInstance().normalFont
                alert.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.getInstance().boldFont
                alert.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.getInstance().boldFont
                alert.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.getInstance().boldFont
                // Exceptions thrown synchronously by deleteAddress, such as Integer.valueOf
                // failing on a non-numeric id, are printed and the dialog still closes.
                alert.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
                    try {
                        deleteAddress(shippingAddress)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    alert.dismiss()
                }
                alert.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener { alert.dismiss() }

            }

        }
    }


    /**
     * As an inner class, the adapter uses the activity's globalClass and strFrom. It reports row
     * actions through the listener it is given and does not change the list itself.
     */
    inner class AddressListAdapter(private val mContext: Context, private val addressist: ArrayList<AddressData.Data.ShippingAddressList.ShippingAddres>, private val onEditOrDeleteClickListener: OnEditOrDeleteClickListener) : RecyclerView.Adapter<AddressListAdapter.ViewHolder>() {

        internal val layoutInflater: LayoutInflater
        /**
         * Remembers each row's swipe open or closed state by key, so the state survives view
         * recycling.
         */
        private val viewBinderHelper = ViewBinderHelper()

        /**
         * Looks up each child view once, when its row view is created, so binding does not search
         * the view tree again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var v1: View? = null
            val tvAddressTitle: TextView
            val tvAddress: TextView
            val tvPhone: TextView
            val tvPhoneNote: TextView
            val tvPincode: TextView
            val relPhone: RelativeLayout
            val txtEdit: TextView
            val txtRemove: TextView
            val txtSetDefault: TextView
            val imgDefault: ImageView
            val swipe_layout : SwipeRevealLayout
            init {

                tvAddressTitle = itemView.findViewById(R.id.txtAddressTitle) as TextView
                tvAddress = itemView.findViewById(R.id.txtAddress) as TextView
                tvPhone = itemView.findViewById(R.id.txtPhone) as TextView
                tvPhoneNote = itemView.findViewById(R.id.txtPhoneNote) as TextView
                tvPincode = itemView.findViewById(R.id.txtPinCode) as TextView
                relPhone = itemView.findViewById(R.id.relPhone) as RelativeLayout
                txtEdit = itemView.findViewById(R.id.txtEdit) as TextView
                txtRemove = itemView.findViewById(R.id.txtRemove) as TextView
                txtSetDefault = itemView.findViewById(R.id.txtSetDefault) as TextView
                imgDefault = itemView.findViewById(R.id.imgDefault) as ImageView
                swipe_layout = itemView.findViewById(R.id.swipe_layout) as SwipeRevealLayout

            }
        }

        init {
            layoutInflater = LayoutInflater.from(mContext)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.address_item_profile, viewGroup, false)

            return ViewHolder(view)
        }

        /**
         * Rows are recycled, so every visibility below is set in both branches to clear the state
         * left by an earlier item.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, listPosition: Int) {
            val item = addressist[listPosition]

            // Keying on customer_address_id makes the swipe state follow the address instead of
            // the row position. setOpenOnlyOne closes any other open row when one is opened.
            viewBinderHelper.bind(viewHolder.swipe_layout, item.customer_address_id)
            viewBinderHelper.setOpenOnlyOne(true)

            viewHolder.tvAddress.text =globalClass!!.getOrderShippingAddress(item)
            viewHolder.tvAddressTitle.text = "${item.firstname} ${item.lastname}"
            viewHolder.tvAddressTitle.typeface = AppController.getInstance().boldFont
            viewHolder.tvAddress.typeface = AppController.getInstance().normalFont
            viewHolder.tvPhone.typeface = AppController.getInstance().normalFont
            viewHolder.tvPhoneNote.typeface = AppController.getInstance().normalFont
            viewHolder.tvPincode.typeface = AppController.getInstance().normalFont
            viewHolder.txtSetDefault.typeface = AppController.getInstance().boldFont
            viewHolder.txtEdit.typeface = AppController.getInstance().boldFont
            viewHolder.txtRemove.typeface = AppController.getInstance().boldFont

            if(!item.mobile_number.isNullOrEmpty()) {
                viewHolder.relPhone.visibility = View.VISIBLE

                if(!item.phone_code.isNullOrEmpty()) {
                    // Phone code 91 with number 98765 shows as "+91 98765" in left-to-right
                    // languages and "98765 91+" when isLangArebic is set.
                    if (!AppController.getInstance().isLangArebic)
                        viewHolder.tvPhone.text = "+" + item.phone_code + " " + item.mobile_number
                    else viewHolder.tvPhone.text = item.mobile_number + " " + item.phone_code + "+"
                }else{
                    viewHolder.tvPhone.text = item.mobile_number
                }
            }else{

                viewHolder.relPhone.visibility = View.GONE
            }
                // A postcode is written only when it is non-empty.
                if (!item.postcode.isNullOrEmpty())
            viewHolder.tvPincode.text = item.postcode

            // The default address shows the marker icon and hides both set-default and remove, so
            // it cannot be removed from its row.
            if (item.is_default_shipping == 1){
                viewHolder.imgDefault.visibility = View.VISIBLE
                viewHolder.txtSetDefault.visibility = View.GONE
                viewHolder.txtRemove.visibility = View.GONE
            }
             else {
                viewHolder.imgDefault.visibility = View.GONE
                viewHolder.txtSetDefault.visibility = View.VISIBLE
                viewHolder.txtRemove.visibility = View.VISIBLE
            }

            if(item?.telephone?.isNullOrEmpty() == false) {
                val len = item?.telephone?.length
            }

            // Each listener captures the item from this bind, so a tap reports the address
            // currently shown in the row.
            viewHolder.txtEdit.setOnClickListener {
                onEditOrDeleteClickListener.onEditOrDeleteClickListener("edit", item)
            }

            viewHolder.txtRemove.setOnClickListener {
                onEditOrDeleteClickListener.onEditOrDeleteClickListener("remove", item)
            }

            viewHolder.txtSetDefault.setOnClickListener {
                onEditOrDeleteClickListener.onEditOrDeleteClickListener("setDefault", item)
            }

            if (strFrom.equals("checkout",ignoreCase=true)){

            }

        }

        /**
         * Counts the shared list, so removals from arrListShipping change the count on the next
         * notify.
         */
        override fun getItemCount(): Int {
            return addressist.size
        }
    }


    /**
     * Stores the parsed id for handleDeleteAddress, shows a new overlay, and POSTs
     * DeleteAddressModel(user id, address id, store code) to customer/shippingaddressdelete. There
     * is no observeOn, so the result handlers run on the io thread and do their view work through
     * runOnUiThread.
     */
    private fun deleteAddress(shippingAddress: AddressData.Data.ShippingAddressList.ShippingAddres) {
        addressIdToDelete = Integer.valueOf(shippingAddress.customer_address_id!!)
        loadingView = LoadingView.Builder(this@MyProfileActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.trans_bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
                .attachTo(this@MyProfileActivity)

        if (loadingView != null)
            loadingView!!.show()

        val requestInterface = RequestInterface.create()
        val userId = SharedPreferencesManager.getString(this@MyProfileActivity, "user_id", "")
        // The user id is read again from preferences here, not taken from strUserId.
        val deleteAddressModel = DeleteAddressModel(userId, shippingAddress.customer_address_id!!, AppController.getInstance().getStoreCode())

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(requestInterface.removeAddressList(globalClass?.DOMAIN+"customer/shippingaddressdelete"+ Global.MAGENTO_TOKEN, deleteAddressModel).subscribeOn(Schedulers.io())
                    .subscribe(
                            { addressList -> handleDeleteAddress(addressList) },
                            { error -> handleDeleteAddressError(error) }
                    ))
        }
    }

    /**
     * Sends the same DeleteAddressModel body through the same removeAddressList call as
     * deleteAddress; only the endpoint path, customer/defaultshippingaddress, and the success
     * handler differ.
     */
    private fun setAsDefault(shippingAddress: AddressData.Data.ShippingAddressList.ShippingAddres) {
        addressIdToDelete = Integer.valueOf(shippingAddress.customer_address_id!!)
        loadingView = LoadingView.Builder(this@MyProfileActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.trans_bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
                .attachTo(this@MyProfileActivity)

        if (loadingView != null)
            loadingView!!.show()

        val requestInterface = RequestInterface.create()
        val userId = SharedPreferencesManager.getString(this@MyProfileActivity, "user_id", "")
        val deleteAddressModel = DeleteAddressModel(userId, shippingAddress.customer_address_id!!,AppController.getInstance().getStoreCode())

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(requestInterface.removeAddressList(globalClass?.DOMAIN+"customer/defaultshippingaddress"+ Global.MAGENTO_TOKEN, deleteAddressModel).subscribeOn(Schedulers.io())
                    .subscribe(
                            { addressList -> handleSetDefaultAddress(addressList) },
                            { error -> handleDeleteAddressError(error) }
                    ))
        }
    }

    /**
     * On status 200, it sets isFromRefresh so that getAddressList reuses the overlay already on
     * screen, which handleAddress then hides. Any other status only hides that overlay.
     */
    private fun handleSetDefaultAddress(setDefaultAddress: DeleteAddressResponseModel) {
        if (setDefaultAddress.status == 200) {
            isFromRefresh = true
            getAddressList()
            Global.showSnackbar(findViewById<LinearLayout>(R.id.linHead) as View, getString(R.string.set_address_default_success))
           } else {
            runOnUiThread {
                if (loadingView != null)
                    loadingView!!.hide()
            }
        }
    }


    /**
     * On status 200, the first entry whose parsed id equals addressIdToDelete is removed. For ids
     * ["5","8","12"] and 8: i=0 does not match, i=1 matches, index 1 is removed and the list
     * becomes ["5","12"]. With any other status the list is left as it is, but the server message,
     * count update and overlay hide still happen.
     */
    private fun handleDeleteAddress(deleteAddress: DeleteAddressResponseModel) {
        runOnUiThread {
        if (deleteAddress.status == 200) {
            if (arrListShipping != null && !arrListShipping!!.isEmpty()) {
                var i = 0
                val size = if (arrListShipping == null) 0 else arrListShipping!!.size
                if (size > 0) {
                    do {
                        // j is calculated before the match check, so the loop ends after checking
                        // index size-1, once j reaches size.
                        val j = i + 1
                        val addressId = arrListShipping?.get(i)?.customer_address_id
                        if (addressId != null && addressIdToDelete == Integer.parseInt(addressId)) {
                            if (arrListShipping != null)
                                arrListShipping!!.removeAt(i)
                            break
                        }
                        i = j
                    } while (j < size)
                }
            }
        }
        }
        Global.showSnackbar(findViewById<LinearLayout>(R.id.linHead) as View, deleteAddress.message)
        runOnUiThread {
            // The count comes from the remaining list; deleting one of three addresses shows "2".
            findViewById<TextView>(R.id.txtMyAddress).text = resources.getString(R.string.my_address_count, arrListShipping?.size.toString())
            if (adapter != null)
                adapter!!.notifyDataSetChanged()
            if (loadingView != null)
                loadingView!!.hide()
        }
    }

    /**
     * A failed delete or set-default only hides the overlay and shows no message.
     */
    private fun handleDeleteAddressError(error: Throwable) {
        runOnUiThread {
            if (loadingView != null)
                loadingView!!.hide()
        }
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Coming back from location settings (4000) creates a new GPSTracker so the location state is
     * read again. Results from the map or the edit screen reload the list when online, whatever
     * their resultCode; the "address added" snackbar appears only for the map with resultCode
     * 9000.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4000) {
            gps = GPSTracker(this@MyProfileActivity)
        }
        if (requestCode == ADDRESS_REQUEST_CODE || requestCode == EDIT_REQUEST_CODE) {
            if (cd!!.isConnectingToInternet()) {

                    if (requestCode == ADDRESS_REQUEST_CODE && resultCode == 9000) {

                        Global.showSnackbar(findViewById<LinearLayout>(R.id.linHead) as View, resources.getString(R.string.add_address_success))

                    }

                getAddressList()
            } else {
                Global.showSnackbar(findViewById<LinearLayout>(R.id.linHead) as View, resources.getString(R.string.noInternet))
            }
        }

    }
    /**
     * Disposing cancels requests that are still pending, so their handlers do not run against a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCompositeDisposable != null)
            mCompositeDisposable!!.dispose()
    }
}
