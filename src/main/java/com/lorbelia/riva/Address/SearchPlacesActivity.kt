/*
 * Lets the user type a place name, asks the Google Places Autocomplete web service for matches on
 * each text change, lists them, and hands the chosen match back to the calling activity. Each
 * keystroke runs a connectivity check and then makeJsonSetAddress, which builds the request URL,
 * cancels any request still pending and queues the new one. The response goes to preparingList,
 * which rebuilds arrLstPlaces, swaps in a new adapter and sets the row click handler. A row tap
 * returns that entry's address and place id with RESULT_OK and closes the screen.
 */
package com.lorbelia.riva.Address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.lorbelia.riva.Address.Adapter.PlacesAdapter
import com.lorbelia.riva.Address.Model.BaseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.google.android.material.snackbar.Snackbar
import com.instabug.library.InstabugTrackingDelegate
import kotlinx.android.synthetic.main.activity_search_places.*
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

class SearchPlacesActivity : BaseActivity() {
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null

    /**
     * Rebuilt for every response; the click handler reads entries by position from this list, so
     * it must stay the same list the adapter shows.
     */
    private var arrLstPlaces: ArrayList<BaseModel>? = null
    private var adapter: PlacesAdapter? = null
    private val tag_json_obj = "jobj_req"
    private var appController: AppController? = null
    /**
     * Only the newest request is kept, so a fast typist's older queries are cancelled and their
     * late responses cannot overwrite newer results.
     */
    private var lastPlacesRequest: JsonObjectRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_places)

        cd = ConnectionDetector(this@SearchPlacesActivity)
        globalClass = Global(this@SearchPlacesActivity)
        appController = applicationContext as AppController

        txtCancel.typeface = AppController.instance!!.boldFont

        imgClear.setOnClickListener { edtSearch.setText("") }
        txtCancel.setOnClickListener { onBackPressed() }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is visible only while there is text.
                if (s.toString().isNotEmpty()) {
                    imgClear.visibility = View.VISIBLE
                } else {
                    imgClear.visibility = View.GONE
                }
                // Every change, including clearing to empty, sends a request when online; offline,
                // a snackbar is shown and the current list stays as it is.
                if (cd!!.isConnectingToInternet) {
                    makeJsonSetAddress(s.toString())
                } else {
                    Snackbar.make(relMain, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun makeJsonSetAddress(place: String) {
        var apiKey = ""
        apiKey = place
        var strGetData = ""
        try {
            // The input is URL-encoded so spaces and '&' keep the query intact, e.g. "Main St &
            // 5th" becomes "Main+St+%26+5th". If encoding throws, strGetData stays empty and no
            // input parameter is sent.
            strGetData = "input=" + URLEncoder.encode(apiKey, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // countryLocale is joined in as a raw query fragment between '&' separators, so it must
        // already be in key=value form.
        val strParams = strGetData + "&" + appController!!.countryLocale + "&sensor=false&key=YOUR_GOOGLE_PLACES_API_KEY"
        val url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + strParams
        val jsonObjReq = object : JsonObjectRequest(Request.Method.GET,
                url, null,
                Response.Listener { response -> preparingList(response) }, Response.ErrorListener { error: VolleyError ->

        }) {

        }
        lastPlacesRequest?.cancel()
        lastPlacesRequest = jsonObjReq
        // Sent through the app-wide request queue under the shared tag.
        AppController.instance!!.addToRequestQueue(jsonObjReq, tag_json_obj)
    }

    private fun preparingList(jsonObj: JSONObject) {
        try {
            // A new list is made before parsing. If a JSONException is thrown partway through, it
            // keeps the predictions parsed before the failure. If "predictions" is missing, it
            // stays empty and the list view clears.
            arrLstPlaces = ArrayList()

            // Getting JSON Array node
            val contacts = jsonObj.getJSONArray("predictions")

            // looping through all predictions
            val size = contacts.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val c = contacts.getJSONObject(i)
                    val location = BaseModel()
                    // secondary_text is optional; without it the address is an empty string.
                    if (c.has("structured_formatting") && c.getJSONObject("structured_formatting").has("secondary_text")) {
                        location.address = c.getJSONObject("structured_formatting").getString("secondary_text")
                    } else {
                        location.address = ""
                    }
                    // place_id and terms are required. A prediction missing either throws, which
                    // ends the loop for it and for all later predictions.
                    location.placeID = c.getString("place_id")
                    val arrTerms = c.getJSONArray("terms")
                    val arrSize = arrTerms.length()
                    // The name always comes from the first term
                    for (j in 0 until arrSize) {
                        location.name = arrTerms.getJSONObject(0).getString("value")
                    }
                    arrLstPlaces!!.add(location)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // A new adapter is made for each response instead of updating the old one.
            adapter = PlacesAdapter(this, arrLstPlaces!!)
            listView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Set again on every response; position indexes arrLstPlaces, the same list given to the
        // adapter.
        listView.setOnItemClickListener { parent, view, position, id ->
            if (view != null) {
                // Hides the keyboard using the tapped row's window token.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            val location = arrLstPlaces!!.get(position)
            val backIntent = Intent()
            // The caller gets the secondary text as "address" and the place id, but not the name
            // taken from the terms.
            backIntent.putExtra("address", location.address)
            backIntent.putExtra("place_id", location.placeID)
            setResult(Activity.RESULT_OK, backIntent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.MODEL != "A0001") {
            Runtime.getRuntime().gc()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch is reported to Instabug before normal dispatch.
        InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this)
        return super.dispatchTouchEvent(ev)
    }
}
