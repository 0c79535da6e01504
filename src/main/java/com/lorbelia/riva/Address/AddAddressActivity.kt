/*
 * Collects a shipping address and sends it to the server, either as a new address or as an edit of
 * one passed in the launching intent. onCreate sets up the toolbar, form and fonts, then downloads
 * the country, region and city tree on a background task when the device is online. The task's
 * onPostExecute builds the country spinner and preselects country, region and city. Choosing a
 * country calls setState, which fills the region spinner; choosing a region calls setCity, which
 * fills the city spinner. Chosen values live in the str* fields, which validation refreshes from
 * the text boxes before addAddress or editAddress posts them through RxJava. A map picker can
 * return a BaseModel whose parts refill the form, and the outcome goes back to the caller through
 * setResult.
 */
package com.lorbelia.riva.Address

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lorbelia.riva.Address.AddressData.Data.ShippingAddressList.ShippingAddres
import com.lorbelia.riva.Address.Adapter.CitySpinnerAdapter
import com.lorbelia.riva.Address.Model.AddRequestModel
import com.lorbelia.riva.Address.Model.BaseModel
import com.lorbelia.riva.Address.Model.CountryList
import com.lorbelia.riva.Address.Model.EditRequestModel
import com.lorbelia.riva.MapLocationActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.android.synthetic.main.custom_alert.*

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Form screen whose state is mostly plain strings: each str* field mirrors one input or one
 * spinner choice, and both request builders read these fields directly. Spinners are hidden behind
 * text views that forward taps, so the visible label and the stored value are set separately and
 * must be kept in step.
 */
class AddAddressActivity : BaseActivity() {

    /**
     * The five fonts are filled in setTypeface; typeNormal is also read by LocationAdapter when it
     * draws rows, so setTypeface must run before the location spinner is first drawn.
     */
    internal lateinit var typeNormal: Typeface
    internal lateinit var typeSemibold: Typeface
    internal lateinit var typeMedium: Typeface
    internal lateinit var typeButton: Typeface
    internal lateinit var typeTabFont: Typeface
    internal lateinit var globalClass: Global
    private var mToolbar: Toolbar? = null
    /**
     * Address parts returned by the map picker, or passed in as the address_model extra.
     * addAddress reads its latitude and longitude with non-null assertions, so one of those two
     * sources must have set it before a new address is saved.
     */
    private var modelAddress: BaseModel? = null

    /**
     * Raw country array kept from the background download; onActivityResult and onPostExecute walk
     * it again to find the phone code and code of the country the map returned. Both read it with
     * a non-null assertion, so they depend on the download having succeeded.
     */
    private var arrCountryList: JSONArray? = null
    /**
     * Current progress dialog, created by showProgress and closed by dismissProgress.
     */
    private var loading: Dialog? = null
    internal lateinit var appController: AppController
    /**
     * Starts empty and is replaced by the downloaded list only in edit mode; onActivityResult
     * matches the map's country code against it, and while it is empty that lookup finds nothing
     * and the address fields are cleared instead.
     */
    private var arrListRivaSupportedCountries: ArrayList<CountryList.Combination.Website>? = ArrayList()

    /**
     * True when the selected country needs a postcode; set on country selection and in
     * onPostExecute, and checked by validation.
     */
    var zip_required: Boolean = false

    private var gps: GPSTracker? = null
    /**
     * Set only when launched with from = "edit"; validation then calls editAddress instead of
     * addAddress, and the save button shows the update label.
     */
    private var is_edit: Boolean = false
    /**
     * Filled from shared preferences in onResume, so each request carries the user id that is
     * current when the screen comes back to the front.
     */
    private var strUserId = ""
    private var strFname = ""
    private var strLastName = ""
    private var strCompany = ""
    private var strCity = ""
    /**
     * Code of the chosen city; written by the city spinner and by the preselection loops that
     * match a region's city list.
     */
    private var strCity_Id = ""
    private var straddressLine = ""
    private var strTelPhone = ""
    private var strStreet = ""
    private var strPostcode = ""
    private var strLocation = ""
    private var strBlock = ""
    private var strHouse = ""
    /**
     * Region name; setState and the preselection code write it, and validation then overwrites it
     * with the text of edtState, which those same paths keep equal to it.
     */
    internal var strRegion = ""
    private var strNotes = ""
    /**
     * "1" or "0" once the default-shipping box is clicked. Setting isChecked from code does not
     * fire the click listener, so an edited address keeps the empty value unless the user taps the
     * box.
     */
    private var strIsdefault = ""
    internal var strCountry = ""
    private var strArea = ""
    private var strFloor = ""
    private var strFlat = ""
    /**
     * Country code used for the area, block and mobile rules and sent as the country id; it
     * differs from strCountry, which holds the display label.
     */
    internal var strCountry_id = ""
    internal var strRegion_Id = ""
    private var strMobileNumber = ""
    private var strFax = ""
    private var addreessId = ""
    /**
     * Screen mode taken from the "from" extra: "edit" loads an existing address, "checkout" makes
     * back and up return RESULT_CANCELED, and any other value behaves as a plain add.
     */
    private var strFrom = "Add"
    /**
     * Shared by the location permission request and the map picker activity, so
     * onRequestPermissionsResult and onActivityResult both branch on this one code.
     */
    internal val MAP_REQUEST_CODE = 201
    /**
     * Coordinates kept as strings; when both are non-empty a static map preview replaces the
     * pick-on-map row, and editAddress sends them as they are.
     */
    private var editAddressLatitude = ""
    private var editAddressLongitude = ""
    /**
     * Holds the add and edit request subscriptions.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Set when the user is sent to the system location settings from the GPS dialog.
     */
    private var is_from_system: Boolean = false

    /**
     * initToolbar must run before init: it sets the add title, and init then replaces it with the
     * edit title when the screen is in edit mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        initToolbar()
        init()
        setTypeface()
    }

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)

        // Non-null assertion: setSupportActionBar was just given the toolbar, so an action bar is
        // expected to exist here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The back arrow points left by default and right when the app language is Arabic, so it
        // matches the right-to-left layout.
        var upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        }
        // Tints the chosen arrow black so it shows on the toolbar.
        upArrow!!.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Default heading; init swaps it for the edit heading when the intent asks for edit mode.
        txtHead.text = resources.getString(R.string.add_address)

    }

    /**
     * Builds the form: it marks area and block labels as required for the store's country,
     * installs the location-type spinner and the tap forwarders, loads an existing address in edit
     * mode, and starts the country download. The field values it sets here may be overwritten
     * later by onPostExecute once countries arrive.
     */
    private fun init() {
        appController = applicationContext as AppController

        gps = GPSTracker(this)

        globalClass = Global(this)

        // Uses the store's country code, since no country has been picked yet; checkOptional
        // repeats this check later with the selected country's code.
        if (AppController.getInstance()
                .isAreaMandatoryForCountry(AppController.getInstance().getCountryCode())
        ) {
            // Required labels are built as the label text in black followed by a red "*", so
            // "Area" becomes "Area*" with only the star in red.
            val builder: SpannableStringBuilder? = SpannableStringBuilder()
            val endAccountString = resources.getString(R.string.area)
            val spannableString =
                SpannableString(endAccountString)
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                endAccountString.length,
                0
            )
            builder?.append(spannableString)


            val requiredString = SpannableString("*")
            requiredString.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                1,
                0
            )
            builder?.append(requiredString)

            txtArea.setText(builder, TextView.BufferType.SPANNABLE)
        } else {
            txtArea.setText(resources.getString(R.string.area))
        }


        // Same required-star treatment for the block label, again judged by the store's country.
        if (AppController.getInstance()
                .isBlockMandatoryForCountry(AppController.getInstance().getCountryCode())
        ) {
            val builder: SpannableStringBuilder? = SpannableStringBuilder()
            val endAccountString = resources.getString(R.string.block1_nonmadate)
            val spannableString =
                SpannableString(endAccountString)
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                endAccountString.length,
                0
            )
            builder?.append(spannableString)


            val requiredString = SpannableString("*")
            requiredString.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                1,
                0
            )
            builder?.append(requiredString)

            txtBlock.setText(builder, TextView.BufferType.SPANNABLE)
        } else {
            txtBlock.setText(resources.getString(R.string.block1_nonmadate))
        }

        // Location and country start blank; the country label is filled once the list downloads or
        // an address is loaded.
        txtSelectionLocation.text = ""
        txtSelectedCountry.text = ""

        // Regions are picked from the spinner row by default; the free-text state box stays hidden
        // and is only written to from code.
        edtState.visibility = View.GONE
        relState.visibility = View.VISIBLE

        // Phone-code boxes are read-only and are filled with "+" and the selected country's phone
        // code.
        edtPhoneCode.isEnabled = false
        edtPhoneCodeLand.isEnabled = false



        chkShip.visibility = View.VISIBLE
        // Created before any request can be posted, because addAddress and editAddress add to it
        // through a safe call that would do nothing on null.
        mCompositeDisposable = CompositeDisposable()

        // A click listener, not a change listener, so only user taps update strIsdefault.
        chkShip.setOnClickListener {
            if (chkShip.isChecked) {
                strIsdefault = "1"
            } else {
                strIsdefault = "0"
            }
        }
        // Passing false for animate sets the starting placeholder without a visible spinner
        // animation.
        spinLocation.setSelection(0, false)

        spinCountry.setSelection(0, false)
        spinState.setSelection(0, false)
        // Entry 0 of this array is the placeholder; entries 1 to 3 map, in order, to the location
        // codes in the listener below and in setAddress.
        val type = resources.getStringArray(R.array.location_type)

        val adapter =
            LocationAdapter(this@AddAddressActivity, R.layout.spinner_items, type, resources)
        spinLocation.adapter = adapter

        // Picking a location type stores the server code and shows the business fields only for an
        // office.
        spinLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parentView: AdapterView<*>, selectedItemView: View,
                position: Int, id: Long
            ) {


                // Position 0 is the placeholder, so choosing it changes neither the stored code
                // nor the business section.
                when (position) {
                    0 -> {
                    }
                    1 -> {
                        linBusiness.visibility = View.GONE
                        // These code strings are sent to the server as written and must match
                        // those that setAddress compares against.
                        strLocation = "residental_house"
                    }

                    2 -> {
                        linBusiness.visibility = View.GONE
                        strLocation = "residental_flat"
                    }

                    3 -> {
                        linBusiness.visibility = View.VISIBLE
                        strLocation = "business_office"
                    }
                }
                // The label is left unchanged for the placeholder, so the first automatic
                // selection of position 0 does not overwrite what setAddress put there.
                if (position != 0) {
                    val selectedCountry = type[position]
                    txtSelectionLocation.text = selectedCountry

                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}

        }

        // The spinners are hidden behind text views; a tap on the text view opens the matching
        // spinner's dropdown.
        txtSelectedCountry.setOnClickListener {
            spinCountry.performClick()
        }
        txtSelectionLocation.setOnClickListener {
            spinLocation.performClick()
        }

        txtSelectState.setOnClickListener {
            spinState.performClick()
        }

        txtSelectCity.setOnClickListener {
            spinCity.performClick()
        }

        // Saving always goes through validation, which decides between adding and editing.
        btnSaveAddress.setOnClickListener {
            validation()
        }

        // Both map entry points run the permission check, which either asks for permission or
        // opens the map picker.
        linMapLocation.setOnClickListener {
            checkLocationPermission()
        }

        txtEditMap.setOnClickListener {
            checkLocationPermission()
        }

        // Without a "from" extra the screen stays in add mode and both map rows are hidden.
        if (intent.hasExtra("from")) {
            strFrom = intent.getStringExtra("from").toString()

            if (strFrom == "edit") {
                txtHead.text = resources.getString(R.string.edit_add)
                btnSaveAddress.text = resources.getString(R.string.update_address)
                is_edit = true
                // The edited address arrives as a serialized ShippingAddres; its city, latitude
                // and longitude are read with non-null assertions, so the caller must supply them.
                val addres =
                    intent.getSerializableExtra("model") as ShippingAddres
                // setAddress fills the form and the country and region ids that onPostExecute
                // later uses to preselect spinners.
                setAddress(addres)
                strCity = addres.getCity()!!
                editAddressLatitude = addres.getLatitude()!!
                editAddressLongitude = addres.getLongitude()!!
                txtMapAddress.text =
                    globalClass.getAddress(
                        addres
                    )
                // The static map preview is shown only when both coordinates are present;
                // otherwise the pick-on-map row is shown so a location can be chosen.
                if (editAddressLatitude.isNotEmpty() && editAddressLongitude.isNotEmpty()
                ) {
                    relEditAddressMap.visibility = View.VISIBLE
                    linMapLocation.visibility = View.GONE
                    // Static map image URL with one marker at the saved coordinates and a fixed
                    // zoom and size.
                    val imgStaticMapUrl =
                        "http://maps.google.com/maps/api/staticmap?markers=" + editAddressLatitude + "," + editAddressLongitude + "&zoom=12&size=150x150&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY"
                    Global.loadImagesUsingCoil(
                        this@AddAddressActivity,
                        imgStaticMapUrl,
                        imgStaticMap
                    )
                } else {
                    relEditAddressMap.visibility = View.GONE
                    linMapLocation.visibility = View.VISIBLE
                }
            } else {
                // Outside edit mode neither the preview nor the pick-on-map row is visible.
                relEditAddressMap.visibility = View.GONE
                linMapLocation.visibility = View.GONE
            }
        } else {
            relEditAddressMap.visibility = View.GONE
            linMapLocation.visibility = View.GONE
        }

        // The country download runs only when a connection is reported; without it the country
        // spinner stays empty, strCountry stays blank, and validation stops at the country check.
        if (NetworkUtil.getConnectivityStatus(this) != 0) asyncCountries().execute()


    }

    /**
     * Applies the app's fonts: labels get the bold font, inputs the normal one, and the save
     * button the button font; typeMedium is given the semibold font.
     */
    private fun setTypeface() {

        appController = applicationContext as AppController

        typeMedium = appController.getSemiBold()
        typeNormal = appController.getNormalFont()
        typeSemibold = appController.getSemiBold()
        typeButton = appController.getButtonFont()
        typeTabFont = appController.getBoldFont()

        txtHead.typeface = AppController.getInstance().getBoldFont()

        txtFirstName.typeface = typeTabFont
        txtSecondName.typeface = typeTabFont
        edtFirstName.typeface = typeNormal
        edtSecondName.typeface = typeNormal
        txtLocationType.typeface = typeTabFont
        txtSelectionLocation.typeface = typeTabFont
        txtBlock.typeface = typeTabFont
        edtBlock.typeface = typeNormal
        txtArea.typeface = typeTabFont
        edtArea.typeface = typeNormal
        txtFloor.typeface = typeTabFont
        edtFloor.typeface = typeNormal
        txtFlat.typeface = typeTabFont
        edtFlat.typeface = typeNormal
        txtStreet.typeface = typeTabFont
        edtStreet.typeface = typeNormal
        txtHouse.typeface = typeTabFont
        edtHouse.typeface = typeNormal
        txtMobile.typeface = typeTabFont
        txtPhoneCodeMobile.typeface = typeTabFont
        edtMobile.typeface = typeNormal
        txtLandline.typeface = typeTabFont
        txtPhoneCodeLandLine.typeface = typeTabFont
        edtLandline.typeface = typeNormal
        txtCountry.typeface = typeTabFont
        txtSelectedCountry.typeface = typeNormal
        txtSelectState.typeface = typeNormal
        txtCity.typeface = typeTabFont
        edtCity.typeface = typeNormal
        txtZipcode.typeface = typeTabFont
        edtZipcode.typeface = typeNormal
        txtState.typeface = typeTabFont
        edtState.typeface = typeNormal
        edtPhoneCode.typeface = typeNormal
        edtPhoneCodeLand.typeface = typeNormal
        txtExtraDirections.typeface = typeNormal
        edtExtraDirections.typeface = typeNormal
        edtNotes.typeface = typeNormal
        edtFax.typeface = typeNormal
        edtCompany.typeface = typeNormal
        txtNotes.typeface = typeTabFont
        txtCompany.typeface = typeTabFont
        txtFax.typeface = typeTabFont
        chkShip.typeface = typeNormal
        btnSaveAddress.typeface = typeButton
        txtSetFromMap.typeface = typeMedium
        txtMapAddress.typeface = typeMedium
        txtEditMap.typeface = typeMedium
    }

    /**
     * Copies every text box into its field and then checks the rules in a fixed order, showing one
     * snackbar for the first failure and sending nothing. Only when every check passes does it
     * call editAddress or addAddress. Country comes from the spinner or loaded address rather than
     * a box, and city and region are read from edtCity and edtState, which the spinners keep
     * filled.
     */
    private fun validation() {
        strFname = edtFirstName.text.toString()
        strLastName = edtSecondName.text.toString()
        strCompany = edtCompany.text.toString()
        strTelPhone = edtLandline.text.toString()
        strMobileNumber = edtMobile.text.toString()
        strBlock = edtBlock.text.toString()
        strStreet = edtStreet.text.toString()
        strRegion = edtState.text.toString()
        straddressLine = edtExtraDirections.text.toString()
        strPostcode = edtZipcode.text.toString()
        strCity = edtCity.text.toString()
        strHouse = edtHouse.text.toString()
        strNotes = edtNotes.text.toString()
        strFax = edtFax.text.toString()

        strArea = edtArea.text.toString()
        strFloor = edtFloor.text.toString()
        strFlat = edtFlat.text.toString()

        // Branches are tried top to bottom, so an empty first name is reported before anything
        // else, even when several fields are wrong.
        when {
            strFname.isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_first_name)
            )
            strLastName.isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_last_name)
            )
            strCountry.isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_country)
            )
            // Region is required only while its row is visible; countries without regions hide
            // that row in onPostExecute, and then this check is skipped.
            relState.visibility == View.VISIBLE && strRegion.isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_region)
            )
            strCity.isEmpty() ->
                Global.showSnackbar(
                    addScroll,
                    resources.getString(R.string.add_city)
                )
            // Area and block use the selected country's code here, not the store's country used
            // for the labels in init.
            AppController.getInstance()
                .isAreaMandatoryForCountry(strCountry_id) && strArea.trim().isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.enter_area)
            )
            AppController.getInstance()
                .isBlockMandatoryForCountry(strCountry_id) && strBlock.trim().isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.enter_block)
            )
            // Street is required; spaces alone count as empty because of the trim.
            strStreet.trim().isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_street)
            )
            // Trimmed street text of one or two characters is rejected, so "ab" fails and "abc"
            // passes; empty text was already caught above.
            strStreet.trim().length in 1..2 -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.enter_valid_street)
            )
            strHouse.trim().isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.enter_house_building)
            )
            // Postcode is needed only while zip_required is true, as set by the country choice.
            zip_required && strPostcode.trim().isEmpty() -> Global.showSnackbar(
                addScroll,
                resources.getString(R.string.add_postcode)
            )

            (!Global.isInternational(strCountry_id) && strMobileNumber.length != Global.getMobileNoLimitBasedOnCountry(
                strCountry_id
            )) -> {
                Global.showSnackbar(
                    addScroll,
                    resources.getString(R.string.invalid_mobile)
                )
            }
            // International numbers only need more than five characters, so five characters are
            // rejected and six are accepted. For other countries the branch above demands the
            // exact length: with a limit of 8, seven digits are rejected.
            Global.isInternational(strCountry_id) && strMobileNumber.length <= 5 -> {
                Global.showSnackbar(
                    addScroll,
                    resources.getString(R.string.invalid_mobile)
                )
            }
            // The landline is optional, but when given it needs at least five characters, so four
            // are rejected; otherwise saving goes ahead.
            strTelPhone.isNotEmpty() -> if (strTelPhone.length < 5) {
                Global.showSnackbar(
                    addScroll,
                    resources.getString(R.string.invalid_telephone)
                )
            } else {
                if (!is_edit) {
                    addAddress()
                } else {
                    editAddress()
                }
            }
            else -> if (!is_edit) {
                addAddress()
            } else {
                editAddress()
            }
        }


    }

    /**
     * Opens the map picker when coarse location is already granted; otherwise it asks for it and
     * returns false, and onRequestPermissionsResult continues later. Whether or not a rationale is
     * suggested, the same request is made. When permission exists but the location cannot be
     * obtained, a dialog offers the system settings or the map without location. The map is always
     * started for a result with the current edit coordinates.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    MAP_REQUEST_CODE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    MAP_REQUEST_CODE
                )
            }
            return false
        } else {
            // A fresh tracker is made so canGetLocation reflects the current provider state rather
            // than the one seen at onCreate.
            gps = GPSTracker(this)
            if (!gps!!.canGetLocation()) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                // Cannot be cancelled, so one of the two buttons must be chosen.
                alertDialogBuilder.setMessage("Your GPS seems to be disabled, please enable it.")
                    .setCancelable(false)
                    .setPositiveButton(
                        "Yes"
                    ) { dialog, which ->
                        is_from_system = true
                        this.startActivity(
                            Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            )
                        )

                    }
                    .setNegativeButton(
                        "No"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Declining still opens the map, flagged with isFromPermissionDenied so
                        // the picker is told no location lookup is expected.
                        val intent = Intent(this, MapLocationActivity::class.java)
                        intent.putExtra("isFromPermissionDenied", "yes")
                        intent.putExtra("isFromEditAddress", "yes")
                        intent.putExtra("latitude", editAddressLatitude)
                        intent.putExtra("longitude", editAddressLongitude)
                        this.startActivityForResult(intent, MAP_REQUEST_CODE)
                    }

                // The message view exists only after show, so the font is applied after the dialog
                // is on screen.
                val alert = alertDialogBuilder.create()
                alert.show()
                val messageText = alert.findViewById<View>(android.R.id.message) as TextView?
                messageText!!.typeface = appController.getNormalFont()
            } else {
                // Location is available: open the map picker starting from any saved coordinates;
                // the result comes back in onActivityResult.
                val intent = Intent(this, MapLocationActivity::class.java)
                intent.putExtra("isFromEditAddress", "yes")
                intent.putExtra("latitude", editAddressLatitude)
                intent.putExtra("longitude", editAddressLongitude)
                startActivityForResult(intent, MAP_REQUEST_CODE)
            }
        }
        return true
    }

    /**
     * Continues checkLocationPermission after the system permission prompt: on a grant it repeats
     * the GPS check and opens the map, and on a denial or an empty result it opens the map flagged
     * as permission denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MAP_REQUEST_CODE ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is read again before the tracker is built, as the tracker
                    // needs location access.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        gps = GPSTracker(this)
                        if (!gps!!.canGetLocation()) {
                            val alertDialogBuilder = AlertDialog.Builder(this)
                            alertDialogBuilder.setMessage("Your GPS seems to be disabled, please enable it.")
                                .setCancelable(false)
                                .setPositiveButton(
                                    "Yes"
                                ) { dialog, which ->
                                    is_from_system = true
                                    this.startActivity(
                                        Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                        )
                                    )

                                }.setNegativeButton(
                                    "No"
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    val intent = Intent(this, MapLocationActivity::class.java)
                                    intent.putExtra("isFromPermissionDenied", "yes")
                                    intent.putExtra("isFromEditAddress", "yes")
                                    intent.putExtra("latitude", editAddressLatitude)
                                    intent.putExtra("longitude", editAddressLongitude)
                                    this.startActivityForResult(intent, MAP_REQUEST_CODE)
                                }
                            val alert = alertDialogBuilder.create()
                            alert.show()
                            val messageText =
                                alert.findViewById<View>(android.R.id.message) as TextView?
                            messageText!!.typeface = appController.getNormalFont()
                        } else {
                            val intent = Intent(this, MapLocationActivity::class.java)
                            intent.putExtra("isFromEditAddress", "yes")
                            intent.putExtra("latitude", editAddressLatitude)
                            intent.putExtra("longitude", editAddressLongitude)
                            startActivityForResult(intent, MAP_REQUEST_CODE)
                        }
                    }
                } else {
                    // Denied: the map still opens, told that no location is available.
                    val intent = Intent(this, MapLocationActivity::class.java)
                    intent.putExtra("isFromPermissionDenied", "yes")
                    intent.putExtra("isFromEditAddress", "yes")
                    intent.putExtra("latitude", editAddressLatitude)
                    intent.putExtra("longitude", editAddressLongitude)
                    startActivityForResult(intent, MAP_REQUEST_CODE)
                }
        }
    }

    /**
     * Handles the map picker result. When the returned country is among the supported countries,
     * it fills address parts, phone codes and limits, then matches region and city by name.
     * Otherwise it clears every address part and shows the pick-on-map row. Coordinates and the
     * preview are updated only in the supported case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)


        // Check which request we're responding to
        if (requestCode == MAP_REQUEST_CODE) {
            // Results without the address extra, such as a cancelled picker, leave the form
            // unchanged.
            if (data != null && data.hasExtra("edit_address_model")) {
                modelAddress =
                    data.getSerializableExtra("edit_address_model") as BaseModel

                // Looks for the returned country code in the list saved in onPostExecute; the
                // do-while runs only when the list is non-empty.
                var is_support_country = false
                var count = 0
                if (arrListRivaSupportedCountries!!.size > 0) {
                    do {
                        val codeName = arrListRivaSupportedCountries!![count].getCode()

                        if (codeName == modelAddress!!.getCountryCode()) {
                            is_support_country = true
                            break
                        }
                        count++
                    } while (count < arrListRivaSupportedCountries!!.size)
                }
                // Fills the parts that need no lookup straight away, before the country list is
                // rebuilt from the saved JSON.
                if (is_support_country) {
                    edtBlock.setText(modelAddress!!.getBlock_no())
                    edtStreet.setText(Global.removeUnnamedRoad(modelAddress!!.getStreet()))
                    txtSelectedCountry.setText(modelAddress!!.getCountry())
                    edtZipcode.setText(modelAddress!!.getPostalcode())
                    edtHouse.setText(modelAddress!!.getBuilding())

                    strCountry = modelAddress!!.getCountry()!!

                    val listCountries = ArrayList<CountryList.Combination.Website>()

                    // Rebuilds the typed country list from the saved JSON with the same layout as
                    // doInBackground, except that it has no placeholder country at index 0.
                    val j = arrCountryList!!.length()
                    if (j > 0) {
                        var iCount = 0
                        do {

                            val jsonObject = arrCountryList!!.getJSONObject(iCount)

                            val listRegion =
                                ArrayList<CountryList.Combination.Region>()


                            val arrEmptyCity = ArrayList<CountryList.Combination.City>()
                            // Every country's region list starts with a "Region" placeholder whose
                            // code is "0" and whose city list is empty.
                            val regionItem = CountryList.Combination.Region(
                                "0",
                                resources.getString(R.string.region),
                                "0",
                                arrEmptyCity
                            )
                            listRegion.add(regionItem)
                            val k = jsonObject.getJSONArray("regions").length()
                            if (k > 0) {
                                var kCount = 0
                                do {

                                    val jsonObjectRegion =
                                        jsonObject.getJSONArray("regions").getJSONObject(kCount)

                                    val listCity =
                                        ArrayList<CountryList.Combination.City>()
                                    // Every region's city list starts with a "City" placeholder,
                                    // so real cities begin at index 1.
                                    val cityItem = CountryList.Combination.City(
                                        "0",
                                        resources.getString(R.string.city)
                                    )
                                    listCity.add(cityItem)
                                    val hasCity = jsonObjectRegion.getString("has_city")
                                    // Cities are read only when has_city is "1", in any letter
                                    // case; other regions keep just the placeholder.
                                    if (hasCity.equals("1", ignoreCase = true)) {
                                        val l = jsonObjectRegion.getJSONArray("cities").length()
                                        if (l > 0) {
                                            var lCount = 0
                                            do {

                                                var ctCode = ""
                                                var ctName = ""
                                                ctCode =
                                                    jsonObjectRegion.getJSONArray("cities")
                                                        .getJSONObject(
                                                            lCount
                                                        )
                                                        .getString("ct_code")
                                                ctName =
                                                    jsonObjectRegion.getJSONArray("cities")
                                                        .getJSONObject(
                                                            lCount
                                                        )
                                                        .getString("ct_name")

                                                val item = CountryList.Combination.City(
                                                    ctCode,
                                                    ctName
                                                )
                                                listCity.add(item)
                                                lCount++
                                            } while (lCount < l)
                                        }
                                    }
                                    var cityCode = ""
                                    var cityName = ""
                                    var hasCity2 = ""
                                    cityCode = jsonObjectRegion.getString("city_code")
                                    cityName = jsonObjectRegion.getString("city_name")
                                    hasCity2 = jsonObjectRegion.getString("has_city")


                                    val listRegionItem = CountryList.Combination.Region(
                                        cityCode,
                                        cityName,
                                        hasCity2,
                                        listCity
                                    )
                                    listRegion.add(listRegionItem)

                                    kCount++
                                } while (kCount < k)
                            }

                            var code = ""
                            var label = ""
                            var phone_code = ""
                            var zip_required = ""
                            var has_region = ""



                            code = jsonObject.getString("code")
                            label = jsonObject.getString("label")
                            phone_code = jsonObject.getString("phone_code")
                            zip_required = jsonObject.getString("zip_required")
                            has_region = jsonObject.getString("has_region")

                            val countryItem = CountryList.Combination.Website(
                                code,
                                label,
                                phone_code,
                                zip_required,
                                has_region,
                                listRegion
                            )
                            listCountries.add(countryItem)
                            iCount++
                        } while (iCount < j)
                    }

                    // A second pass over the raw JSON sets both phone codes, the country code and
                    // the mobile length limit for the returned country. The mobile box is cleared
                    // because the old number may not fit the new limit.
                    val countryList = arrCountryList!!.length()
                    if (countryList > 0) {
                        var lCount = 0
                        do {
                            val jsonObjectCountry = arrCountryList!!.getJSONObject(lCount)
                            if (modelAddress!!.getCountryCode() == jsonObjectCountry.getString("code")) {

                                edtPhoneCode.setText("+" + jsonObjectCountry.getString("phone_code"))
                                edtPhoneCodeLand.setText("+" + jsonObjectCountry.getString("phone_code"))
                                strCountry_id = jsonObjectCountry.getString("code")

                                checkOptional()

                                edtMobile.text.clear()
                                edtMobile.setFilters(
                                    arrayOf<InputFilter>(
                                        LengthFilter(
                                            Global.getMobileNoLimitBasedOnCountry(
                                                jsonObjectCountry.getString("code")
                                            )
                                        )
                                    )
                                )

                            }
                            lCount++
                        } while (lCount < countryList)
                    }


                    // After the loop, i is the index of the matching country in listCountries,
                    // which the region lookup below depends on.
                    var i = 0
                    var is_support_country = false
                    if (listCountries.size > 0) {
                        do {
                            val codeName = listCountries[i].getCode()
                            if (codeName == modelAddress!!.getCountryCode()) {
                                is_support_country = true
                                break
                            }
                            i++
                        } while (i < listCountries.size)
                    }
                    // Region and city choices are cleared before matching, so a stale choice from
                    // another country cannot remain.
                    if (is_support_country) {
                        edtBlock.setText(modelAddress!!.getBlock_no())
                        edtStreet.setText(Global.removeUnnamedRoad(modelAddress!!.getStreet()))
                        edtState.setText(modelAddress!!.getGovernorate())
                        txtSelectedCountry.setText(modelAddress!!.getCountry())
                        edtZipcode.setText(modelAddress!!.getPostalcode())
                        edtHouse.setText(modelAddress!!.getBuilding())

                        strCountry = modelAddress!!.getCountry()!!
                        txtSelectState.text = ""
                        txtSelectCity.text = ""
                        strRegion = ""
                        strRegion_Id = ""
                        strCity = ""
                        strCity_Id = ""

                        // Regions are matched only for countries marked with has_region "1";
                        // others keep the free-text state from the governorate.
                        if (listCountries[i].getHas_region() == "1") {
                            var j = 0
                            val totlaRegions = listCountries[i].getRegions().size
                            if (totlaRegions > 0) {
                                do {
                                    // Called with false, it rebuilds the region spinner without
                                    // clearing the fields set here; it runs on every pass of the
                                    // loop.
                                    setState(listCountries[i].getRegions(), false)
                                    var codeName = ""
                                    codeName = listCountries[i].getRegions()[j].getCity_name()
                                    // Matched by substring: a governorate "X Governorate" selects
                                    // a region named "X". Regions are tried in list order and the
                                    // first hit wins. The placeholder's name is tried first, so a
                                    // governorate containing the word "Region" would stop here.
                                    if (modelAddress!!.getGovernorate().contains(codeName)) {
                                        edtState.setText(modelAddress!!.getGovernorate())
                                        txtSelectState.setText(listCountries[i].getRegions()[j].getCity_name())
                                        strRegion =
                                            listCountries[i].getRegions()[j].getCity_name()!!
                                        strRegion_Id =
                                            listCountries[i].getRegions()[j].getCity_code()!!
                                        setCity(listCountries[i].getRegions()[j].getCities(), false)

                                        // Index 0 is the list's "City" placeholder, not a city.
                                        var k = 1
                                        val totalCity =
                                            listCountries[i].getRegions()[j].getCities().size
                                        if (totalCity > 1) {
                                            do {
                                                var cityName = ""
                                                cityName = listCountries[i].getRegions()[j].getCities()[k].getCt_name()
                                                // The area text from the map must contain the city's
                                                // name; the first such city in list order is chosen.
                                                if (modelAddress!!.getArea().contains(cityName)) {
                                                    txtSelectCity.setText(
                                                        listCountries[i].getRegions()[j].getCities()[k].getCt_name()
                                                    )
                                                    edtCity.setText(
                                                        listCountries[i].getRegions()[j].getCities()[k].getCt_name()
                                                    )
                                                    strCity_Id =
                                                        listCountries[i].getRegions()[j].getCities()[k].getCt_code()!!
                                                    strCity =
                                                        listCountries[i].getRegions()[j].getCities()[k].getCt_name()!!
                                                    break
                                                }
                                                k++
                                            } while (k < totalCity)
                                        }
                                        // Stops at the first matching region even when none of its
                                        // cities matched, leaving the city empty.
                                        break
                                    }
                                    j++
                                } while (j < totlaRegions)
                            }
                        }


                    }

                    // Coordinates from the map are read with non-null assertions, so the picker
                    // must always return both.
                    editAddressLatitude = modelAddress!!.getLatitude()!!
                    editAddressLongitude = modelAddress!!.getLongitude()!!
                    txtMapAddress.text =
                        globalClass.getAddressWithBaseModel(
                            modelAddress!!
                        )
                    // With both coordinates present the preview replaces the pick-on-map row;
                    // otherwise the row stays so another pick can be made.
                    if (editAddressLatitude.isNotEmpty() && editAddressLongitude.isNotEmpty()
                    ) {
                        relEditAddressMap.visibility = View.VISIBLE
                        linMapLocation.visibility = View.GONE
                        val imgStaticMapUrl =
                            "http://maps.google.com/maps/api/staticmap?markers=" + editAddressLatitude + "," + editAddressLongitude + "&zoom=12&size=150x150&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY"
                        Global.loadImagesUsingCoil(
                            this@AddAddressActivity,
                            imgStaticMapUrl,
                            imgStaticMap
                        )
                    } else {
                        relEditAddressMap.visibility = View.GONE
                        linMapLocation.visibility = View.VISIBLE
                    }
                } else {
                    // The returned country is not supported: every address part and the
                    // coordinates are cleared and the pick-on-map row is shown again; name, phones
                    // and notes are kept.
                    spinState.setSelection(0, false)
                    edtState.setText("")
                    strRegion = ""
                    strRegion_Id = ""
                    edtCity.setText("")
                    strCity = ""
                    edtBlock.setText("")
                    strBlock = ""
                    edtArea.setText("")
                    strArea = ""
                    edtFloor.setText("")
                    strFloor = ""
                    edtFlat.setText("")
                    strFlat = ""
                    edtStreet.setText("")
                    strStreet = ""
                    edtHouse.setText("")
                    strHouse = ""
                    edtZipcode.setText("")
                    strPostcode = ""
                    relEditAddressMap.visibility = View.GONE
                    linMapLocation.visibility = View.VISIBLE
                    editAddressLatitude = ""
                    editAddressLongitude = ""
                }

            }
        }
    }

    /**
     * Copies a saved address into the form and into the fields that validation and onPostExecute
     * rely on: the address id for the edit request, the country label and code, the region name
     * and id, and the location code. Several getters are read with non-null assertions, so the
     * model must carry the id, country name, country id, region and region id.
     */
    private fun setAddress(model: ShippingAddres) {
        addreessId = model.getCustomer_address_id()!!

        edtFirstName.setText(model.getFirstname())
        edtSecondName.setText(model.getLastname())
        edtCompany.setText(model.getCompany())
        edtFax.setText(model.getFax())
        edtNotes.setText(model.getNotes())
        edtBlock.setText(model.getBlock())
        edtMobile.setText(model.getMobile_number())
        edtLandline.setText(model.getTelephone())
        edtCity.setText(model.getCity())
        edtState.setText(model.getRegion())
        edtStreet.setText(Global.removeUnnamedRoad(model.getStreet()))
        edtHouse.setText(model.getHouse())
        edtExtraDirections.setText(model.getExtra())
        edtZipcode.setText(model.getPostcode())
        // This raw code is replaced below by the localized label from the location_type array.
        txtSelectionLocation.text = model.getLocation_type()

        edtArea.setText(model.getArea())
        edtFloor.setText(model.getFloor_number())
        edtFlat.setText(model.getApartment_number())

        txtSelectedCountry.text = model.getCountry_name()
        txtSelectState.text = model.getRegion()

        edtState.setText(model.getRegion())

        // Both outcomes show the region spinner row and hide the free-text box.
        if (model.getRegion_id() != null && model.getRegion_id()!!.isNotEmpty()) {
            relState.visibility = View.VISIBLE
            edtState.visibility = View.GONE
        } else {
            relState.visibility = View.VISIBLE
            edtState.visibility = View.GONE
        }
        strCountry = model.getCountry_name()!!
        strCountry_id = model.getCountry_id()!!

        // Sets the area and block required stars from the saved country code rather than the
        // store's country.
        checkOptional()

        strRegion = model.getRegion()!!

        strRegion_Id = model.getRegion_id()!!
        val type = resources.getStringArray(R.array.location_type)
        var str = ""

        // Maps the saved location code back to its label index; an unknown code leaves the label
        // empty and strLocation unchanged.
        when {
            model.getLocation_type() == "residental_house" -> {
                linBusiness.visibility = View.GONE
                strLocation = "residental_house"
                str = type[1]
            }
            model.getLocation_type() == "residental_flat" -> {
                linBusiness.visibility = View.GONE
                strLocation = "residental_flat"
                str = type[2]
            }
            model.getLocation_type() == "business_office" -> {
                linBusiness.visibility = View.VISIBLE
                strLocation = "business_office"
                str = type[3]
            }
        }

        txtSelectionLocation.text = str
        chkShip.text = resources.getString(R.string.set_as_default)
        // The flag is compared through its string form, so only a value printing as "1" checks the
        // box.
        if (model.is_default_shipping()
                .toString() == "1"
        ) chkShip.isChecked = true
        else
            chkShip.isChecked = false
    }

    /**
     * Installs the region list on the spinner and its listener. When boolClicked is true the
     * country was just chosen by the user, so the region, the city and the city spinner are all
     * reset first; false keeps the values that preselection code has just set. Choosing a real
     * region stores its name and code, hides the city row, and calls setCity only when that region
     * has cities.
     */
    fun setState(regionList: ArrayList<CountryList.Combination.Region>, boolClicked: Boolean) {
        if (boolClicked) {
            strRegion = ""
            strRegion_Id = ""
            edtState.setText(strRegion)
            txtSelectState.text = strRegion
            strCity = ""
            strCity_Id = ""
            edtCity.setText(strCity)
            txtSelectCity.text = strCity
            spinCity?.adapter = null
        }
        relState.visibility = View.VISIBLE

        val adapter =
            StateSpinnerAdapter(this@AddAddressActivity, R.layout.spinner_items, regionList, resources)
        spinState.adapter = adapter

        // Setting an adapter triggers a first selection of position 0; the placeholder guard below
        // keeps that from overwriting the fields.
        spinState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View,
                position: Int,
                id: Long
            ) {

                if (position != 0) {
                    // The region's name passes through getDynamicStringFromApi before being stored
                    // and shown.
                    strRegion = Global.getDynamicStringFromApi(
                        this@AddAddressActivity,
                        regionList[position].getCity_name()
                    )
                    strRegion_Id = regionList[position].getCity_code()!!

                    edtState.setText(strRegion)
                    txtSelectState.text = strRegion
                    spinCity?.adapter = null

                    // City returns to free text until setCity shows the spinner; a region without
                    // cities therefore leaves the city typed by hand.
                    relCity.visibility = View.GONE
                    edtCity.visibility = View.VISIBLE

                    if (regionList[position].getHas_city() == "1")
                        setCity(regionList[position].getCities(), true)

                }

            }

            override fun onNothingSelected(arg0: AdapterView<*>) {

            }
        }
    }


    /**
     * Installs a city list on the city spinner. boolClicked true resets the chosen city, as when
     * the user has just chosen a region. The row is shown only for a non-empty list; lists built
     * here always start with the placeholder, so any region marked with cities qualifies.
     */
    private fun setCity(cityList: ArrayList<CountryList.Combination.City>, boolClicked: Boolean) {
        if (boolClicked) {
            strCity = ""
            strCity_Id = ""
            edtCity.setText(strCity)
            txtSelectCity.text = strCity
        }
        if (cityList.size > 0) {
            relCity.visibility = View.VISIBLE
            edtCity.visibility = View.GONE
        }

        val adapter =
            CitySpinnerAdapter(this@AddAddressActivity, R.layout.spinner_items, cityList, resources)
        spinCity.adapter = adapter



        // As with regions, the placeholder at position 0 is ignored, so the first automatic
        // selection keeps the existing city.
        spinCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View,
                position: Int,
                id: Long
            ) {

                // The chosen city is stored and copied into edtCity, because validation reads the
                // city from that box.
                if (position != 0) {
                    strCity = Global.getDynamicStringFromApi(
                        this@AddAddressActivity,
                        cityList[position].getCt_name()
                    )
                    strCity_Id = cityList[position].getCt_code()!!

                    edtCity.setText(strCity)
                    txtSelectCity.text = strCity
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {

            }
        }
    }

    /**
     * Failure path of both requests: hides the progress dialog and shows the shared error
     * snackbar.
     */
    fun handleError(error: Throwable) {

        dismissProgress()
        Global.showErrorSnackbar(addScroll)
    }

    /**
     * Posts a new address built from the validated fields, running the request on the I/O
     * scheduler and handling the reply on the main thread through handleAddress or handleError.
     * The argument order must match AddRequestModel's constructor. Coordinates come from
     * modelAddress, not from the edit coordinate fields.
     */
    private fun addAddress() {
        showProgress()
        val ri = RequestInterface.create()
        val strStoreCode = AppController.getInstance().getStoreCode()!!

        mCompositeDisposable?.add(
            ri.addAddress(
                globalClass.getDOMAIN() + "v2/customer/newshippingaddress",
                AddRequestModel(
                    strUserId,
                    strFname,
                    strLastName,
                    strCompany,
                    strCountry_id,
                    strStreet,
                    strBlock,
                    strHouse,
                    strRegion,
                    strRegion_Id,
                    strMobileNumber,
                    strTelPhone,
                    strLocation,
                    strPostcode,
                    strFax,
                    strCity,
                    straddressLine,
                    strNotes,
                    strIsdefault,
                    strStoreCode,
                    modelAddress!!.getLatitude()!!,
                    modelAddress!!.getLongitude()!!,
                    strArea,
                    strFloor,
                    strFlat
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { this.handleAddress(it) },
                    { this.handleError(it) })
        )
    }

    /**
     * Same as addAddress but sent to the edit endpoint with the saved address id, and with the
     * coordinates held in editAddressLatitude and editAddressLongitude, which start with the saved
     * values and are replaced by a map pick.
     */
    private fun editAddress() {
        showProgress()
        val ri = RequestInterface.create()
        val strStoreCode = AppController.getInstance().getStoreCode()!!
        mCompositeDisposable?.add(
            ri.editAddress(
                globalClass.getDOMAIN() + "v2/customer/editshippingaddress",
                EditRequestModel(
                    strUserId,
                    strFname,
                    strLastName,
                    strCompany,
                    strCountry_id,
                    strStreet,
                    strBlock,
                    strHouse,
                    strRegion,
                    strRegion_Id,
                    strMobileNumber,
                    strTelPhone,
                    strLocation,
                    strPostcode,
                    strFax,
                    strCity,
                    straddressLine,
                    strNotes,
                    addreessId,
                    strIsdefault,
                    strStoreCode,
                    editAddressLatitude,
                    editAddressLongitude, strArea, strFloor, strFlat
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { this.handleAddress(it) },
                    { this.handleError(it) })
        )

    }

    /**
     * Handles a save reply. On status 200, checkout callers get the first returned shipping
     * address and shipping method back at once; other callers see a success dialog whose OK button
     * finishes with RESULT_OK. Any other status shows the server's message and keeps the screen
     * open.
     */
    private fun handleAddress(addressmodel: AddaddressData) {
        dismissProgress()

        if (addressmodel.getStatus() == 200) {
            // The checkout flow skips the dialog and returns the data directly; each extra is
            // added only when its list is non-empty.
            if (intent.hasExtra("isFromCheckoutToMap") && intent.getStringExtra("isFromCheckoutToMap") == "yes") {
                val intent = Intent()
                val shipping_address = addressmodel.getData().getShipping_address()
                if (!shipping_address.isNullOrEmpty()) {
                    intent.putExtra(
                        "model",
                        addressmodel.getData().getShipping_address()[0] as Serializable
                    )
                }
                val shipping_method = addressmodel.getData().getShipping_method()
                if (!shipping_method.isNullOrEmpty()) {
                    intent.putExtra(
                        "shipping",
                        addressmodel.getData().getShipping_method()[0] as Serializable
                    )
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (strFrom == "edit") {
                // No dialog is shown if the activity is already finishing, since a dialog cannot
                // be shown on a finishing activity's window.
                if (!this!!.isFinishing) {
                    val customView =
                        LayoutInflater.from(this).inflate(R.layout.custom_alert, null)

                    // Reuses the custom alert layout with its title hidden and only the OK button
                    // visible.
                    val mBuilder = androidx.appcompat.app.AlertDialog.Builder(this).setView(customView)
                    val mAlertDialog = mBuilder.show()

                    // Not cancellable, so the OK button is the only way out, and it is what sets
                    // the result and finishes.
                    mAlertDialog.setCancelable(false)
                    mAlertDialog.txtAlert.text = ""

                    mAlertDialog.txtAlert.visibility = View.GONE
                    mAlertDialog.txtAlertMsg.text =
                        resources.getString(R.string.edit_address_success)

                    mAlertDialog.btnViewCart.text =
                        resources.getString(R.string.ok)
                    mAlertDialog.btnContinue.text =
                        resources.getString(R.string.proceed)
                    mAlertDialog.txtAlertMsg.typeface = AppController.getInstance().getNormalFont()
                    mAlertDialog.txtAlert.typeface = AppController.getInstance().getBoldFont()
                    mAlertDialog.btnViewCart.typeface = AppController.getInstance().getBoldFont()
                    mAlertDialog.btnContinue.typeface = AppController.getInstance().getBoldFont()

                    mAlertDialog.btnContinue.visibility =
                        View.GONE

                    mAlertDialog.btnViewCart.setOnClickListener {
                        mAlertDialog.dismiss()
                        setResult(Activity.RESULT_OK, Intent())
                        finish()

                    }
                }
            } else {
                if (!this!!.isFinishing) {
                    val customView =
                        LayoutInflater.from(this).inflate(R.layout.custom_alert, null)

                    val mBuilder = androidx.appcompat.app.AlertDialog.Builder(this).setView(customView)
                    val mAlertDialog = mBuilder.show()

                    mAlertDialog.setCancelable(false)
                    mAlertDialog.txtAlert.text = ""

                    mAlertDialog.txtAlert.visibility = View.GONE
                    mAlertDialog.txtAlertMsg.text = resources.getString(R.string.add_address_success)

                    mAlertDialog.btnViewCart.text = resources.getString(R.string.ok)
                    mAlertDialog.btnContinue.text = resources.getString(R.string.proceed)
                    mAlertDialog.txtAlertMsg.typeface = AppController.getInstance().getNormalFont()
                    mAlertDialog.txtAlert.typeface = AppController.getInstance().getBoldFont()
                    mAlertDialog.btnViewCart.typeface = AppController.getInstance().getBoldFont()
                    mAlertDialog.btnContinue.typeface = AppController.getInstance().getBoldFont()

                    mAlertDialog.btnContinue.visibility = View.GONE

                    mAlertDialog.btnViewCart.setOnClickListener {
                        mAlertDialog.dismiss()
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    }

                }
            }


        } else
            Global.showSnackbar(findViewById<View>(R.id.addScroll), addressmodel.getMessage())

    }


    /**
     * Downloads the country list off the main thread and shows the progress dialog meanwhile.
     * doInBackground returns typed countries with a placeholder at index 0 and saves the raw JSON
     * array; onPostExecute builds the spinner and preselects values for edit, map or default use.
     * As an inner class it reads and writes the activity's fields and views.
     */
    inner class asyncCountries : AsyncTask<String, String, ArrayList<CountryList.Combination.Website>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        override fun doInBackground(vararg params: String): ArrayList<CountryList.Combination.Website> {

            val countryList: ArrayList<CountryList.Combination.Website> = ArrayList()
            try {
                val httpClient = DefaultHttpClient()

                // The URL joins the domain, "countrylist/", the store code and the token with no
                // separators.
                val get =
                    HttpGet(globalClass.getDOMAIN() + "countrylist/" + AppController.getInstance().getStoreCode() + Global.getMAGENTO_TOKEN())
                get.setHeader("Content-Type", "application/json")
                get.setHeader("Accept", "application/json")

                // A blocking call, which is allowed here only because doInBackground runs off the
                // main thread.
                val response = httpClient.execute(get)
                val entity = response.entity

                val listRegion =
                    ArrayList<CountryList.Combination.Region>()

                // Placeholder country kept at index 0 with code "NA", the "Country" label and no
                // regions; spinner listeners skip it by position.
                val item = CountryList.Combination.Website(
                    "NA",
                    resources.getString(R.string.country),
                    "0",
                    "1", "91",
                    listRegion
                )
                countryList.add(item)

                // With no response body only the placeholder is returned, and onPostExecute then
                // skips building the spinner.
                if (entity != null) {
                    val data = EntityUtils.toString(entity)
                    val dataObj = JSONObject(data)


                    val jsonObjectCombination = dataObj.getJSONObject("combination")
                    val jsonArray = jsonObjectCombination.getJSONArray("website")
                    // Saved for onActivityResult and onPostExecute, which walk the raw JSON again
                    // to read phone codes.
                    arrCountryList = JSONArray()
                    arrCountryList = jsonArray
                    val j = jsonArray.length()
                    if (j > 0) {
                        var iCount = 0
                        do {

                            val jsonObject = jsonArray.getJSONObject(iCount)

                            val listRegion =
                                ArrayList<CountryList.Combination.Region>()


                            val arrEmptyCity2 = ArrayList<CountryList.Combination.City>()
                            // Region placeholder at index 0 with code "0" and no cities, matching
                            // the layout rebuilt in onActivityResult.
                            val regionItem = CountryList.Combination.Region(
                                "0",
                                resources.getString(R.string.region),
                                "0",
                                arrEmptyCity2
                            )
                            listRegion.add(regionItem)
                            val k = jsonObject.getJSONArray("regions").length()
                            if (k > 0) {
                                var kCount = 0
                                do {

                                    val jsonObject2 =
                                        jsonObject.getJSONArray("regions").getJSONObject(kCount)

                                    val arrEmptyCity =
                                        ArrayList<CountryList.Combination.City>()
                                    val cityItem = CountryList.Combination.City(
                                        "0",
                                        resources.getString(R.string.city)
                                    )
                                    // Every region's city list begins with the "City" placeholder,
                                    // even when the region has no cities.
                                    arrEmptyCity.add(cityItem)
                                    val hasCity = jsonObject2.getString("has_city")
                                    if (hasCity.equals("1", ignoreCase = true)) {
                                        val l = jsonObject2.getJSONArray("cities").length()
                                        if (l > 0) {
                                            var lCount = 0
                                            do {

                                                var ctCode = ""
                                                var ctName = ""
                                                ctCode =
                                                    jsonObject2.getJSONArray("cities").getJSONObject(
                                                        lCount
                                                    )
                                                        .getString("ct_code")
                                                ctName =
                                                    jsonObject2.getJSONArray("cities").getJSONObject(
                                                        lCount
                                                    )
                                                        .getString("ct_name")

                                                val item = CountryList.Combination.City(
                                                    ctCode,
                                                    ctName
                                                )
                                                arrEmptyCity.add(item)
                                                lCount++
                                            } while (lCount < l)
                                        }
                                    }
                                    var cityCode = ""
                                    var cityName = ""
                                    var hasCity2 = ""
                                    // Each region's code and name are stored under the city_code
                                    // and city_name keys, and the region getters read them back
                                    // under those names.
                                    cityCode = jsonObject2.getString("city_code")
                                    cityName = jsonObject2.getString("city_name")
                                    hasCity2 = jsonObject2.getString("has_city")


                                    val listRegionItem = CountryList.Combination.Region(
                                        cityCode,
                                        cityName,
                                        hasCity2,
                                        arrEmptyCity
                                    )
                                    listRegion.add(listRegionItem)

                                    kCount++
                                } while (kCount < k)
                            }

                            var code = ""
                            var label = ""
                            var phone_code = ""
                            var zip_required = ""
                            var has_region = ""



                            code = jsonObject.getString("code")
                            label = jsonObject.getString("label")
                            phone_code = jsonObject.getString("phone_code")
                            zip_required = jsonObject.getString("zip_required")
                            has_region = jsonObject.getString("has_region")

                            val countryItem = CountryList.Combination.Website(
                                code,
                                label,
                                phone_code,
                                zip_required,
                                has_region,
                                listRegion
                            )
                            countryList.add(countryItem)
                            iCount++
                        } while (iCount < j)
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return countryList

        }

        /**
         * Builds the country spinner when at least one real country arrived, then presets the
         * form: in edit mode it restores the saved country's region, city, zip rule and phone
         * code; with an address_model extra it fills from that model; otherwise it defaults to the
         * first real country. Progress is hidden and the form shown whether or not an exception
         * occurs.
         */
        override fun onPostExecute(countryList: ArrayList<CountryList.Combination.Website>) {
            super.onPostExecute(countryList)


            try {
                // A size of 1 means only the placeholder, so the spinner is left without an
                // adapter.
                if (countryList.size > 1) {
                    val adapterCountry =
                        SpinnerAdapter(
                            this@AddAddressActivity,
                            R.layout.spinner_items,
                            countryList,
                            resources
                        )
                    spinCountry.adapter = adapterCountry
                    spinCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {

                            // A user choice of a real country resets the zip rule, phone codes,
                            // mobile limit, region and city, and then loads that country's
                            // regions.
                            if (position != 0) {
                                val selectedCountry = countryList[position].getLabel()!!.toString()
                                txtSelectedCountry.text = selectedCountry

                                // This store code always makes the postcode optional, whatever the
                                // country says.
                                if (AppController.getInstance()
                                        .getStoreCodeEng()
                                        .equals("kuwait_en", ignoreCase = true)
                                ) {
                                    txtZipcode.text = ""
                                    txtZipcode.text =
                                        resources.getString(R.string.zipcode_optional)
                                    zip_required = false
                                } else {
                                    // A zip_required value of "1" adds the red star to the
                                    // postcode label and makes validation demand a postcode.
                                    if (countryList[position].getZip_required() == "1") {
                                        val builder: SpannableStringBuilder? = SpannableStringBuilder()
                                        val endAccountString = resources.getString(R.string.zipcode_optional)
                                        val spannableString =
                                            SpannableString(endAccountString)
                                        spannableString.setSpan(
                                            ForegroundColorSpan(Color.BLACK),
                                            0,
                                            endAccountString.length,
                                            0
                                        )
                                        builder?.append(spannableString)


                                        val requiredString = SpannableString("*")
                                        requiredString.setSpan(
                                            ForegroundColorSpan(Color.RED),
                                            0,
                                            1,
                                            0
                                        )
                                        builder?.append(requiredString)

                                        txtZipcode.setText(builder, TextView.BufferType.SPANNABLE)
                                        zip_required = true
                                    } else {
                                        txtZipcode.text = ""
                                        txtZipcode.text =
                                            resources.getString(R.string.zipcode_optional)
                                        zip_required = false
                                    }
                                }
                                edtPhoneCode.setText("+" + countryList[position].getPhone_code())
                                edtPhoneCodeLand.setText("+" + countryList[position].getPhone_code())

                                strCountry_id = countryList[position].getCode()!!
                                checkOptional()

                                // The mobile box is cleared and its length capped at the new
                                // country's limit, so a number typed for another country cannot
                                // stay.
                                edtMobile.text.clear()
                                edtMobile.setFilters(
                                    arrayOf<InputFilter>(
                                        LengthFilter(
                                            Global.getMobileNoLimitBasedOnCountry(
                                                countryList[position].getCode()!!
                                            )
                                        )
                                    )
                                )

                                strRegion = ""
                                strRegion_Id = ""
                                txtSelectState.text = strRegion
                                strCity = ""
                                strCity_Id = ""
                                edtCity.setText(strCity)
                                txtSelectCity.text = strCity
                                spinCity?.adapter = null

                                // setState is called with true so region and city start empty;
                                // countries without regions hide both region inputs, which also
                                // turns off the region check in validation.
                                if (countryList[position].getHas_region() == "1") {

                                    setState(countryList[position].getRegions(), true)


                                } else {
                                    relState.visibility = View.GONE
                                    edtState.visibility = View.GONE


                                    edtState.setText("")
                                }


                            }
                        }

                        override fun onNothingSelected(arg0: AdapterView<*>) {
                        }

                    }

                    // Edit mode keeps this list for onActivityResult and walks every country to
                    // restore the saved region, city, zip rule, phone codes and mobile limit, all
                    // matched by strCountry_id from setAddress.
                    if (strFrom == "edit") {
                        arrListRivaSupportedCountries = countryList
                        var count = 0
                        do {
                            val totlaRegions = countryList[count].getRegions().size
                            if (totlaRegions > 0 && strCountry_id == countryList[count].getCode()) {
                                var j = 0
                                // Regions are tried in order; a region whose code differs from the
                                // saved one, or an empty saved id, moves on to the next through
                                // the continue, which goes to the loop test.
                                do {
                                    setState(countryList[count].getRegions(), false)
                                    if (strRegion_Id.isNullOrEmpty() || strRegion_Id != countryList[count].getRegions()[j].getCity_code()) {
                                        j++
                                        continue
                                    }
                                    txtSelectState.setText(strRegion)
                                    // setCity with false keeps the saved city, which setAddress
                                    // placed in strCity.
                                    setCity(countryList[count].getRegions()[j].getCities(), false)

                                    var k = 0
                                    val totalCity =
                                        countryList[count].getRegions()[j].getCities().size
                                    if (totalCity > 0) {
                                        do {
                                            // The saved city is matched by exact name, and only
                                            // its label is updated here.
                                            if (strCity == countryList[count].getRegions()[j].getCities()[k].getCt_name()) {
                                                txtSelectCity.setText(strCity)
                                                break
                                            }
                                            k++
                                        } while (k < totalCity)
                                    }
                                    break
                                } while (j < totlaRegions)
                            }
                            if (strCountry_id == countryList[count].getCode()) {
                                if (countryList[count].getZip_required() == "1") {
                                    val builder: SpannableStringBuilder? =
                                        SpannableStringBuilder()
                                    val endAccountString =
                                        resources.getString(R.string.zipcode_optional)
                                    val spannableString =
                                        SpannableString(endAccountString)
                                    spannableString.setSpan(
                                        ForegroundColorSpan(Color.BLACK),
                                        0,
                                        endAccountString.length,
                                        0
                                    )
                                    builder?.append(spannableString)


                                    val requiredString = SpannableString("*")
                                    requiredString.setSpan(
                                        ForegroundColorSpan(Color.RED),
                                        0,
                                        1,
                                        0
                                    )
                                    builder?.append(requiredString)

                                    txtZipcode.setText(builder, TextView.BufferType.SPANNABLE)
                                    zip_required = true
                                } else {
                                    txtZipcode.text = ""
                                    txtZipcode.text =
                                        resources.getString(R.string.zipcode_optional)
                                    zip_required = false
                                }
                                edtPhoneCode.setText("+" + countryList[count].getPhone_code())
                                edtPhoneCodeLand.setText("+" + countryList[count].getPhone_code())

                                // Unlike the other branches the mobile box is not cleared, so the
                                // saved number loaded by setAddress stays.
                                edtMobile.setFilters(
                                    arrayOf<InputFilter>(
                                        LengthFilter(
                                            Global.getMobileNoLimitBasedOnCountry(
                                                countryList[count].getCode()
                                            )
                                        )
                                    )
                                )
                            }


                            count++
                        } while (count < countryList.size)
                    } else {

                        // In add mode the zip rule and mobile limit start from the first real
                        // country at index 1, the one used as the default below.
                        if (countryList.size > 1) {
                            if (countryList[1].getZip_required() == "1") {
                                val builder: SpannableStringBuilder? = SpannableStringBuilder()
                                val endAccountString =
                                    resources.getString(R.string.zipcode_optional)
                                val spannableString =
                                    SpannableString(endAccountString)
                                spannableString.setSpan(
                                    ForegroundColorSpan(Color.BLACK),
                                    0,
                                    endAccountString.length,
                                    0
                                )
                                builder?.append(spannableString)


                                val requiredString = SpannableString("*")
                                requiredString.setSpan(
                                    ForegroundColorSpan(Color.RED),
                                    0,
                                    1,
                                    0
                                )
                                builder?.append(requiredString)

                                txtZipcode.setText(builder, TextView.BufferType.SPANNABLE)
                                zip_required = true
                            } else {
                                txtZipcode.text = ""
                                txtZipcode.text =
                                    resources.getString(R.string.zipcode_optional)
                                zip_required = false
                            }




                            edtMobile.text.clear()
                            edtMobile.setFilters(
                                arrayOf<InputFilter>(
                                    LengthFilter(
                                        Global.getMobileNoLimitBasedOnCountry(
                                            countryList[1].getCode()
                                        )
                                    )
                                )
                            )
                        }


                        // An address_model extra fills the form from that model for the first
                        // country whose code matches, with region and city matched by name as in
                        // onActivityResult.
                        if (intent.hasExtra("address_model")) {
                            modelAddress = intent.getSerializableExtra("address_model") as BaseModel

                            var count = 0
                            do {
                                val codeName = countryList[count].getCode()
                                if (codeName == modelAddress!!.getCountryCode()) {
                                    edtBlock.setText(modelAddress!!.getBlock_no())
                                    edtStreet.setText(Global.removeUnnamedRoad(modelAddress!!.getStreet()))
                                    txtSelectedCountry.setText(modelAddress!!.getCountry())
                                    edtZipcode.setText(modelAddress!!.getPostalcode())
                                    edtHouse.setText(modelAddress!!.getBuilding())

                                    strCountry = modelAddress!!.getCountry()!!

                                    if (countryList[count].getHas_region() == "1") {
                                        var j = 0
                                        val totlaRegions = countryList[count].getRegions().size
                                        if (totlaRegions > 0) {
                                            do {
                                                // Rebuilds the region spinner with false on each
                                                // pass so the values set by the match are not
                                                // cleared.
                                                setState(countryList[count].getRegions(), false)
                                                var codeName = ""
                                                codeName = countryList[count].getRegions()[j].getCity_name()
                                                if (modelAddress!!.getGovernorate()
                                                        .contains(codeName)
                                                ) {
                                                    txtSelectState.setText(
                                                        countryList[count].getRegions()[j].getCity_name()
                                                    )
                                                    edtState.setText(countryList[count].getRegions()[j].getCity_name())
                                                    strRegion_Id =
                                                        countryList[count].getRegions()[j].getCity_code()!!
                                                    strRegion =
                                                        countryList[count].getRegions()[j].getCity_name()!!
                                                    setCity(
                                                        countryList[count].getRegions()[j].getCities(),
                                                        false
                                                    )

                                                    // Index 0 is the list's "City" placeholder, not a city.
                                                    var k = 1
                                                    val totalCity =
                                                        countryList[count].getRegions()[j].getCities().size
                                                    if (totalCity > 1) {
                                                        do {
                                                            if (modelAddress!!.getArea().contains(
                                                                    countryList[count].getRegions()[j].getCities()[k].getCt_name()
                                                                )
                                                            ) {
                                                                strCity_Id =
                                                                    countryList[count].getRegions()[j].getCities()[k].getCt_code()!!
                                                                strCity =
                                                                    countryList[count].getRegions()[j].getCities()[k].getCt_name()!!
                                                                txtSelectCity.setText(
                                                                    countryList[count].getRegions()[j].getCities()[k].getCt_name()
                                                                )
                                                                edtCity.setText(
                                                                    countryList[count].getRegions()[j].getCities()[k].getCt_name()
                                                                )
                                                                break
                                                            }
                                                            k++
                                                        } while (k < totalCity)
                                                    }
                                                    break
                                                }
                                                j++
                                            } while (j < totlaRegions)
                                        }
                                    }

                                    // This count shadows the list only inside this if block; the
                                    // outer loop test still uses the list's size.
                                    val countryList = arrCountryList!!.length()
                                    if (countryList > 0) {
                                        var lCount = 0
                                        do {
                                            val jsonObjectCountry = arrCountryList!!.getJSONObject(lCount)
                                            if (modelAddress!!.getCountryCode() == jsonObjectCountry.getString("code")) {

                                                edtPhoneCode.setText("+" + jsonObjectCountry.getString("phone_code"))
                                                edtPhoneCodeLand.setText("+" + jsonObjectCountry.getString("phone_code"))
                                                strCountry_id =
                                                    jsonObjectCountry.getString("code")

                                                checkOptional()

                                                edtMobile.text.clear()
                                                edtMobile.setFilters(
                                                    arrayOf<InputFilter>(
                                                        LengthFilter(
                                                            Global.getMobileNoLimitBasedOnCountry(
                                                                jsonObjectCountry.getString("code")
                                                            )
                                                        )
                                                    )
                                                )

                                            }
                                            lCount++
                                        } while (lCount < countryList)
                                    }

                                    // Only the first country with a matching code is used.
                                    break
                                }
                                count++
                            } while (count < countryList.size)
                        } else {
                            // Without an extra or an earlier choice, the first real country
                            // becomes the selected country.
                            if (strCountry.isBlank()) {
                                strCountry = countryList[1].getLabel()
                                strCountry_id = countryList[1].getCode()
                                checkOptional()
                                txtSelectedCountry.text = strCountry
                            }

                            var count = 0
                            do {

                                // The selected country's regions are loaded with a reset of region
                                // and city; the loop stops at the first match that has regions.
                                if (strCountry_id == countryList[count].getCode()) {

                                    checkOptional()

                                    if (countryList[count].getRegions() != null && countryList[count].getRegions().size > 0) {
                                        setState(countryList[count].getRegions(), true)
                                        break
                                    }
                                }
                                count++
                            } while (count < countryList.size)
                        }
                    }
                }
                // Applied last, so for this store code the postcode stays optional after every
                // branch above; this compare is case-sensitive, unlike the one in the spinner
                // listener.
                if (AppController.getInstance().getStoreCodeEng().equals("kuwait_en")) {
                    txtZipcode.text =
                        ""
                    txtZipcode.text =
                        resources.getString(R.string.zipcode_optional)
                    zip_required = false
                }

                dismissProgress()

                addScroll.visibility = View.VISIBLE
            } catch (e: Exception) {
                dismissProgress()

                addScroll.visibility = View.VISIBLE
            }

        }

    }

    /**
     * Draws the fixed location-type list for the location spinner. It is an inner class so rows
     * can use the activity's typeNormal font.
     */
    inner class LocationAdapter(activity: Activity, textViewResourceId: Int, data: Array<String>, res: Resources) :
            ArrayAdapter<String>(activity, textViewResourceId, data) {
        private val activity: Activity
        private val data: Array<String>
        internal var tempValues: String? = null
        internal var inflater: LayoutInflater
        internal var font: Typeface? = null
        internal var locale: Locale? = null
        var res: Resources
        internal var globalClass: Global

        init {
            this.activity = activity
            this.data = data
            this.res = res
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            globalClass = Global(activity)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        // This funtion called for each row ( Called data.size() times )
        private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {

            // A new row is inflated on every call and convertView is not reused, so dropdown rows
            // are rebuilt each time they are drawn.
            val row = inflater.inflate(R.layout.spinner_items, parent, false)

            tempValues = null
            tempValues = data[position]
            val txtName = row.findViewById(R.id.txtSpinName) as TextView

            val relSpinBg = row.findViewById(R.id.relSpinBg) as RelativeLayout

            txtName.text = tempValues
            txtName.typeface = typeNormal

            // Row 0 is the placeholder and is drawn in the stroke colour; real entries use the
            // title colour.
            if (position == 0) {

                txtName.setTextColor(activity.resources.getColor(R.color.stroke_color))
            } else {
                txtName.setTextColor(activity.resources.getColor(R.color.title_text_color))
            }

            return row
        }

    }

    /**
     * Draws region rows for the region spinner. Being a nested class with no activity reference,
     * it takes its font from AppController, and each region's name passes through
     * getDynamicStringFromApi before display.
     */
    class StateSpinnerAdapter(activity: Activity, textViewResourceId: Int, data: ArrayList<CountryList.Combination.Region>, res: Resources) :
            ArrayAdapter<CountryList.Combination.Region>(activity, textViewResourceId, data) {
        private val activity: Activity
        private val data: ArrayList<CountryList.Combination.Region>
        internal var tempValues: String? = null
        internal var inflater: LayoutInflater
        internal var font: Typeface? = null
        internal var locale: Locale? = null
        var res: Resources
        internal var typeNormal: Typeface? = null
        internal var typeSemibold: Typeface? = null
        internal var globalClass: Global

        init {
            this.activity = activity
            this.data = data
            this.res = res
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            globalClass = Global(activity)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        // This funtion called for each row ( Called data.size() times )
        private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {

            val row = inflater.inflate(R.layout.spinner_items, parent, false)

            tempValues = null
            tempValues = Global.getDynamicStringFromApi(
                activity,
                data[position].getCity_name()
            )
            val txtName = row.findViewById(R.id.txtSpinName) as TextView

            val relSpinBg = row.findViewById(R.id.relSpinBg) as RelativeLayout

            txtName.text = tempValues
            txtName.typeface = AppController.getInstance().getNormalFont()

            // The placeholder region at index 0 is greyed out, matching the location spinner.
            if (position == 0) {
                txtName.setTextColor(activity.resources.getColor(R.color.stroke_color))
            } else {
                txtName.setTextColor(activity.resources.getColor(R.color.title_text_color))
            }

            return row
        }

    }

    /**
     * Runs after onCreate and after returning from the settings screen or the map, refreshing the
     * user id and the location tracker.
     */
    override fun onResume() {
        super.onResume()
        // A missing preference falls back to an empty id.
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")!!
        gps = GPSTracker(this@AddAddressActivity)
    }

    /**
     * Sets the area and block labels from the currently selected country code: a required field
     * gets its label followed by a red star, an optional one gets the plain label. Every path that
     * changes strCountry_id calls it, so the stars match the rules validation applies.
     */
    fun checkOptional() {
        if (AppController.getInstance()
                .isAreaMandatoryForCountry(strCountry_id)
        ) {
            val builder: SpannableStringBuilder? =
                SpannableStringBuilder()
            val endAccountString = resources.getString(R.string.area)
            val spannableString =
                SpannableString(endAccountString)
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                endAccountString.length,
                0
            )
            builder?.append(spannableString)


            val requiredString = SpannableString("*")
            requiredString.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                1,
                0
            )
            builder?.append(requiredString)

            txtArea.setText(builder, TextView.BufferType.SPANNABLE)
        } else {
            txtArea.setText(resources.getString(R.string.area))
        }

        if (AppController.getInstance()
                .isBlockMandatoryForCountry(strCountry_id)
        ) {
            val builder: SpannableStringBuilder? =
                SpannableStringBuilder()

            val endAccountString = resources.getString(R.string.block1_nonmadate)
            val spannableString =
                SpannableString(endAccountString)
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                endAccountString.length,
                0
            )
            builder?.append(spannableString)

            val requiredString = SpannableString("*")
            requiredString.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                1,
                0
            )
            builder?.append(requiredString)

            txtBlock.setText(builder, TextView.BufferType.SPANNABLE)
        } else {
            txtBlock.setText(resources.getString(R.string.block1_nonmadate))
        }
    }


    /**
     * Checkout callers get RESULT_CANCELED with an empty model extra; other callers get the
     * default back behaviour.
     */
    override fun onBackPressed() {

        if (strFrom.equals("checkout", ignoreCase = true)) {

            val intent = Intent()
            intent.putExtra("model", "")
            setResult(Activity.RESULT_CANCELED, intent)

            finish()
        } else {
            super.onBackPressed()
        }

    }

    /**
     * The toolbar's up arrow mirrors the back button: in checkout mode it reports a cancel,
     * otherwise it just finishes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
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
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each call creates a new transparent dialog and replaces the reference, so dismissProgress
     * closes only the most recent one.
     */
    private fun showProgress() {
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Safe before any dialog exists, because of the null check.
     */
    private fun dismissProgress() {
        if (loading != null) {
            loading!!.dismiss()
        }
    }

}
