/*
 * Shows a map screen and keeps one chosen point as `markerLocation`, mirrored into the public
 * `latitude`/`longitude` fields by `updateLocation`. `onCreate` asks for the map asynchronously,
 * and `onMapReady` stores it and enables the my-location layer when coarse location permission is
 * granted. Each `onResume` runs `enableGPSAlert`. If the tracker cannot get a location, a dialog
 * offers the location settings or goes on with `setUpMap`. Otherwise a loading dialog shows, a
 * background thread waits three seconds, and the UI thread runs `setUpMap` and then replaces the
 * point with the GPS fix.
 */
package com.lorbelia.riva.Address

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.lorbelia.riva.R
import com.lorbelia.riva.Stores.StoreData
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class MapAddressActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Zoom level `onMapReady` uses for its first camera move.
     */
    private val NORMAL_MAPZOOM = 12f

    /**
     * Null or 0.0 in both fields counts as unset, and `setUpMap` then writes the built-in default
     * pair into them.
     */
    var latitude:Double? = null
    var longitude:Double? = null
    /**
     * Written by `setUpMap`, the GPS callbacks and the camera target. Read only through
     * `updateLocation` and `onMapReady`.
     */
    private var markerLocation:LatLng? = null
    private var supportmapfragment: SupportMapFragment? = null
    private var mapView: GoogleMap? = null
    private var gps: GPSTracker? = null
    var mMapIsTouched:Boolean = false
    var arryListProduct: ArrayList<StoreData> = ArrayList<StoreData>()
    private var loading: Dialog? = null
    private var mToolbar: Toolbar? = null
    private var globalClass: Global? = null
    private var title:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_address)

        gps = GPSTracker(this)
        globalClass = Global(this)
        loading = Dialog(this)

        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        var upArrow: Drawable
        // The arrow direction follows the app language. `SRC_ATOP` keeps the drawable's shape but
        // paints it black.
        if (AppController.instance.isLangArebic())
            upArrow = this.resources.getDrawable(R.drawable.ic_arrow_right)
        else
            upArrow = this.resources.getDrawable(R.drawable.ic_arrow_left)
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.our_stores)
        findViewById<TextView>(R.id.txtHead).typeface = AppController.instance.boldFont

        // A non-null cast, so a missing or different fragment throws here. If the map becomes
        // ready before `markerLocation` is set, `onMapReady` does not move the camera.
        supportmapfragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        supportmapfragment!!.getMapAsync(this)
    }

    /**
     * These only read and write the `title` field and do not change the header text.
     */
    fun getTitle_2(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    private fun enableGPSAlert() {
        // A fresh tracker is built on every call, so `canGetLocation` reflects the current
        // settings.
        gps = GPSTracker(this)
        if (!gps!!.canGetLocation()) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.enable_gps))
                    .setCancelable(false)
                    .setPositiveButton(resources.getString(R.string.yes), DialogInterface.OnClickListener { dialog, id ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    })
                    .setNegativeButton(resources.getString(R.string.no), DialogInterface.OnClickListener { dialog, id ->
                        dialog.dismiss()
                        // Going on without a GPS fix means `setUpMap` uses the existing fields or
                        // the default pair.
                        setUpMap()
                    })
            val alert = builder.create()
            alert.show()
            alert.getButton(AlertDialog.BUTTON_POSITIVE).typeface = AppController.instance.semiBold
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).typeface = AppController.instance.semiBold
            (alert.findViewById<View>(android.R.id.message) as TextView).typeface = AppController.instance.normalFont
        } else {
            showProgress()
            val thread = object: Thread() {
                override fun run() {
                    try {
                        // A fixed three-second wait before the fix is read. An interrupt just ends
                        // the wait early.
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) { }

                    // The map, dialog and fields are touched here, so the work is posted to the UI
                    // thread.
                    runOnUiThread {
                        setUpMap()

                        if (loading != null)
                            if (loading!!.isShowing)
                                loading!!.dismiss()

                        // This runs after `setUpMap`, so the GPS fix overwrites whatever
                        // `setUpMap` chose. For example, with null fields `setUpMap` stores the
                        // default pair, and then these lines replace both fields with the
                        // tracker's coordinates.
                        val latitude = gps!!.getLatitude()
                        val longitudeGPS = gps!!.getLongitude()
                        markerLocation = LatLng(latitude, longitudeGPS)
                        updateLocation()
                    }
                }
            }
            thread.start()
        }
    }

    private fun setUpMap() {
        try {
            // Any result other than `SUCCESS` shows the Play Services error dialog with request
            // code 10 and skips the map setup.
            val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(baseContext)
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
                val requestCode = 10
                val dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode)
                dialog.show()
            } else { // Google Play Services are available
                // Getting reference to the SupportMapFragment of the layout
                supportmapfragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
                supportmapfragment!!.getMapAsync(this)

                gps = GPSTracker(this)
                val latitude = gps!!.getLatitude()
                val longitude = gps!!.getLongitude()
                // Both branches below overwrite this value, so the tracker reading here does not
                // reach the result.
                markerLocation = LatLng(latitude, longitude)

                // Both null or both 0.0 selects the default pair. If only one field is null, the
                // `!!` in the else branch throws, and the catch below ends the method.
                if ((this.latitude == null && this.longitude == null) || (this.latitude == 0.0 && this.longitude == 0.0)) {
                    this.latitude = 29.368973
                    this.longitude = 47.979767
                    markerLocation = LatLng(this.latitude!!, this.longitude!!)
                } else {
                    markerLocation = LatLng(this.latitude!!, this.longitude!!)
                }

                this.latitude = markerLocation!!.latitude
                this.longitude  = markerLocation!!.longitude

                // The listeners are attached only once the map exists and coarse permission is
                // granted. Otherwise the method returns without them.
                if (mapView != null) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }

                    mapView!!.setMyLocationEnabled(true)
                    mapView!!.setOnMyLocationButtonClickListener {
                        val latitude = gps!!.getLatitude()
                        val longitudeGPS = gps!!.getLongitude()
                        markerLocation = LatLng(latitude, longitudeGPS)
                        updateLocation()
                        // Returning `false` lets the map's default move to the user's location go
                        // ahead after the fix is recorded.
                        false
                    }

                    // The listener is empty, so camera changes do nothing here.
                    mapView!!.setOnCameraChangeListener(GoogleMap.OnCameraChangeListener { })
                }
            }
        } catch (ex: Exception) {
            // Any failure, including the fragment cast or a missing field, is only printed.
            ex.printStackTrace()
        }
    }

    private fun updateLocation() {
        latitude = markerLocation!!.latitude
        longitude = markerLocation!!.longitude
    }

    fun onUpdateMapAfterUserInterection(isMapTouched:Boolean) {
        // Follow the camera target only while the map isn't being touched
        if (mapView != null) {
            if (!isMapTouched) {
                // The camera's centre becomes the chosen point.
                markerLocation = mapView!!.cameraPosition.target
                updateLocation()
            }
        }
    }

    /**
     * Reverse-geocodes at most one result and returns its first address line. With no result or an
     * `IOException`, it returns the initial empty `strAddress`.
     */
    fun getAddressFromLocation(latitude: Double, longitude: Double, context:Context):String {
        var strAddress = ""
        val geocoder = Geocoder(context, Locale.getDefault())
        var addresses:List<Address>? = null
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (addresses != null && addresses.size > 0) {
                var sublocality = addresses[0].getAddressLine(0)
                strAddress += sublocality
            }
        } catch (e: IOException) { }

        return strAddress
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap
        // Without permission it asks through `Global` and returns, leaving the map with no
        // my-location layer or camera move.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            globalClass!!.requestLocationPermission(this)
            return
        }
        mapView!!.setMyLocationEnabled(true)
        // Adds 10 pixels of bottom padding to the map.
        mapView!!.setPadding(0,0,0,10)
        if (markerLocation != null)
            mapView!!.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation!!, NORMAL_MAPZOOM))
    }

    private fun showProgress() {
        // Each call builds a new translucent dialog and drops the reference to the previous one.
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        // Touches outside do not close it, so it stays until the UI-thread block dismisses it.
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the GPS check repeats after returning from settings.
        enableGPSAlert()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
