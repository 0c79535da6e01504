/*
 * Help screen that sends the user from each row to another screen or to an outside app. onCreate
 * sets things up in a fixed order: toolbar, then app state, then fonts, then click listeners. That
 * order matters because setTypeface dereferences myApp, which only init assigns. Most rows start
 * CMSActivity with a string "cms" code, or start FAQ, live chat, or a web page built from the
 * return URL and stored user id. Email and call rows hand off to a mail app and the dialer. The
 * stores row runs the coarse-location permission flow, and each result of that request still ends
 * on StoreListingActivity.
 */
package com.lorbelia.riva.NeedHelp

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lorbelia.riva.CMS.CMSActivity
import com.lorbelia.riva.FAQ.FAQActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.ReturnExchange.ReturnExchangeWebActivity
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.galnotra.LiveChatActivity

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_need_help.*

class NeedHelpActivity : BaseActivity() {
    // Assigned once in init from applicationContext and read with !! afterwards, so it must be set
    // before setTypeface or any click handler runs.
    private var helper: Helper? = null
    var globalClass: Global? = null
    var myApp: AppController? = null
    // Read in init from the "user_id" preference; it stays empty when none is stored, and it is
    // appended directly to the return URL.
    private var strUserId: String = ""
    private var mToolbar: Toolbar? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    var cd: ConnectionDetector? = null
    var gps: GPSTracker? = null
    private lateinit var loading: Dialog
    private var mCompositeDisposable: CompositeDisposable? = null

    // init must run before setTypeface, because setTypeface calls myApp!! and would throw a
    // NullPointerException while myApp is still null; the click lambdas read myApp only when
    // tapped.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_need_help)
        initToolbar()
        init()
        setTypeface()
        setOnClickListener()
        Global.needHelpInsider()
        Global.needHelpCriteoEvent(this)
    }

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // When isLangArebic is true the right-pointing arrow is used as the up indicator,
        // otherwise the left-pointing one.
        upArrow = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP paints black only where the drawable already has pixels, so the arrow keeps its
        // shape but loses its original colour.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // This is a static, process-wide AppCompat switch rather than a setting for this screen
        // only.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.text = resources.getString(R.string.need_help)
    }

    private fun setTypeface() {
        typeNormal = myApp!!.normalFont
        typeBold = myApp!!.boldFont
        txtHead.typeface = AppController.getInstance().boldFont
        txtReturn.typeface = typeBold
        txtFaqs.typeface = typeBold
        txtContactUs.typeface = typeBold
        txtCallUs.typeface = typeBold
        txtEmail.typeface = typeBold
        txtAboutUs.typeface = typeBold
        txtStores.typeface = typeBold
        txtCustomerService.typeface = typeBold
        txtReturnPolicy.typeface = typeBold
        txtPrivacyPolicy.typeface = typeBold
        txtShippingPolicy.typeface = typeBold
        txtTerms.typeface = typeBold
        // The shipping header alone gets the fontBoldGotham face, while the other labels get the
        // app's bold font.
        txtShippingHeader.typeface = AppController.getInstance().fontBoldGotham
        txtShippingCharges.typeface = typeBold


    }

    private fun init() {

        // This throws ClassCastException unless the application class is AppController.
        myApp = applicationContext as AppController
        gps = GPSTracker(this@NeedHelpActivity)
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")

        // The return/exchange row and its divider start hidden, so the listener set on
        // relReturnExchange only fires if something makes the row visible again.
        relReturnExchange.visibility = View.GONE
        divReturn.visibility = View.GONE

    }

    private fun setOnClickListener() {

        relReturnExchange.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, ReturnExchangeWebActivity::class.java)
            // The user id is joined with no separator: if getReturnUrl() gives "U" and the id is
            // "42", the page loads "U42"; with no stored id it loads just "U".
            intent.putExtra("url", myApp!!.getReturnUrl() + strUserId)
            startActivity(intent)
        }

        relContactUs.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, LiveChatActivity::class.java)
            startActivity(intent)
        }

        relAboutUs.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            // CMSActivity receives only this string code; the rows here pass "1", "2", "3", "4",
            // "5", "7" and "8", and no row passes "6".
            intent.putExtra("cms", "1")
            startActivity(intent)
        }

        relCustomerService.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "2")
            startActivity(intent)
        }

        relFaqs.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, FAQActivity::class.java)
            startActivity(intent)
        }
        relReturnPolicy.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "4")
            startActivity(intent)
        }
        relShippingPolicy.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "5")
            startActivity(intent)
        }
        relPrivacyPolicy.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "7")
            startActivity(intent)
        }
        relTerms.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "8")
            startActivity(intent)
        }
        relShippingCharges.setOnClickListener {
            val intent = Intent(this@NeedHelpActivity, CMSActivity::class.java)
            intent.putExtra("cms", "3")
            startActivity(intent)
        }

        relStores.setOnClickListener {
            // The Boolean result is dropped; the listing opens either inside
            // checkLocationPermission or later in onRequestPermissionsResult.
            checkLocationPermission()
        }

        relEmail.setOnClickListener {

            // The resource address is the fallback, used only when the "support_email" preference
            // is null or empty.
            var email: String = getString(R.string.riva_mail)
            if (!SharedPreferencesManager.getString(this@NeedHelpActivity, "support_email", "").isNullOrEmpty()) {
                email =
                    SharedPreferencesManager.getString(this@NeedHelpActivity, "support_email", "")
            }
            val subject = "Acme Mobile App Support"

            //Model
            val deviceModel = Build.MODEL

            //OS Version
            val osVersion = Build.VERSION.RELEASE

            //Location
            val countryCode = SharedPreferencesManager.getString(
                    this@NeedHelpActivity,
                    "KUWAIT",
                    ""
            )

            //Store
            val store: String? = AppController.getInstance().storeCode

            // The leading blank lines leave space above the device details for the user's own
            // message.
            val text = "\n\n\n\n\n" +
                    "App version: 5.5(1471)\n" +
                    "Android version: " + osVersion + "\n" +
                    "Device: " + deviceModel + "\n" +
                    "Country: " + countryCode + "\n" +
                    "Store: " + store + "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "Sent from Android"

            // The ACTION_SEND intent carries the recipient, subject and body, and the mailto:
            // ACTION_SENDTO intent acts as its selector, so the system resolves the target app
            // from the selector.
            val emailIntent =
                    Intent(Intent.ACTION_SENDTO) //need this to prompts email client only
                            .setData(
                                    Uri.parse("mailto:")
                            )
            val sendEmailIntent = Intent(Intent.ACTION_SEND)
            // EXTRA_EMAIL expects a String array, even for a single recipient.
            sendEmailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(email)
            )

            sendEmailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    subject
            )
            sendEmailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    text
            )
            sendEmailIntent.selector = emailIntent
            startActivity(Intent.createChooser(sendEmailIntent, "Send email..."))

        }

        relCallUs.setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(this)

            // The dialog text and the dialed number use the same rule: store code "ksa_en" picks
            // contact_saudi_store, and any other code picks contact_other_store.
            // setCancelable(false) means only Yes or No closes the dialog.
            alertDialogBuilder.setMessage(resources.getString(R.string.call) + " " + resources.getString(if (myApp!!.getStoreCodeEng().equals("ksa_en")) R.string.contact_saudi_store else R.string.contact_other_store))
                    .setCancelable(false)
                    .setPositiveButton(resources.getString(R.string.yes_a), DialogInterface.OnClickListener { dialog, id ->
                        val number = Uri.parse(
                                "tel:" + if (myApp!!.getStoreCodeEng().equals(
                                        "ksa_en"
                                )
                            ) resources.getString(R.string.contact_saudi_store) else resources.getString(
                                R.string.contact_other_store
                            )
                        )
                        // ACTION_DIAL only opens the dialer with the number filled in, so the
                        // dialer is started whether or not CALL_PHONE is granted.
                        val callIntent = Intent(Intent.ACTION_DIAL, number)
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.CALL_PHONE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            startActivity(callIntent)
                        } else {
                            dialog.dismiss()
                            startActivity(callIntent)
                        }
                        dialog.dismiss()

                    })
                    .setNegativeButton(resources.getString(R.string.no_a), DialogInterface.OnClickListener { dialog, id ->
                        dialog.dismiss()
                    })
            val alert11 = alertDialogBuilder.create()
            alert11.show()
            // The message view and the buttons exist only after show(), so these lookups must
            // follow it; the cast throws if android.R.id.message is not found.
            val textView = alert11.findViewById(android.R.id.message) as TextView
            alert11.getButton(DialogInterface.BUTTON_POSITIVE).typeface = AppController.getInstance().boldFont
            alert11.getButton(DialogInterface.BUTTON_NEGATIVE).typeface = AppController.getInstance().boldFont
            textView.typeface = AppController.getInstance().normalFont
        }

    }

    // The store listing opens from here whether or not GPSTracker reports that a location is
    // available.
    private fun getLocation() {
        // This replaces the tracker created in init with a fresh instance.
        gps = GPSTracker(this)
        if (gps!!.canGetLocation()) {

            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.getNetworkCountryIso()

        }
        // This runs whether or not canGetLocation() returned true.
        startActivity(Intent(this, StoreListingActivity::class.java))
    }

    override fun onResume() {
        super.onResume()

    }

    // Request code 99 ties the request made in checkLocationPermission to the matching branch in
    // onRequestPermissionsResult.
    val MY_PERMISSIONS_REQUEST_LOCATION = 99

    // Returns true only when coarse location is already granted, and in that case opens the
    // listing at once. Otherwise it asks for the permission and returns false, and the answer
    // arrives later in onRequestPermissionsResult.
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {


            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
            ) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION
                )


            } else {
                // No explanation needed, we can request the permission.

                // MY_PERMISSIONS_REQUEST_LOCATION is an
                // app-defined int constant. The callback method gets the
                // result of the request.
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_LOCATION
                )

            }
            return false
        } else {

            startActivity(Intent(this@NeedHelpActivity, StoreListingActivity::class.java))

            return true
        }
    }

    // Callback with the request from calling requestPermissions(...)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only code 99 is handled here; any other request code leaves this method without doing
        // anything.
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, continue with the location lookup.
                    if (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // getLocation opens the listing even if location is unavailable.
                        getLocation()
                    }
                } else {

                    //Showing the store listing screen if user denies the permission
                    startActivity(Intent(this@NeedHelpActivity, StoreListingActivity::class.java))
                }
                return
            }

        }
    }

    // The toolbar's home/up button, set up in initToolbar, closes this screen; any other item goes
    // to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
