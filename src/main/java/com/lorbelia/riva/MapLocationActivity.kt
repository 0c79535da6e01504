/*
 * Lets the user pick a delivery point on a Google map and turns it into a structured address for
 * the order. The camera starts at a GPS fix or at a default point chosen by the store code, and
 * every camera move copies the screen centre into latitude and longitude. A place chosen in
 * SearchPlacesActivity is resolved to coordinates with the Place Details web service, and the
 * camera moves there. Apply reverse-geocodes the current point through the Geocoding web service
 * using Volley, fills a BaseModel and compares its country code with the store's. A mismatch shows
 * an outside-area alert; otherwise the model goes to AddAddressActivity, or back to the caller
 * when editing. getLatLonByCountry must run before setUpMap so the defaults exist, and mapView
 * stays null until onMapReady.
 */
package com.lorbelia.riva

import android.Manifest.permission
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.lorbelia.riva.Address.AddAddressActivity
import com.lorbelia.riva.Address.Model.BaseModel
import com.lorbelia.riva.Address.SearchPlacesActivity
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

import java.util.Locale

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONObject

/**
 * Represents the Map Location screen to select the affective lat lng for the order.
 */
@Suppress("NAME_SHADOWING", "DEPRECATION")
class MapLocationActivity : BaseActivity(), TouchableWrapper.UpdateMapAfterUserInterection,
        OnMapReadyCallback {
    /**
     * Progress dialog. showProgress replaces it with a new instance each time, and dismissProgress
     * only dismisses the most recent one.
     */
    private var loading: Dialog? = null
    private var appController: AppController? = null
    private var isBackPressed: Boolean = false
    private var strAddress = ""
    private var user_id: String? = null
    /**
     * The point that Apply will geocode. These are nullable and start at 0.0; makeJsonSetAddress
     * treats both-null or both-zero as "no point" and substitutes the store defaults.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    /**
     * The last chosen point. updateLocation copies it into latitude and longitude, so it must be
     * assigned before that call.
     */
    private var markerLocation: LatLng? = null
    /**
     * Null until onMapReady delivers the map, so every map call before then is skipped or guarded.
     */
    private var mapView: GoogleMap? = null
    private var is_from_system = false
    private var is_from_search = false
    private var gps: GPSTracker? = null
    private var locationManager: LocationManager? = null
    private var strProvider: String? = null
    /**
     * Default coordinates set by getLatLonByCountry from the store code; for an unrecognised code
     * they stay 0.0. The getLocation task can overwrite them.
     */
    private var strDefaultLat: Double = 0.toDouble()
    private var strDefaultLong: Double = 0.toDouble()
    private var isEditAddress: Boolean = false
    private var supportmapfragment: MySupportMapFragment? = null
    /**
     * Read only by onUpdateMapAfterUserInterection. No shown code sets it to true, so that guard
     * depends on isMapTouched alone.
     */
    private var boolAnimation_visible: Boolean = false
    private var mCenterLatLong: LatLng? = null
    private val SEARCH_REQUEST_CODE = 200
    /**
     * Zoom level used for every camera move in this screen.
     */
    private val NORMAL_MAPZOOM = 19.0f
    private var strLocation = ""
    private var from = ""
    private var mToolbar: Toolbar? = null
    private var cd: ConnectionDetector? = null
    private var is_loc_asked = false
    private var isSearch: Boolean = false
    private var modelAddress: BaseModel? = null
    private val tag_json_obj = "jobj_req"
    private var strCountry = ""
    /**
     * Country code from the last reverse-geocode. It is never reset between calls, so a response
     * without a country keeps the previous value.
     */
    private var strCountryCode = ""
    /**
     * Used by setAddress as the result code, not a request code, when an edited address is handed
     * back.
     */
    internal val MAP_REQUEST_CODE = 201
    /**
     * Selects request code 8000 instead of 7000 when opening AddAddressActivity, so the checkout
     * result can be forwarded in onActivityResult.
     */
    private var isFromCheckout = false
    private var globalClass: Global? = null

    private var strArea = ""
    private var strCity = ""
    private var strStreet = ""
    private var strPostalCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
/**
 * Initialize the GlobalClass's Context (shared class for all the screens)
 */
        globalClass = Global(this)
        // The layout must be set before init and fontSetter, because both look up views by id.
        setContentView(R.layout.activity_map_location)
        appController = applicationContext as AppController
/**
 * Get specific Location Manager
 */
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val mCriteria = Criteria()
        // Passing false lets the best provider be returned even when it is currently disabled.
        strProvider = locationManager!!.getBestProvider(mCriteria, false)
/**
 * Initialize the required parameter for the particular function/method
 */
        init()
/**
 * Get the specific latitude and longitude defined by the store
 */
        getLatLonByCountry()
/**
 * Apply the specific font for the Font's View Widget based on current language
 */
        fontSetter()
/**
 * Click Listener's for defined widgets
 */
        onClick()
/**
 * Setup the location map
 */
        setUpMap()
    }

    /**
     * Defines the Click Event's for the defined widgets in the screen.
     */
    private fun onClick() {
          // Apply geocodes whatever point latitude and longitude hold at the moment of the tap.
          findViewById<TextView>(R.id.btnApply).setOnClickListener {
          makeJsonSetAddress()
         }

          // The chosen place returns through onActivityResult with SEARCH_REQUEST_CODE.
          findViewById<RelativeLayout>(R.id.relSearch).setOnClickListener {
            is_from_search = true
            intent = Intent(this@MapLocationActivity, SearchPlacesActivity::class.java)
            startActivityForResult(intent, SEARCH_REQUEST_CODE)
        }
          findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setOnClickListener {
            findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility =
                    View.GONE
        }
         // Skips geocoding and opens the address form with the current model. The request code
         // decides how onActivityResult handles the form's result.
         findViewById<Button>(R.id.btnAddManually).setOnClickListener {
            val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
            intent.putExtra("address_model", modelAddress)
            if (isFromCheckout) {
                intent.putExtra("isFromCheckoutToMap", "yes")
                startActivityForResult(intent, 8000)
            } else
                startActivityForResult(intent, 7000)
        }

    }

    /**
     * Creates a custom progress bar that will be displayed until the data is loaded.
     */
    private fun showProgress() {
        // A translucent style with a transparent window background leaves only the custom loading
        // view visible.
        loading = Dialog(this@MapLocationActivity, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        loading!!.show()
        // Touches outside the dialog do not dismiss it, so it stays until dismissProgress runs.
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * The method is used to dismiss the already created progress bar.
     */
    private fun dismissProgress() {
        // init assigns loading before any request can start, so this normally finds a dialog;
        // dismissing one that was never shown has no visible effect.
        if (loading != null) {
            loading!!.dismiss()
        }
    }

    /**
     * Initialize the required parameter to its instance, set up the action bar
     * with its up arrow and read the flags passed in the intent.
     */
    private fun init() {
        user_id = SharedPreferencesManager.getString(this@MapLocationActivity, "user_id", null)

        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val upArrow: Drawable

        // The Arabic layout reads right to left, so its back arrow points right.
        if (AppController.getInstance().isLangArebic) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }

        // SRC_ATOP tints only the arrow's opaque pixels black.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        // Allows vector drawables to be inflated from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.choose_destinateion)

        findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setColorFilter(resources.getColor(R.color.pink_text_color))

        // Gives loading a non-null value before showProgress first runs.
        loading = Dialog(this@MapLocationActivity)
        cd = ConnectionDetector(this@MapLocationActivity)
        // setUpMap reads this tracker's latitude and longitude and treats 0.0 in either as "no
        // fix".
        gps = GPSTracker(this@MapLocationActivity)

        modelAddress = BaseModel()

        // When true, setAddress returns the model to the caller instead of starting
        // AddAddressActivity.
        isEditAddress = intent.hasExtra("isFromEditAddress") && intent.getStringExtra("isFromEditAddress") == "yes"
        if (intent.hasExtra("isFromCheckout") && intent.getStringExtra("isFromCheckout") == "yes") {
            isFromCheckout = true
        }
    }

    /**
     * Creates the alert dialog for the gps if it is disabled
     */
    private fun enableGPSAlert() {
        gps = GPSTracker(this@MapLocationActivity)
        // With no usable location, the user is asked to open the system location settings; Yes
        // also sets is_from_system before leaving.
        if (!gps!!.canGetLocation()) {
            val builder = AlertDialog.Builder(this@MapLocationActivity)
            builder.setMessage("Your GPS seems to be disabled, please enable it.")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { _, _ ->
                        is_from_system = true
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .setNegativeButton("No") { dialog, _ ->
                        dialog.dismiss()
                        // Declining still sets up the map, falling back to the default point or
                        // the alert.
                        setUpMap()
                    }
            val alert = builder.create()
            alert.show()
            val textView = alert.findViewById<View>(android.R.id.message) as TextView
            textView.typeface = appController!!.normalFont
        } else {
            setUpMap()
        }
    }

    /**
     * Apply the specific font for the Font's View Widget based on current language
     */
    private fun fontSetter() {
        findViewById<TextView>(R.id.btnApply).typeface = AppController.getInstance().buttonFont

        findViewById<TextView>(R.id.txtHead).typeface = AppController.getInstance().boldFont
        findViewById<TextView>(R.id.txtSearchText).typeface = AppController.getInstance().normalFont
        findViewById<TextView>(R.id.txtNoLocationAlertMsg).typeface = AppController.getInstance().semiBold
        findViewById<Button>(R.id.btnAddManually).typeface = AppController.getInstance().buttonFont
    }

    /**
     * Sets the map instance for the activity and moves the camera for the
     * particular long and lat.
     */
    private fun setUpMap() {
        try {
            // The map needs Play services. Without them an error dialog with request code 10 is
            // shown and no map is set up.
            val result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(baseContext)
            if (result != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.getErrorDialog(result, this, 10).show()

            } else {
                supportmapfragment = supportFragmentManager.findFragmentById(R.id.map) as MySupportMapFragment
                // The map arrives later in onMapReady, so on the first call mapView is still null
                // and the block further down is skipped.
                supportmapfragment!!.getMapAsync(this)
                if (!isEditAddress) {
                    // A launch flagged as permission-denied shows the no-location alert and starts
                    // from the store default; for example, store "qatar_en" gives 25.286106,
                    // 51.534817.
                    if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                        markerLocation = LatLng(strDefaultLat, strDefaultLong)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else if (gps!!.latitude != 0.0) {
                        if (gps!!.longitude != 0.0) {
                            markerLocation = LatLng(gps!!.latitude,
                                    gps!!.longitude)
                            latitude = markerLocation!!.latitude
                            longitude = markerLocation!!.longitude
                        } else {
                            run {
                                findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        run {
                            findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {
                        findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                        markerLocation = LatLng(strDefaultLat, strDefaultLong)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else if (gps!!.latitude != 0.0) {
                        if (gps!!.longitude != 0.0) {
                            markerLocation = LatLng(gps!!.latitude,
                                    gps!!.longitude)
                            latitude = markerLocation!!.latitude
                            longitude = markerLocation!!.longitude
                        } else {
                            run {
                                findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility =
                                        View.VISIBLE
                            }
                        }
                    } else {
                        run {
                            findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility =
                                    View.VISIBLE
                        }
                    }
                }
                // Runs only when setUpMap is called again after onMapReady has supplied the map,
                // for example from the GPS dialog's No button.
                if (mapView != null) {
                    markerLocation = LatLng(gps!!.latitude,
                            gps!!.longitude)
                    mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation,
                            NORMAL_MAPZOOM))
                    updateLocation()
                    // Returning false lets the map's default my-location behaviour run after the
                    // listener.
                    mapView!!.setOnMyLocationButtonClickListener {
                        markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                        updateLocation()
                        false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The callback method when an item in the options menu is selected.
     * This method is only called when the item is selected and return
     * to its previous function.
     *  @param item
     *              The menu item that was selected.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes the screen without returning a result.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * When the searched address is selected the corresponding lat lng is moved
     * to the screen.
     *
     * @param requestCode
     * The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this
     * result came from.
     * @param resultCode
     * The integer result code returned by the child activity
     * through its setResult().
     * @param data
     * An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // The place id is looked up only when online; offline, the address text is stored but
            // the map does not move.
            SEARCH_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                strAddress = data!!.getStringExtra("address")!!
                val place_id = data.getStringExtra("place_id")
                // isSearch is cleared in preparingList only when the geocoded country code is KW.
                isSearch = true
                if (cd!!.isConnectingToInternet) {
                    makeJsonRetrieveAddress(place_id!!)
                }
            }
            // 7000 is the plain add-address flow; once the form succeeds, this screen closes too.
            7000 -> if (resultCode == Activity.RESULT_OK) {
                finish()
            }
            else -> if (requestCode == 8000) {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("model")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("model", data.getSerializableExtra("model"))
                    returnIntent.putExtra("shipping", data.getSerializableExtra("shipping"))
                    setResult(9000, returnIntent)
                    finish()
                }
            }
        }
    }


    /**
     * Update the current lat lng if the map is scrolled.
     *
     * @param isMapTouched
     * If the map is scrolled to another lat lng it will be true.
     */
    override fun onUpdateMapAfterUserInterection(isMapTouched: Boolean) {
        // Only when isMapTouched is false does this read the camera centre into markerLocation and
        // the coordinates.
        if (mapView != null) {
            if (!boolAnimation_visible && !isMapTouched) {
                markerLocation = mapView!!.cameraPosition.target
                updateLocation()
            }
        }
    }

    /**
     * Stores the latitude and longitude of the current marker location.
     */
    private fun updateLocation() {
        // Throws if markerLocation is null, so each caller assigns it first.
        latitude = markerLocation!!.latitude
        longitude = markerLocation!!.longitude
    }

    /**
     * Update the location map instance when the location for the map is get
     * and returns the map instance got.
     *
     * @param googleMap
     * The map instance that is ready to be used.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap
        // Unless from is "Edit", a 10 pixel bottom padding is applied to the map.
        if (!from.equals("Edit", ignoreCase = true)) {
            mapView!!.setPadding(0, 0, 0, 10)
        }
        // setUpMap may already have chosen a point before the map was ready; the camera starts
        // there.
        if (markerLocation != null)
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))

        // Without either location permission, permission is requested through Global. In that case
        // the my-location layer and the camera listener below are not installed, so panning does
        // not change latitude or longitude.
        if (ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            globalClass!!.requestLocationPermission(this@MapLocationActivity)
        } else {
            mapView!!.isMyLocationEnabled = true
            // This replaces any listener set in setUpMap. It moves the camera to the GPS fix
            // itself, then also lets the default behaviour run.
            mapView!!.setOnMyLocationButtonClickListener {
                markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))
                updateLocation()
                false
            }

            if (mapView != null) {
                // Every camera move copies the centre into latitude and longitude, so Apply
                // geocodes the point under the middle of the screen. For example, panning to 25.3,
                // 51.5 sets latitude to 25.3.
                mapView!!.setOnCameraChangeListener { cameraPosition ->
                    mCenterLatLong = cameraPosition.target
                    // Removes all markers and overlays on each move.
                    mapView?.clear()

                    try {
                        val mLocation = Location("")
                        mLocation.latitude = mCenterLatLong!!.latitude
                        mLocation.longitude = mCenterLatLong!!.longitude

                        // A centre of exactly 0.0, 0.0 leaves the previous latitude and longitude
                        // unchanged; a zero in only one coordinate is still accepted.
                        if (mCenterLatLong?.latitude == 0.0) {
                            if (mCenterLatLong?.longitude == 0.0) {
                                val location = Location("")
                                location.latitude = latitude!!
                                location.longitude = longitude!!

                            } else {
                                latitude = mCenterLatLong?.latitude
                                longitude = mCenterLatLong?.longitude
                            }
                        } else {
                            latitude = mCenterLatLong?.latitude
                            longitude = mCenterLatLong?.longitude
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        }

    }


    /**
     * Create the request to get the address based on the particular lat lng
     * and stores in the Custom Class called BaseModel.
     */
    private fun makeJsonSetAddress() {
        // The progress dialog is dismissed either by the error listener or by setAddress after
        // parsing.
        showProgress()

        // The fallback applies only when both values are null or both are zero. For example, 0.0,
        // 0.0 with store "kuwait_en" becomes 29.36972, 47.97833, while 0.0, 47.9 is sent
        // unchanged.
        if (latitude == null && longitude == null) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        } else if (latitude == 0.0 && longitude == 0.0) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        }

        markerLocation = LatLng(latitude!!, longitude!!)

        // Builds latlng as "lat,lng" and passes the language as Locale.toString, for example
        // "en_US".
        val strurl =
                "https://maps.googleapis.com/maps/api/geocode/json?&latlng=" +
                        latitude + "," + longitude +
                        "&language="+Locale.getDefault()+"&key=YOUR_GOOGLE_MAPS_API_KEY"
        // On success the JSON goes to preparingList. On error only the progress dialog is
        // dismissed and the user sees no message.
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET, strurl, null,
                Response.Listener<JSONObject> { response -> preparingList(response) },
                Response.ErrorListener {
                    dismissProgress()
                }) {}
        // The tag groups the request in the app's shared Volley queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    /**
     * Create the custom address model for required fields from the response and stores in the BaseModel based on the country code.
     */
    private fun preparingList(jsonObj: JSONObject) {
        try {
            val results = jsonObj.getJSONArray("results")
            // A fresh model on every Apply keeps fields from an earlier geocode from leaking into
            // this one; the coordinates are stored as strings.
            modelAddress = BaseModel()
            modelAddress!!.latitude = latitude.toString()
            modelAddress!!.longitude = longitude.toString()
            if (results.length() > 0) {
                // Walks every result, every component and every type. Each match calls its setter
                // again, so later results overwrite earlier ones; if result 0 has route "A" and
                // result 1 has route "B", the street ends up "B".
                for (i in 0 until results.length()) {
                    val address_components = results.getJSONObject(i).getJSONArray("address_components")
                    if (address_components.length() > 0) {
                        for (j in 0 until address_components.length()) {
                            val components = address_components.getJSONObject(j)
                            val types = components.getJSONArray("types")
                            if (types.length() > 0) {
                                for (k in 0 until types.length()) {
                                    if (types.getString(k) == "administrative_area_level_1") {
                                        if (components.has("long_name") && (components.getString("long_name") != "" || components.getString("long_name") != null))
                                            modelAddress!!.setGovernorate(components.getString("long_name"))
                                    }
                                    // A "premise" component sets both the building (short name)
                                    // and, below, the apartment (long name).
                                    if (types.getString(k) == "premise") {
                                        if (components.has("short_name") && (components.getString("short_name") != "" || components.getString("short_name") != null))
                                            modelAddress!!.setBuilding(components.getString("short_name"))
                                    }
                                    // Locality and sublocality both feed the area, so whichever is
                                    // met last wins.
                                    if (types.getString(k) == "locality" || types.getString(k) == "sublocality") {
                                        if (components.has("short_name") && (components.getString("short_name") != "" || components.getString("short_name") != null))
                                            modelAddress!!.setArea(components.getString("short_name"))
                                    }
                                    if (types.getString(k) == "route") {
                                        if (components.has("short_name") && (components.getString("short_name") != "" || components.getString("short_name") != null))
                                            modelAddress!!.setStreet(components.getString("short_name"))
                                    }

                                    if (types.getString(k) == "neighborhood") {
                                        if (components.has("short_name") && (components.getString("short_name") != "" || components.getString("short_name") != null))
                                            modelAddress!!.setBlock_no(components.getString("short_name"))
                                    }

                                    if (types.getString(k) == "premise" || types.getString(k) == "subpremise" || types.getString(k) == "point_of_interest" || types.getString(k) == "airport" || types.getString(k) == "park") {
                                        if (components.has("long_name") && components.getString("long_name") != "" || components.getString("long_name") != null)
                                            modelAddress!!.setApartment(components.getString("long_name"))
                                    }

                                    // The country's long name becomes the model's country and its
                                    // short name the code that setAddress compares against the
                                    // store's.
                                    if (types.getString(k) == "country") {
                                        if (components.has("long_name") && components.getString("long_name") != "" || components.getString("long_name") != null) {
                                            if (components.getString("long_name").equals("kuwait", ignoreCase = true) || components.getString("long_name").equals("\u00d8\u00a7\u00d9\u201e\u00d9\u0192\u00d9\u02c6\u00d9\u0160\u00d8\u00aa", ignoreCase = true))
                                                strCountry = components.getString("long_name")

                                            else
                                                strCountry = components.getString("long_name")
                                            modelAddress!!.setCountry(strCountry)
                                        }
                                        if (components.has("short_name") && components.getString("short_name") != "" || components.getString("short_name") != null) {
                                            strCountryCode = components.getString("short_name")
                                            modelAddress!!.setCountryCode(components.getString("short_name"))
                                            if (components.getString("short_name").equals("KW",
                                                            ignoreCase = true) && isSearch)
                                                isSearch = false
                                        }
                                    }
                                    if (types.getString(k) == "postal_code") {
                                        if (components.has("long_name") && components.getString("long_name") != "" || components.getString("long_name") != null)
                                            modelAddress!!.setPostalcode(components.getString("long_name"))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Formats the point as "lat,lng", for example "29.36972,47.97833".
        strLocation = markerLocation!!.latitude.toString() + "," + markerLocation!!.longitude
        setAddress()
    }

    /**
     * Move to the next screen if the country code is matched else it will show the alert as outside area.
     */
    private fun setAddress() {

        // Worked example: store "qatar_en" maps to "QA". A geocoded "KW" then shows the
        // outside-area alert, while "QA" proceeds. Stores "en" and "ar" map to "", so they always
        // proceed.
        dismissProgress()

        // In edit mode the model is handed back to the caller with MAP_REQUEST_CODE and the screen
        // closes, so no new form is opened.
        if (isEditAddress) {
            if (getCountryCode() != strCountryCode) {
                if (getCountryCode() != "") {
                    findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtNoLocationAlertMsg).text = resources.getString(R.string.outside_area)
                } else {
                    val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
                    intent.putExtra("edit_address_model", modelAddress)
                    setResult(MAP_REQUEST_CODE, intent)
                    finish()
                }
            } else {
                val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
                intent.putExtra("edit_address_model", modelAddress)
                setResult(MAP_REQUEST_CODE, intent)
                finish()
            }
        } else {
            // For a new address the form is opened, and its result is handled in onActivityResult
            // under 7000 or 8000.
            if (getCountryCode() != strCountryCode) {
                if (getCountryCode() != "") {
                    findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtNoLocationAlertMsg).text = resources.getString(R.string.outside_area)
                } else {
                    val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
                    intent.putExtra("address_model", modelAddress)
                    if (isFromCheckout) {
                        intent.putExtra("isFromCheckoutToMap", "yes")
                        startActivityForResult(intent, 8000)
                    } else
                        startActivityForResult(intent, 7000)
                }
            } else {
                val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
                intent.putExtra("address_model", modelAddress)
                if (isFromCheckout) {
                    intent.putExtra("isFromCheckoutToMap", "yes")
                    startActivityForResult(intent, 8000)
                } else
                    startActivityForResult(intent, 7000)
            }
        }
    }

    /**
     * Maps each store code pair to an ISO country code. "en", "ar", null or unknown codes give "",
     * which setAddress treats as no country restriction.
     */
    private fun getCountryCode(): String {
        val mStoreCode = appController!!.storeCode
        if (mStoreCode != null) {
            when (mStoreCode) {
                "kuwait_en", "kuwait_ar" -> return "KW"
                "qatar_en", "qatar_ar" -> return "QA"
                "uae_en", "uae_ar" -> return "AE"
                "oman_en", "oman_ar" -> return "OM"
                "ksa_en", "ksa_ar" -> return "SA"
                "bahrain_en", "bahrain_ar" -> return "BH"
                "en", "ar" -> return ""
            }
        }
        return ""
    }

    /**
     * Create the request to get the address based on the particular place id
     * and stores in the Custom Class called BaseModel.
     *
     * @param place
     * The place for the particular address.
     */
    private fun makeJsonRetrieveAddress(place: String) {
        // Place Details is queried by place id; only the geometry of its response is used.
        val strUrl = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + place + "&key=YOUR_GOOGLE_MAPS_API_KEY"
        // No progress dialog is shown for this request, and failures are ignored, so the map stays
        // where it was.
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET, strUrl, null,
                Response.Listener<JSONObject> { response -> addressListFromPlace(response) },
                Response.ErrorListener {
                }
        ) {}
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    /**
     * Get the particular address list with the help of place id and moves
     * the map to the particular lat lng.

     */
    private fun addressListFromPlace(jsonObj: JSONObject) {
        try {
            // Reads result.geometry.location.lat and lng; a missing level throws and lands in the
            // catch.
            val results = jsonObj.getJSONObject("result")
            val geometry = results.getJSONObject("geometry")
            val location = geometry.getJSONObject("location")
            latitude = location.getDouble("lat")
            longitude = location.getDouble("lng")
            markerLocation = LatLng(latitude!!, longitude!!)

        } catch (e: Exception) {
            e.printStackTrace()
            if (markerLocation == null) return
        }
        // A failed parse keeps the previous marker, so the camera returns to it; with no marker,
        // nothing moves.
        latitude = markerLocation!!.latitude
        longitude = markerLocation!!.longitude

        // Clears overlays and jumps to the place; the camera listener then copies the new centre
        // into the coordinates.
        if (mapView != null) {
            mapView!!.clear()
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))
        }
        is_from_search = false
    }

    override fun onBackPressed() {
        // Flag set before the default back handling closes the screen.
        isBackPressed = true
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        from.equals("Edit", ignoreCase = true)
    }

    /**
     * ResultReceiver for address results; received results are ignored.
     */
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

        }
    }

    /**
     * Get the specific latitude and longitude defined by the store
     */
    private fun getLatLonByCountry() {
        // Each store code pair has its own default point, and "en"/"ar" share one. An unrecognised
        // code leaves 0.0, 0.0, which makeJsonSetAddress would then send as is.
        val mStoreCode = appController!!.storeCode
        if (mStoreCode != null) {
            when (mStoreCode) {
                "kuwait_en", "kuwait_ar" -> {
                    strDefaultLat = 29.36972
                    strDefaultLong = 47.97833
                }
                "qatar_en", "qatar_ar" -> {
                    strDefaultLat = 25.286106
                    strDefaultLong = 51.534817
                }
                "bahrain_en", "bahrain_ar" -> {
                    strDefaultLat = 26.201
                    strDefaultLong = 50.606998
                }
                "uae_en", "uae_ar" -> {
                    strDefaultLat = 25.276987
                    strDefaultLong = 55.296249
                }
                "oman_en", "oman_ar" -> {
                    strDefaultLat = 23.614328
                    strDefaultLong = 58.545284
                }
                "ksa_en", "ksa_ar" -> {
                    strDefaultLat = 24.774265
                    strDefaultLong = 46.738586
                }
                "en", "ar" -> {
                    strDefaultLat = 40.730610
                    strDefaultLong = -73.935242
                }
            }

        }
    }

    /**
     * Fetches the default lat lng from the IP lookup service and moves the map to it.
     */
    inner class getLocation : AsyncTask<String, String, String>() {
        /**
         * Runs on the main thread after doInBackground and expects both mapView and markerLocation
         * to be set.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            mapView!!.clear()
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))
        }


        /**
         * Runs off the main thread with a blocking HTTP call to ip-api.com. It returns the "lat"
         * string, "0.00", or "" when the response has no entity.
         */
        override fun doInBackground(vararg strings: String): String {
            var strLat = ""
            try {
                val httpclient = DefaultHttpClient()
                val strUrl = "https://pro.ip-api.com/json/?key=" + resources.getString(R.string.ip_add_key)
                val response = httpclient.execute(HttpGet(strUrl))
                // With no response body the defaults and the marker stay unchanged.
                val jsonResponse = response.entity ?: return ""
                val strResponse = EntityUtils.toString(jsonResponse)
                val lsonObject = JSONObject(strResponse)
                if (lsonObject.equals("") || lsonObject.equals("null")) {
                    strLat = "0.00"
                } else {
                    strLat = lsonObject.getString("lat")
                    try {
                        val strLong = lsonObject.getString("lon")
                        // Both strings must parse; for example "29.37" becomes 29.37. If either
                        // fails, the method returns early and the marker is not moved.
                        strDefaultLat = java.lang.Double.parseDouble(strLat)
                        strDefaultLong = java.lang.Double.parseDouble(strLong)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return strLat
                    }

                }
                // Runs in the background thread and sets the marker and coordinates from whatever
                // the defaults now hold.
                markerLocation = LatLng(strDefaultLat, strDefaultLong)
                updateLocation()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return strLat
        }
    }

    /**
     * The Android framework will forward all recorded touch events through
     * this method for the current Activity.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Reports every touch to InstabugTrackingDelegate before normal dispatch, so tracking sees
        // the event even if a child view consumes it.
        InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this@MapLocationActivity);
        return super.dispatchTouchEvent(ev)
    }
}
