/*
 * Lets the user pick a point on a Google map, turns that point into a street address through the
 * Geocoding web service, and passes the filled BaseModel on to the address form or back to the
 * caller. onCreate reads the per-store default coordinate, wires the buttons and calls setUpMap,
 * which seeds markerLocation and latitude/longitude from an intent flag or the GPSTracker fix;
 * onMapReady then keeps latitude/longitude in step with the camera centre. Apply sends the current
 * coordinate to makeJsonSetAddress, preparingList builds the model from the reply, and setAddress
 * either shows an out-of-area alert or forwards the model. Search goes through
 * SearchPlacesActivity and a place-details request that recentres the map. Request codes 7000 and
 * 8000 chain results from AddAddressActivity back through this screen.
 */
package com.lorbelia.riva.Address

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.provider.Settings
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.lorbelia.riva.Address.Model.BaseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.MySupportMapFragment
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.TouchableWrapper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.instabug.library.InstabugTrackingDelegate

import java.io.Serializable
import java.util.Locale

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

/**
 * Implements TouchableWrapper's callback so that the end of a map gesture reaches
 * onUpdateMapAfterUserInterection, and OnMapReadyCallback so that getMapAsync in setUpMap ends in
 * onMapReady.
 */
class MapLocationAcitivity : BaseActivity(), TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {
    /**
     * Used as the result code that setAddress returns on the edit path, not as a request code for
     * a launched activity.
     */
    internal val MAP_REQUEST_CODE = 201
    private val SEARCH_REQUEST_CODE = 200
    /**
     * Zoom level used by every camera move in this class.
     */
    private val NORMAL_MAPZOOM = 12f
    private lateinit var mToolbar: Toolbar
    private var isBackPressed: Boolean = false
    private var mapView: GoogleMap? = null
    private lateinit var gps: GPSTracker
    /**
     * Set by preparingList to "lat,lng" text built from markerLocation.
     */
    private var strLocation: String = ""
    private var strAddress: String = ""
    private var from: String = ""
    private var isEditAddress: Boolean = false
    private lateinit var cd: ConnectionDetector
    private var user_id: String? = null
    private lateinit var modelAddress: BaseModel
    private var loading: Dialog? = null
    private var boolAnimation_visible: Boolean = false
    private var mCenterLatLong: LatLng? = null
    /**
     * The point that gets geocoded or shown; stays null until setUpMap finds a fix or default, a
     * search reply arrives, or apply is pressed.
     */
    private var markerLocation: LatLng? = null
    /**
     * Nullable and starting at 0.0; makeJsonSetAddress treats both-null or both-zero as "no
     * position" and swaps in the store defaults.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private var is_from_system: Boolean = false
    private var is_from_search: Boolean = false
    private var is_loc_asked: Boolean = false
    private lateinit var locationManager: LocationManager
    private var strProvider: String? = null
    private var supportmapfragment: MySupportMapFragment? = null
    private val tag_json_obj = "jobj_req"
    private lateinit var appController: AppController
    private var strCountry: String = ""
    private var strCountryCode: String = ""
    private var isSearch: Boolean = false
    private lateinit var globalClass: Global
    private var isFromCheckout: Boolean = false
    /**
     * Filled by getLatLonByCountry from the store code; both stay 0.0 when the code matches no
     * branch.
     */
    private var strDefaultLat: Double = 0.toDouble()
    private var strDefaultLong: Double = 0.toDouble()

    /**
     * Order matters: init reads the intent flags and creates gps, and getLatLonByCountry fills the
     * defaults, before setUpMap reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalClass = Global(this)
        setContentView(R.layout.activity_map_address)

        appController = applicationContext as AppController

        this.locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        // With enabledOnly set to false, getBestProvider may name a provider that is currently
        // switched off.
        strProvider = locationManager.getBestProvider(criteria, false)

        init()
        getLatLonByCountry()
        fontSetter()
        onClick()

        setUpMap()
    }

    /**
     * Wires the apply, search, alert-close and add-manually controls; the results of the launched
     * screens come back in onActivityResult.
     */
    private fun onClick() {
        val btnApply = findViewById<View>(R.id.btnApply) as TextView

        btnApply.setOnClickListener { makeJsonSetAddress() }

        // Search hands off to SearchPlacesActivity; its reply carries an address and place_id that
        // onActivityResult turns into a place-details request.
        findViewById<View>(R.id.relSearch).setOnClickListener {
            is_from_search = true

            intent = Intent(this@MapLocationAcitivity, SearchPlacesActivity::class.java)
            startActivityForResult(intent, SEARCH_REQUEST_CODE)

        }

        findViewById<View>(R.id.imgNoLocationAlertCancel).setOnClickListener { findViewById<View>(R.id.relNoLocationAlert).setVisibility(View.GONE) }

        // Forwards whatever modelAddress holds right now, which is the empty model from init if
        // apply has not yet produced a geocoded one. Checkout callers get request code 8000 so the
        // result can be relayed; everyone else gets 7000, which only closes this screen.
        findViewById<View>(R.id.btnAddManually).setOnClickListener {
            val intent = Intent(this@MapLocationAcitivity, AddAddressActivity::class.java)
            intent.putExtra("address_model", modelAddress as Serializable)
            if (isFromCheckout) {
                intent.putExtra("isFromCheckoutToMap", "yes")
                startActivityForResult(intent, 8000)
            } else {
                startActivityForResult(intent, 7000)
            }
        }
    }

    /**
     * Builds a new dialog on every call and replaces the reference in loading, so dismissProgress
     * only closes the most recent one.
     */
    private fun showProgress() {
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    /**
     * Sets up the toolbar, reads user_id from preferences and derives isEditAddress and
     * isFromCheckout from string extras.
     */
    private fun init() {
        user_id = SharedPreferencesManager.getString(this, "user_id", null)
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Arabic layouts get the right-pointing arrow so that the back indicator points toward the
        // start of a right-to-left layout.
        var drawable: Drawable?
        if (AppController.getInstance().isLangArebic) {
            drawable = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            drawable = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        drawable!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        drawable!!.setVisible(true, true)

        supportActionBar!!.setHomeAsUpIndicator(drawable)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val txtHead = findViewById<View>(R.id.txtHead) as TextView
        txtHead.text = resources.getString(R.string.choose_destinateion)
        (findViewById<View>(R.id.imgNoLocationAlertCancel) as ImageView).setColorFilter(resources.getColor(R.color.pink_text_color))

        // Gives loading a plain, unshown dialog so dismissProgress has something non-null to call
        // before the first showProgress.
        loading = Dialog(this)
        cd = ConnectionDetector(this)
        gps = GPSTracker(this)
        modelAddress = BaseModel()
        // True only when the extra is present and equals exactly "yes"; any other value, or a
        // missing extra, gives false.
        isEditAddress = if (intent.hasExtra("isFromEditAddress") && intent.getStringExtra("isFromEditAddress") == "yes") true else false

        if (intent.hasExtra("isFromCheckout") && intent.getStringExtra("isFromCheckout") == "yes")
            isFromCheckout = true
    }

    /**
     * Recreates GPSTracker and, if it reports that no location can be read, asks the user to open
     * the system location settings. "Yes" sets is_from_system and opens the settings screen; "No",
     * or a working GPS, goes straight to setUpMap.
     */
    private fun enableGPSAlert() {
        gps = GPSTracker(this)
        if (!gps!!.canGetLocation()) {
            val alertDialog = AlertDialog.Builder(this)

            alertDialog.setMessage("Your GPS seems to be disabled, please enable it.").setCancelable(false).setPositiveButton("Yes") { dialog, id ->
                is_from_system = true
                val i = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(i)

            }.setNegativeButton("No") { dialog, id ->
                dialog.dismiss()
                setUpMap()
            }

            val alertdialog = alertDialog.create()
            alertdialog.show()

            (alertdialog.findViewById<View>(android.R.id.message) as TextView).setTypeface(appController.normalFont)
        } else
            setUpMap()
    }

    /**
     * Applies the shared typefaces held by AppController to the header, search text, alert message
     * and both buttons.
     */
    private fun fontSetter() {
        (findViewById<View>(R.id.btnApply) as TextView).typeface = AppController.getInstance().buttonFont
        (findViewById<View>(R.id.txtHead) as TextView).typeface = AppController.getInstance().boldFont
        (findViewById<View>(R.id.txtSearchText) as TextView).typeface = AppController.getInstance().normalFont
        (findViewById<View>(R.id.txtNoLocationAlertMsg) as TextView).typeface = AppController.getInstance().semiBold
        (findViewById<View>(R.id.btnAddManually) as Button).typeface = AppController.getInstance().buttonFont
    }

    /**
     * Checks that Google Play services are available, asks for the map asynchronously and picks
     * the starting markerLocation. A permission-denied flag gives the store default and shows the
     * no-location alert. Otherwise a non-zero GPSTracker fix is used, or the alert is shown and
     * markerLocation is left as it was. The edit and non-edit branches apply the same rules.
     */
    @SuppressLint("MissingPermission")
    private fun setUpMap() {
        try {
            val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(baseContext)
            // Any status other than SUCCESS shows the Play services error dialog, and the map is
            // not requested.
            if (status != ConnectionResult.SUCCESS) {
                val requestCode = 10
                val dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode)
                dialog.show()

            } else {

                val fm = supportFragmentManager
                supportmapfragment = fm.findFragmentById(R.id.map) as MySupportMapFragment
                // onMapReady moves the camera to markerLocation, so the choice made below decides
                // the starting view.
                supportmapfragment!!.getMapAsync(this)

                if (!isEditAddress) {
                    if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                        markerLocation = LatLng(strDefaultLat, strDefaultLong)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else if (gps!!.latitude != 0.0 || gps!!.longitude != 0.0) {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    }
                } else {
                    if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                        markerLocation = LatLng(strDefaultLat, strDefaultLong)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else if (gps!!.latitude != 0.0 || gps!!.longitude != 0.0) {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    }
                }

                // mapView is set only once onMapReady has run, for example when enableGPSAlert's
                // "No" button calls this again. In that case the camera jumps to the GPSTracker
                // fix, even if the permission-denied branch above chose the default.
                if (mapView != null) {
                    markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                    mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
                    updateLocation()

                    mapView!!.setOnMyLocationButtonClickListener {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        updateLocation()
                        false
                    }

                }
            }
        } catch (e: Exception) {
            // Failures here, including the cast of the map fragment, are only printed, and the
            // screen stays without a map.
            e.printStackTrace()
        }

    }

    /**
     * The toolbar's home arrow finishes the activity without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dispatches on the request code: a search reply starts a place lookup, while the 7000 and
     * 8000 replies come from AddAddressActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The string template turns a missing extra into the literal text "null" instead
                // of a null value.
                strAddress = "${data!!.getStringExtra("address")}"
                val placeID = "${data.getStringExtra("place_id")}"
                isSearch = true

                // Offline, the place lookup is skipped and the map stays where it was.
                if (cd.isConnectingToInternet()) {
                    makeJsonRetrieveAddress(placeID.toString())
                }
            }
        } else if (requestCode == 7000) {
            if (resultCode == Activity.RESULT_OK)
                finish()
        } else if (requestCode == 8000) {
            // The reply is relayed only when it carries "model"; otherwise this screen stays open.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("model")) {
                    val output = Intent()
                    output.putExtra("model", data.getSerializableExtra("model"))
                    output.putExtra("shipping", data.getSerializableExtra("shipping"))
                    // The checkout caller receives result code 9000, not RESULT_OK, together with
                    // the model and shipping extras.
                    setResult(9000, output)
                    finish()
                }
            }
        }
    }

    /**
     * Called by TouchableWrapper. When the finger has lifted (isMapTouched false) and
     * boolAnimation_visible is false, the camera centre becomes the new markerLocation.
     */
    override fun onUpdateMapAfterUserInterection(isMapTouched: Boolean) {
        if (mapView != null && !boolAnimation_visible && !isMapTouched) {
            markerLocation = mapView!!.cameraPosition.target

            updateLocation()
        }
    }

    /**
     * Copies markerLocation into latitude/longitude; it throws if markerLocation is null, so each
     * caller sets it first.
     */
    private fun updateLocation() {
        latitude = markerLocation!!.latitude
        longitude = markerLocation!!.longitude
    }

    /**
     * Stores the map, centres it on markerLocation when setUpMap found one, and then sets up
     * location tracking, but only when permission is held.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap
        // Bottom padding is added unless from equals "Edit" (ignoring case).
        if (!from.equals("Edit", ignoreCase = true))
            mapView!!.setPadding(0, 0, 0, 10)
        if (markerLocation != null) {
            var latLong = LatLng(markerLocation!!.latitude, markerLocation!!.longitude)
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
        }

        // If neither coarse nor fine location is granted, the request goes through Global and the
        // method returns. Neither the my-location layer nor the camera listener is then installed,
        // so latitude/longitude stop following camera drags in this instance.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            globalClass.requestLocationPermission(this)
            return
        }
        mapView!!.isMyLocationEnabled = true
        // The my-location button resets the marker to the GPSTracker fix. Returning false lets the
        // map also run its default re-centring on the device location.
        mapView!!.setOnMyLocationButtonClickListener {
            markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
            updateLocation()
            false
        }
        if (mapView != null) {
            // On every camera change the map's overlays are cleared and the new centre is copied
            // into latitude/longitude. For example, dragging to (29.37, 47.98) sets latitude
            // 29.37. A centre of exactly (0.0, 0.0) leaves the previous values in place.
            mapView!!.setOnCameraChangeListener { cameraPosition ->
                mCenterLatLong = cameraPosition.target
                if (mapView != null) {
                    mapView!!.clear()
                }
                try {

                    val mLocation = Location("")
                    mLocation.latitude = mCenterLatLong!!.latitude
                    mLocation.longitude = mCenterLatLong!!.longitude
                    if (mCenterLatLong?.latitude == 0.0 && mCenterLatLong?.longitude == 0.0) {
                        val mLocation1 = Location("")
                        mLocation1.latitude = latitude!!
                        mLocation1.longitude = longitude!!
                    } else {
                        latitude = mCenterLatLong?.latitude
                        longitude = mCenterLatLong?.longitude
                    }

                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * Picks the coordinate to geocode, shows the progress dialog and queues a reverse-geocoding
     * request through the Volley queue held by AppController.
     */
    private fun makeJsonSetAddress() {
        showProgress()

        // Fallback example: with latitude and longitude at 0.0 and store code "kuwait_en", the
        // request is sent for 29.36972, 47.97833 from getLatLonByCountry.
        if (latitude == null && longitude == null) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        } else if (latitude == 0.0 && longitude == 0.0) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        }

        // Set before the request so that preparingList can build strLocation from the same point.
        markerLocation = LatLng(latitude!!, longitude!!)
        // The language parameter is Locale.getDefault().toString(), for example "en_US".
        val strUrl = "https://maps.googleapis.com/maps/api/geocode/json?" + "&latlng=" + latitude + "," + longitude + "&language=" + Locale.getDefault() + "&key=YOUR_GOOGLE_MAPS_API_KEY"
        // On success, preparingList runs and setAddress later dismisses the progress dialog. On
        // error, only the dialog is dismissed and the user sees no message.
        val jsonObjReq = object : JsonObjectRequest(Method.GET, strUrl, null, Response.Listener { response ->
            preparingList(response)
        }, Response.ErrorListener { dismissProgress() }) {}

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    /**
     * Starts a fresh BaseModel holding the coordinates, then walks results → address_components →
     * types and maps each recognised type to a setter. Every result is walked, not just the first,
     * so later results overwrite earlier ones. For example, route "A" in results[0] and route "B"
     * in results[1] leave the street as "B".
     */
    private fun preparingList(jsonObj: JSONObject) {
        try {
            val results = jsonObj.getJSONArray("results")

            modelAddress = BaseModel()
            modelAddress.latitude = "$latitude"
            modelAddress.longitude = "$longitude"
            val size = results.length()
            if (size > 0) {
                for (i in 0 until size) {

                    val address_array = results.getJSONObject(i).getJSONArray("address_components")
                    val address_size = address_array.length()
                    if (address_size > 0) {
                        for (j in 0 until address_size) {

                            val obj = address_array.getJSONObject(j)
                            val inner_type_array = obj.getJSONArray("types")

                            val type_size = inner_type_array.length()
                            if (type_size > 0) {
                                for (k in 0 until type_size) {

                                    if (inner_type_array.getString(k) == "administrative_area_level_1") {
                                        if (obj.has("long_name") && (obj.getString("long_name") != "" || obj.getString("long_name") != null))
                                            modelAddress.setGovernorate(obj.getString("long_name"))
                                    }

                                    // A "premise" component sets the building from short_name here
                                    // and the apartment from long_name further down.
                                    if (inner_type_array.getString(k) == "premise") {
                                        if (obj.has("short_name") && (obj.getString("short_name") != "" || obj.getString("short_name") != null))
                                            modelAddress.setBuilding(obj.getString("short_name"))
                                    }

                                    // Both locality and sublocality write the area, so whichever
                                    // component comes last wins.
                                    if (inner_type_array.getString(k) == "locality" || inner_type_array.getString(k) == "sublocality") {
                                        if (obj.has("short_name") && (obj.getString("short_name") != "" || obj.getString("short_name") != null))
                                            modelAddress.setArea(obj.getString("short_name"))
                                    }


                                    if (inner_type_array.getString(k) == "route") {
                                        if (obj.has("short_name") && (obj.getString("short_name") != "" || obj.getString("short_name") != null))
                                            modelAddress.setStreet(obj.getString("short_name"))
                                    }

                                    if (inner_type_array.getString(k) == "neighborhood") {
                                        if (obj.has("short_name") && (obj.getString("short_name") != "" || obj.getString("short_name") != null))
                                            modelAddress.setBlock_no(obj.getString("short_name"))
                                    }

                                    if (inner_type_array.getString(k) == "premise" || inner_type_array.getString(k) == "subpremise"
                                            || inner_type_array.getString(k) == "point_of_interest" || inner_type_array.getString(k) == "airport"
                                            || inner_type_array.getString(k) == "park") {
                                        if (obj.has("long_name") && obj.getString("long_name") != "" || obj.getString("long_name") != null)
                                            modelAddress.setApartment(obj.getString("long_name"))
                                    }

                                    // The country long_name goes into the model, and short_name
                                    // becomes strCountryCode, which setAddress compares against
                                    // the store's code.
                                    if (inner_type_array.getString(k) == "country") {
                                        if (obj.has("long_name") && obj.getString("long_name") != "" || obj.getString("long_name") != null) {
                                            if (obj.getString("long_name").equals("kuwait", ignoreCase = true) || obj.getString("long_name").equals("\u00d8\u00a7\u00d9\u201e\u00d9\u0192\u00d9\u02c6\u00d9\u0160\u00d8\u00aa", ignoreCase = true))
                                                strCountry = obj.getString("long_name")
                                            else
                                                strCountry = obj.getString("long_name")

                                            modelAddress.setCountry(strCountry)
                                        }
                                        if (obj.has("short_name") && obj.getString("short_name") != "" || obj.getString("short_name") != null) {
                                            strCountryCode = obj.getString("short_name")
                                            modelAddress.setCountryCode(obj.getString("short_name"))

                                            // A "KW" country code clears the isSearch flag set by
                                            // a search reply.
                                            if (obj.getString("short_name").equals("KW", ignoreCase = true) && isSearch)
                                                isSearch = false
                                        }
                                    }

                                    if (inner_type_array.getString(k) == "postal_code") {
                                        if (obj.has("long_name") && obj.getString("long_name") != "" || obj.getString("long_name") != null)
                                            modelAddress.setPostalcode(obj.getString("long_name"))
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed reply is only printed; the partly filled model is still passed to
            // setAddress.
            e.printStackTrace()
        }

        strLocation = "${markerLocation!!.latitude},${markerLocation!!.longitude}"
        setAddress()
    }

    /**
     * Dismisses the progress dialog and checks the geocoded country against the store's country. A
     * store code of "" skips the check. For example, store "uae_en" gives "AE", so a reply with
     * code "SA" shows the outside_area alert and forwards nothing.
     */
    private fun setAddress() {
        dismissProgress()
        if (isEditAddress) {
            // strCountryCode is never cleared, so a reply without a country component is compared
            // using the code from the previous reply.
            if (getCountryCode() != strCountryCode && getCountryCode() != "") {
                findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtNoLocationAlertMsg) as TextView).text = resources.getString(R.string.outside_area)
            } else {
                // Edit path: the model goes back to the caller under "edit_address_model" with
                // result code MAP_REQUEST_CODE (201), and this screen closes.
                val intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("edit_address_model", modelAddress as Serializable)
                setResult(MAP_REQUEST_CODE, intent)
                finish()
            }
        } else {
            if (getCountryCode() != strCountryCode && getCountryCode() != "") {
                findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtNoLocationAlertMsg) as TextView).text = resources.getString(R.string.outside_area)
            } else {
                // New-address path: opens the address form the same way btnAddManually does, now
                // carrying the geocoded model.
                val intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("address_model", modelAddress as Serializable)
                if (isFromCheckout) {
                    intent.putExtra("isFromCheckoutToMap", "yes")
                    startActivityForResult(intent, 8000)
                } else {
                    startActivityForResult(intent, 7000)
                }
            }
        }
    }

    /**
     * Maps the store code to a two-letter country code. "en", "ar" and any unmatched code give "",
     * so the return value is never null despite the nullable type.
     */
    private fun getCountryCode(): String? {
        var code = ""

        when (appController.storeCode) {
            "en", "ar" -> code = ""
            "uae_ar", "uae_en" -> code = "AE"
            "ksa_ar", "ksa_en" -> code = "SA"
            "bahrain_ar", "bahrain_en" -> code = "BH"
            "qatar_ar", "qatar_en" -> code = "QA"
            "oman_ar", "oman_en" -> code = "OM"
            "kuwait_ar", "kuwait_en" -> code = "KW"
        }
        return code
    }

    /**
     * Asks the Places details endpoint for the place id chosen in search. Errors are ignored, so a
     * failed lookup leaves the map unchanged.
     */
    private fun makeJsonRetrieveAddress(place_id: String) {
        val strUrl = "https://maps.googleapis.com/maps/api/place/details/json?placeid=$place_id&key=YOUR_GOOGLE_MAPS_API_KEY"
        val jsonObjReq = object : JsonObjectRequest(Method.GET, strUrl, null, Response.Listener { response ->
            addressListFromPlace(response)
        }, Response.ErrorListener { }) {}

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    /**
     * Reads result.geometry.location. If that is missing, the catch keeps the previous
     * markerLocation, or returns early when there is none.
     */
    private fun addressListFromPlace(jsonObj: JSONObject) {
        try {
            val result = jsonObj.getJSONObject("result")

            val geometry = result.getJSONObject("geometry")
            val location = geometry.getJSONObject("location")

            latitude = location.getDouble("lat")
            longitude = location.getDouble("lng")

            markerLocation = LatLng(latitude!!, longitude!!)

        } catch (e: Exception) {
            if (markerLocation == null) {
                is_from_search = false
                return
            }
        }

        latitude = markerLocation!!.latitude
        longitude = markerLocation!!.longitude
        // The camera is recentred only when the map is ready; otherwise onMapReady later uses the
        // markerLocation stored here.
        if (mapView != null) {
            mapView!!.clear()
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
        }

        is_from_search = false
    }

    inner class AddressResultReceiver// the handler to receive the result
    (handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        }
    }

    /**
     * Records the back press, and the default handling then finishes the activity without setting
     * a result.
     */
    override fun onBackPressed() {
        isBackPressed = true
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (from.equals("Edit", ignoreCase = true)) {
        }
    }

    /**
     * Sets the fallback coordinate for each store code pair. An unmatched code keeps 0.0, 0.0, so
     * makeJsonSetAddress's zero fallback would still send 0,0.
     */
    private fun getLatLonByCountry() {
        when (appController.storeCode) {
            "en", "ar" -> {
                strDefaultLat = 40.73061
                strDefaultLong = -73.935242
            }
            "uae_ar", "uae_en" -> {
                strDefaultLat = 25.276987
                strDefaultLong = 55.296249
            }
            "ksa_ar", "ksa_en" -> {
                strDefaultLat = 24.774265
                strDefaultLong = 46.738586
            }
            "bahrain_ar", "bahrain_en" -> {
                strDefaultLat = 26.201
                strDefaultLong = 50.606998
            }
            "qatar_ar", "qatar_en" -> {
                strDefaultLat = 25.286106
                strDefaultLong = 51.534817
            }
            "oman_ar", "oman_en" -> {
                strDefaultLat = 23.614328
                strDefaultLong = 58.545284
            }
            "kuwait_ar", "kuwait_en" -> {
                strDefaultLat = 29.36972
                strDefaultLong = 47.978330
            }
        }
    }

    /**
     * Looks up an approximate position from the device's IP address on a background thread, then
     * recentres the map once it finishes.
     */
    inner class getLocation : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            var strDefaultLAtActual = ""
            var strDefaultLongActual = ""
            var strJsonDetails = ""
            try {
                // The request URL is built from a key stored in string resources.
                val url = "https://pro.ip-api.com/json/?key=" + resources.getString(R.string.ip_add_key)
                val httpclient = DefaultHttpClient()
                val httpget = HttpGet(url)

                // Execute HTTP Get Request
                val response = httpclient.execute(httpget)
                val httpEntity = response.entity
                if (httpEntity != null) {
                    strJsonDetails = EntityUtils.toString(httpEntity)
                    val json = JSONObject(strJsonDetails)
                    if (json.equals("") || json.equals("null")) {
                        strDefaultLAtActual = "0.00"
                    } else {
                        strDefaultLAtActual = json.getString("lat")
                        strDefaultLongActual = json.getString("lon")
                        // Parsed values overwrite the store defaults, so a later zero fallback in
                        // makeJsonSetAddress uses the IP-based position.
                        strDefaultLat = java.lang.Double.parseDouble(strDefaultLAtActual)
                        strDefaultLong = java.lang.Double.parseDouble(strDefaultLongActual)
                    }
                    markerLocation = LatLng(strDefaultLat, strDefaultLong)
                    updateLocation()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returns the latitude text, or "" if the request or parsing failed; onPostExecute
            // does not read it.
            return strDefaultLAtActual
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Runs on the main thread and needs both mapView and markerLocation to be non-null.
            mapView!!.clear()
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
        }
    }

    /**
     * Reports every touch to Instabug's tracking before the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this@MapLocationAcitivity)
        return super.dispatchTouchEvent(ev)
    }
}
