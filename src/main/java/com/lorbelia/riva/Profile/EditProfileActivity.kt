/*
 * Lets the signed-in user edit their profile: names, email, phone, country, date of birth, photo
 * and, optionally, password. onCreate sets up the toolbar, wires the click handlers in init and
 * starts asyncCountries to fill the country spinner. onResume refills the fields from stored
 * preferences every time the screen comes back. The save button validates the form, then
 * editProfileRequest sends an EditProfileRequestModel through RequestInterface on an io thread,
 * and handleProfileRes writes the returned profile into preferences and closes the screen two
 * seconds later. Camera and gallery results are copied into the shared scratch file mFileTemp,
 * decoded and shown in imgUserProfile, while strCountry and strCountry_id are set only by the
 * spinner listener and read by both the request and the response handler.
 */
package com.lorbelia.riva.Profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat

import com.android.datetimepicker.date.DatePickerDialog
import com.lorbelia.riva.Address.Model.CountryList
import com.lorbelia.riva.Address.SpinnerAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.desmond.squarecamera.CameraActivity
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.edit_profile_activity2.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    /**
     * Created in init; editProfileRequest sends nothing while this is null, so init must run
     * before any save.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null
    private var loading: Dialog? = null
    private var prefs: SharedPreferences? = null
    private var cd: ConnectionDetector? = null
    private var strEmail = ""
    private var strPass = ""
    private var strNewPass = ""
    private var strFName = ""
    private var strLName = ""
    private var strCnfrmPass = ""
    private var strUserId = ""
    /**
     * Becomes "1" when the current password field is non-empty and "0" otherwise; it is sent with
     * the request and decides whether handleProfileRes stores strNewPass.
     */
    private var strChangePass = "0"
    /**
     * Filled on every save from whatever image imgUserProfile is showing, changed or not.
     */
    var strImgProfile = ""

    /**
     * Created at the current time in init and read as the date picker's upper bound on each tap,
     * so a date of birth cannot be later than this value.
     */
    private var calendar: Calendar? = null
    private var dateFormat: DateFormat? = null

    /**
     * These values are activity request codes; openGallery starts its picker with
     * EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, so gallery picks come back through that branch of
     * onActivityResult.
     */
    private val REQUEST_CODE_GALLERY = 0x1
    val REQUEST_CODE_TAKE_PICTURE = 0x2
    val EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 0x4
    private val TEMP_PHOTO_FILE_NAME = "asoaq.jpg"
    /**
     * One scratch file reused by every picture result; each new result overwrites the bytes of the
     * previous one.
     */
    private var mFileTemp: File? = null
    var strpicturePath: String? = ""

    /**
     * Holds the last bitmap decoded in onActivityResult, after rotation and cropping for camera
     * shots.
     */
    var bitmapLogo: Bitmap? = null

    /**
     * Set by onPostExecute when it preselects the stored country, and cleared by the spinner
     * listener after that listener has restored the saved phone number once.
     */
    var isFromSelect: Boolean = false
    /**
     * Set to true only after a camera or gallery result has been decoded, or after a gallery copy
     * has produced a path.
     */
    var isImageChange: Boolean = false
    var myApp: AppController? = null
    private var mToolbar: Toolbar? = null
    var strCountry = ""
    var strCountry_id = ""

    /**
     * Order matters: the layout must be inflated before any view lookup, and myApp must be set
     * before setTypeface and the photo dialog read its fonts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_profile_activity2)
        myApp = applicationContext as AppController
        initToolbar()
        init()
        setTypeface()
    }

    private fun initToolbar(){
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)

        val backArrow: Drawable
        // When isLangArebic is true, the right-pointing arrow is used as the back indicator;
        // otherwise the left-pointing one is used.
        if (AppController.getInstance().isLangArebic) {
            backArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_right, null)!!
        }
        else{
           backArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, null)!!
        }

        // SRC_ATOP keeps the arrow's shape and paints it in the black colour resource.
        backArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        backArrow.setVisible(true, true)
        actionBar.setHomeAsUpIndicator(backArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        (findViewById<View>(R.id.txtHead) as TextView).text = resources.getString(R.string.edit_profile)
    }


    private fun init() {
        globalClass = Global(this)
        calendar = Calendar.getInstance()
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(this)
        // Read once per creation; the !! throws if the preferences helper returns null.
        strUserId = SharedPreferencesManager.getString(this@EditProfileActivity, "user_id", "")!!

        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory, so a scratch path always exists.
        mFileTemp = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME)
        } else {
            File(filesDir, TEMP_PHOTO_FILE_NAME)
        }

        // Shows a date-only bottom sheet with no hours, minutes or weekday wheel; it is rebuilt on
        // every tap, so it always uses the current value of calendar as its maximum date.
        txtDob.setOnClickListener { v: View? ->
            SingleDateAndTimePickerDialog.Builder(this@EditProfileActivity)
                .bottomSheet()
                .displayHours(false)
                .displayMinutes(false)
                .displayAmPm(false)
                .displayMonth(true)
                .displayYears(true)
                .displayDaysOfMonth(true)
                .displayDays(false)
                .mainColor(resources.getColor(R.color.primary_text_color))
                .maxDateRange(calendar?.time)
                .curved()
                .listener { date: Date? ->
                    @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    // The chosen date is shown as dd-MM-yyyy, for example 5 March 1990 becomes
                    // "05-03-1990", and this text goes into the request as it stands.
                    txtDob.text = sdf.format(date)
                }.display()
        }

        // Opens a bottom sheet that offers camera or gallery; both choices close the sheet after
        // starting their action.
        imgUserProfile.setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.imagepicker_dialog, null)
            val mBuilder = BottomSheetDialog(this)
            mBuilder.setContentView(view)
            mBuilder.setCanceledOnTouchOutside(true)
            mBuilder.setCancelable(true)

            val bgr = view.findViewById<View>(R.id.layout_cutome) as LinearLayout
            // Makes the layout's own background fully transparent, so only the sheet's content is
            // drawn.
            bgr.setBackgroundColor(0x00000000)
            (view.findViewById<View>(R.id.tv_dialog_gal) as TextView).text = resources.getString(R.string.gallery)
            (view.findViewById<View>(R.id.tv_dialog_image) as TextView).text = resources.getString(R.string.camera)
            (view.findViewById<View>(R.id.tv_cancel) as TextView).typeface = myApp!!.normalFont
            (view.findViewById<View>(R.id.tv_dialog_gal) as TextView).typeface = myApp!!.normalFont
            (view.findViewById<View>(R.id.tv_dialog_image) as TextView).typeface = myApp!!.normalFont
            (view.findViewById<View>(R.id.tvtitle) as TextView).typeface = myApp!!.normalFont
            (view.findViewById<View>(R.id.tvtitlenote) as TextView).typeface = myApp!!.thinFont
            view.findViewById<View>(R.id.tv_cancel).setOnClickListener { mBuilder.dismiss() }
            view.findViewById<View>(R.id.tv_dialog_image).setOnClickListener {
                // If the camera permission is missing, takePicture only asks for it, and the user
                // has to tap again to open the camera.
                takePicture()
                mBuilder.cancel()
            }
            view.findViewById<View>(R.id.tv_dialog_gal).setOnClickListener {
                openGallery()
                mBuilder.cancel()
            }
            mBuilder.show()
            // The parent of the inflated view is the sheet container; its background is set to
            // transparent so it does not paint behind the content.
            val parent = view.parent as View
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }


        // Copies every field into the string members first, because editProfileRequest and
        // handleProfileRes read those members and not the views.
        btnSaveProfile.setOnClickListener { view ->
            strFName = edtFirstName.text.toString()
            strLName = edtLastName.text.toString()
            strPass = edtPassowrd.text.toString()
            strEmail = edtEmail.text.toString()
            // Encodes the image currently shown, even when the user never picked a new one.
            strImgProfile = globalClass!!.convertToBase64(imgUserProfile)
            strNewPass = edtNewPassword.text.toString()
            strCnfrmPass = edtConfPassword.text.toString()
            // A typed current password is what turns a save into a password change.
            if (strPass.isNotEmpty())
                strChangePass = "1"
            else strChangePass = "0"

            // These messages only report missing names; the request below still needs first name,
            // last name and email all to be non-empty.
            if (strFName.length == 0) {
                val strFNM = resources.getString(R.string.add_fname)
                ShowSnackBAr(strFNM)
            } else if (strLName.isEmpty()) {
                val strLNM = resources.getString(R.string.add_lname)
                ShowSnackBAr(strLNM)
            }

            if (strFName.isNotEmpty() && strLName.isNotEmpty() && strEmail.isNotEmpty()) {
                // In the password-change path the checks run in this order: the current password
                // must match the stored one, the new password must be at least 6 characters, the
                // new password and its confirmation must match, and the mobile number must be at
                // least 7 characters. For example, a new password "abc12" stops at the length
                // message.
                if (strPass.isNotEmpty()) {
                    // Compares against the "password" value that handleProfileRes writes after a
                    // successful change.
                    if (strPass != SharedPreferencesManager.getString(this@EditProfileActivity, "password", "")) {
                        val strPass = resources.getString(R.string.wrong_current_password)
                        ShowSnackBAr(strPass)

                    } else if (strNewPass.length < 6) {
                        val newPass = resources.getString(R.string.pass_length)
                        ShowSnackBAr(newPass)
                    } else if (strNewPass != strCnfrmPass) {
                        val strCnfrmpass = resources.getString(R.string.password_not_matching)
                        ShowSnackBAr(strCnfrmpass)
                    } else if (edtMobile.text.toString().length < 7) {
                        ShowSnackBAr(resources.getString(R.string.invalid_mobile))
                    }
                    else {
                        // A connection check runs before sending; without one, only the
                        // no-internet snackbar is shown.
                        if (cd!!.isConnectingToInternet) {
                            editProfileRequest()
                        } else {
                            val msg = resources.getString(R.string.noInternet)
                            Global.showSnackbar(lnrMain, msg)
                        }
                    }
                } else if (strNewPass.isNotEmpty()) {
                    val strPassword = resources.getString(R.string.enter_current_pass)
                    ShowSnackBAr(strPassword)

                } else if (strCnfrmPass.isNotEmpty()) {
                    val strCnfrmpass = resources.getString(R.string.password_not_matching)
                    ShowSnackBAr(strCnfrmpass)
                }

                else if (edtMobile.text.toString().length < 7) {
                    ShowSnackBAr(resources.getString(R.string.invalid_mobile))
                }
                else {
                    if (cd!!.isConnectingToInternet) {
                        editProfileRequest()
                    } else {
                        val msg = resources.getString(R.string.noInternet)
                        Global.showSnackbar(lnrMain, msg)
                    }
                }
            }
        }

        // Countries are loaded only when NetworkUtil reports a status other than 0; otherwise the
        // spinner stays without an adapter.
        if (NetworkUtil.getConnectivityStatus(this) != 0 ) {
            asyncCountries().execute()
        }

    }

    /**
     * Mixes !! and ?. on myApp; the !! lines throw if myApp is null, while the ?. lines would set
     * a null typeface.
     */
    private fun setTypeface() {
        (findViewById<View>(R.id.txtHead) as TextView) .typeface = myApp!!.semiBold
        (findViewById<View>(R.id.txtFirstName) as TextView) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtFirstName) as EditText) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtLastName) as EditText) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtEmail) as EditText) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtSecondName) as TextView) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtPassowrd) as EditText) .typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtNewPassword) as EditText).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtEmail) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtPassword) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtNewPassword) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtConfirmPassowrd) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.btnSaveProfile) as Button).typeface = myApp!!.buttonFont
        (findViewById<View>(R.id.txtProfileNote) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtRequired) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.edtConfPassword) as EditText).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtNameStar) as TextView).typeface = myApp!!.normalFont
        (findViewById<View>(R.id.txtSNameStar) as TextView).typeface = myApp!!.normalFont

        (findViewById<View>(R.id.txtCountry) as TextView).typeface = myApp?.normalFont
        (findViewById<View>(R.id.txtPhoneNumber) as TextView).typeface = myApp?.normalFont
        (findViewById<View>(R.id.txtCountryStar) as TextView).typeface = myApp?.normalFont
        (findViewById<View>(R.id.txtPhoneStar) as TextView).typeface = myApp?.normalFont
        (findViewById<View>(R.id.txtSelectDob) as TextView).typeface = myApp?.normalFont
        (findViewById<View>(R.id.txtDob) as TextView).typeface = myApp?.normalFont

        // Opens the "login_detail" file in mode 0, which is Context.MODE_PRIVATE; handleProfileRes
        // writes to this same file.
        prefs = getSharedPreferences("login_detail", 0)
    }

    /**
     * Runs after every return to the screen, including after onActivityResult, so any typed but
     * unsaved text is replaced by the stored values.
     */
    override fun onResume() {
        super.onResume()
        edtFirstName.setText(SharedPreferencesManager.getString(this@EditProfileActivity, "first_name", ""))
        edtLastName.setText(SharedPreferencesManager.getString(this@EditProfileActivity, "last_name", ""))
        edtEmail.setText(SharedPreferencesManager.getString(this@EditProfileActivity, "email_id", ""))
        edtPhoneCode.setText(SharedPreferencesManager.getString(this@EditProfileActivity, "phonecode", ""))
        edtMobile.setText(SharedPreferencesManager.getString(this@EditProfileActivity, "phone", ""))
        // The stored date is in the "yyyy-MM-dd kk:mm:ss" pattern, and getFormattedDateTime
        // converts it to the picker's dd-MM-yyyy display.
        if (SharedPreferencesManager.getString(this@EditProfileActivity, "dob", "")!!.isNotEmpty()) {
            txtDob.text = globalClass?.getFormattedDateTime("yyyy-MM-dd kk:mm:ss", "dd-MM-yyyy", SharedPreferencesManager.getString(this@EditProfileActivity, "dob", "")!!)
        }
    }

    private fun editProfileRequest() {
        // The progress dialog shown here is dismissed by handleProfileRes on success or by
        // handleError on failure.
        showProgress()
        val ri = RequestInterface.create()
        // The mobile number and date of birth are read straight from the views; strCountry_id
        // stays empty unless the spinner has selected a country.
        val model = EditProfileRequestModel(strUserId, strEmail, strFName, strLName,
                strChangePass, strPass, strCnfrmPass, "1", AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN,
                globalClass!!.device_type,
                android.os.Build.MODEL,
                globalClass!!.api_version,
                Build.VERSION.RELEASE,
                AppController.getInstance().storeCode!!,
                AppController.getInstance().storeName,
                (findViewById<View>(R.id.edtMobile) as EditText).text.toString(),
                strCountry_id,
                (findViewById<View>(R.id.txtDob) as TextView).text.toString()
            )

        // Work is subscribed on the io scheduler and observed on the main thread, so both handlers
        // run where views can be updated; the subscription is tracked by mCompositeDisposable.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!
                .add(
                    ri.editProfile(globalClass!!.DOMAIN+"v2/customer/editprofile", model)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { model -> handleProfileRes(model) }
                            ) { throwable: Throwable? ->
                                handleError(
                                    throwable!!
                                )
                            })
        }
    }

    /**
     * Only status 200 writes anything; any other status just dismisses the progress dialog and
     * leaves the screen open.
     */
    private fun handleProfileRes(userModel: EditProfileResponseModel) {
        dismissProgress()
        try {
            if (userModel.status == 200) {
                // Saving strNewPass means the next password check at save time compares against
                // the new password.
                if (strChangePass == "1") {
                    SharedPreferencesManager.writeString(this@EditProfileActivity, "password", strNewPass)
                }
                // The profile is stored twice: once under the login_detail keys and once under the
                // SharedPreferencesManager keys that onResume reads.
                val sharedPreferences =
                    getSharedPreferences("login_detail", 0)
                val editor = sharedPreferences.edit()
                editor.putString("id", userModel.data.customer_id)
                // A null name is stored as an empty string in login_detail, while the
                // SharedPreferencesManager writes below pass the raw values.
                val strFName =
                    if (userModel.data.first_name == null) "" else userModel.data.first_name
                val strLName =
                    if (userModel.data.last_name == null) "" else userModel.data.last_name
                editor.putString("FName", strFName)
                editor.putString("LName", strLName)
                // Joins both names with one space, so first name "Ana" with an empty last name
                // gives "Ana ".
                editor.putString("username", "$strFName $strLName")
                editor.putString("email", userModel.data.email)
                editor.putString("gender", userModel.data.gender)
                editor.putString("dob", if (userModel.data.dob == null) "" else userModel.data.dob)
                editor.putString(
                    "news_subscription",
                    userModel.data.newsletter_subscription.toString()
                )
                // The image key is always reset to a fixed default picture address, whatever photo
                // was chosen.
                editor.putString(
                    "image",
                    "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg"
                )
                // All three login flags are rewritten: plain login becomes true and the two social
                // flags become false.
                editor.putBoolean("logged_status", true)
                editor.putBoolean("logged_status_fb", false)
                editor.putBoolean("logged_status_gp", false)
                // commit writes synchronously before the code continues.
                editor.commit()

                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "first_name",
                    userModel.data.first_name
                )
                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "last_name",
                    userModel.data.last_name
                )
                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "gender",
                    userModel.data.gender
                )
                // The date stored here is the one onResume reformats for txtDob.
                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "dob",
                    userModel.data.dob
                )
                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "profile_img",
                    "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg"
                )
                SharedPreferencesManager.writeString(
                    this@EditProfileActivity,
                    "newsletter_subscribed",
                    userModel.data.newsletter_subscription.toString()
                )

                Snackbar.make(
                    lnrMain,
                    resources.getString(R.string.profile_update_success),
                    Snackbar.LENGTH_LONG
                ).show()

                // A country is saved only when the spinner chose a real entry during this visit.
                if(strCountry.isNotEmpty()){
                    SharedPreferencesManager.writeString(this@EditProfileActivity, "selected_country", strCountry)
                }
                if(strCountry_id.isNotEmpty()){
                    // Stores the country code returned by the server rather than strCountry_id;
                    // onPostExecute later uses this key to preselect the spinner.
                    SharedPreferencesManager.writeString(this@EditProfileActivity, "selected_country_code", userModel.data.country)
                }

                // The phone code is taken from the field, which the spinner fills when a country
                // is chosen.
                if ((findViewById<View>(R.id.edtPhoneCode) as EditText).text.toString().isNotEmpty()) {

                    SharedPreferencesManager.writeString(
                        this@EditProfileActivity,
                        "phonecode",
                        (findViewById<View>(R.id.edtPhoneCode) as EditText).text.toString()
                    )

                }

                // When the field is non-empty, the number stored is the one the server returned,
                // not the typed text.
                if ((findViewById<View>(R.id.edtMobile) as EditText).text.toString().isNotEmpty()) {

                    SharedPreferencesManager.writeString(
                        this@EditProfileActivity,
                        "phone",
                        userModel.data.mobile_number
                    )
                }


                // Close the screen after the success message has been shown for a while
                val timeOut = object : Thread() {
                    override fun run() {
                        try {
                            sleep(2000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // finish sits in finally, so the screen still closes if the sleep is
                            // interrupted.
                            finish()
                        }
                    }
                }

                timeOut.start()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every failure, network or parsing, ends with the same generic error snackbar after the
     * progress dialog is dismissed.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(lnrMain)
    }

    /**
     * Creates a new dialog on every call and keeps only the latest in loading; both asyncCountries
     * and the save request use it.
     */
    private fun showProgress() {
        loading = Dialog(this,R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        val window = loading!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        // Touching outside the dialog does not close it.
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }

    private fun ShowSnackBAr(msg: String) {
        Global.showSnackbar(lnrMain, msg)
    }

    /**
     * Either asks for the camera permission or opens CameraActivity, never both in one call.
     */
    private fun takePicture() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            globalClass!!.requestCameraPermission(this)
        } else {


            val cameraIntent = Intent(this, CameraActivity::class.java)
            // The result must carry a content URI in data, which the camera branch of
            // onActivityResult copies into mFileTemp.
            startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE)
        }
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE because the picked image is copied into mFileTemp, which may
     * sit on external storage.
     */
    private fun openGallery() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            globalClass!!.requestGalleryPermission(this)
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"

            // This request code routes the picked image to the third branch of onActivityResult,
            // which decodes and shows it.
            startActivityForResult(intent, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed result returns here, before the super call at the end of this
        // method.
        if (resultCode != RESULT_OK) return
        // This branch copies the image into mFileTemp but does not decode or display it.
        if (requestCode == REQUEST_CODE_GALLERY) {
            try {
                val inputStream = contentResolver.openInputStream(data!!.data!!)
                val fileOutputStream = FileOutputStream(mFileTemp!!)
                copyStream(inputStream!!, fileOutputStream)
                fileOutputStream.close()
                inputStream.close()


            } catch (e: Exception) {
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            try {
                val inputStream = contentResolver.openInputStream(data!!.data!!)
                val fileOutputStream = FileOutputStream(mFileTemp!!)
                copyStream(inputStream!!, fileOutputStream)
                fileOutputStream.close()
                inputStream.close()
                // Decodes only if the copy wrote some bytes, so an empty stream never reaches
                // BitmapFactory.
                if (mFileTemp!!.length() > 0) {
                    val options = BitmapFactory.Options()
                    // inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500.
                    options.inSampleSize = 2
                    val bitmap = BitmapFactory.decodeFile(mFileTemp!!.path, options)

                    val matrix = Matrix()
                    // Rotates by the EXIF angle so the photo shows upright; with no orientation
                    // tag the angle is 0 and nothing turns.
                    matrix.postRotate(getImageOrientation(mFileTemp!!.path).toFloat())
                    val newbitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width,
                        bitmap.height, matrix, true
                    )
                    // Crops to a square so the circular view shows the centre of the photo without
                    // stretching it.
                    val croppedBitmap = cropToSquare(newbitmap)
                    (findViewById<View>(R.id.imgUserProfile) as CircleImageView).setImageBitmap(croppedBitmap)
                    isImageChange = true
                    bitmapLogo = croppedBitmap
                }
            } catch (e: Exception) {
            }
        } else if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            try {

                val inputStream = contentResolver.openInputStream(data!!.data!!)
                val fileOutputStream = FileOutputStream(mFileTemp!!)
                copyStream(inputStream!!, fileOutputStream)
                fileOutputStream.close()
                inputStream.close()

                // The path of the scratch file is never empty, so a successful copy always sets
                // isImageChange.
                strpicturePath = mFileTemp!!.path
                if (strpicturePath == null) return
                if (strpicturePath != "") {
                    isImageChange = true
                }

                val options = BitmapFactory.Options()
                // inSampleSize 4 quarters each side, so 4000x3000 decodes as 1000x750; unlike
                // camera shots, these are shown without rotation or cropping.
                options.inSampleSize = 4
                val bitmap = BitmapFactory.decodeFile(mFileTemp!!.path, options)
                (findViewById<View>(R.id.imgUserProfile) as CircleImageView).setImageBitmap(bitmap)

                bitmapLogo = bitmap

            } catch (e: Exception) {
            }
        }
        // Reached only for OK results, because of the early return above.
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270. Any other value, including normal
     * and the mirrored orientations, and any IOException, gives 0.
     */
    private fun getImageOrientation(imagePath: String): Int {
        var rotate = 0
        try {
            val imageFile = File(imagePath)
            val exif = ExifInterface(
                imageFile.absolutePath
            )

            val orientation =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return rotate
    }


    /**
     * Takes a centred square whose side is the shorter dimension. For a 1000x1500 bitmap: side
     * 1000, cropW (1000-1500)/2 = -250 clamped to 0, cropH 250, so rows 250 to 1249 are kept. For
     * 1500x1000, cropW is 250 and cropH is 0.
     */
    private fun cropToSquare(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val newWidth = if (height > width) width else height
        // When the bitmap is taller, height-(height-width) equals width; otherwise it is height,
        // which is already the shorter side.
        val newHeight = if (height > width) height - (height - width) else height
        var cropW = (width - height) / 2
        cropW = if (cropW < 0) 0 else cropW
        var cropH = (height - width) / 2
        cropH = if (cropH < 0) 0 else cropH
        val cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight)

        return cropImg
    }



    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        // Copies in 1 KB chunks and writes only the bytes read on each pass, so the last partial
        // chunk is not padded; it does not close either stream, so the caller must.
        val buffer = ByteArray(1024)
        var bytesRead: Int
        while (true) {
            bytesRead = input.read(buffer)
            if (bytesRead == -1) break
            output.write(buffer, 0, bytesRead)
        }
    }


    // Loads the country list with its regions and cities for the country spinner
    inner class asyncCountries : AsyncTask<String, String, ArrayList<CountryList.Combination.Website>>() {
        /**
         * The progress dialog shown here is dismissed in onPostExecute on both its success and its
         * error paths.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * Builds a list whose first entry is a placeholder country. Each country starts with a
         * placeholder region, and each region starts with a placeholder city, so position 0 always
         * means "nothing chosen". If any exception occurs, the entries built so far are returned,
         * which is at least the placeholder.
         */
        protected override fun doInBackground(vararg para: String): ArrayList<CountryList.Combination.Website> {

            var jsonObject: JSONObject
            var regionObject: JSONObject
            val region = ArrayList<CountryList.Combination.Region>()
            lateinit var reg : CountryList.Combination.Region
            lateinit var cit :CountryList.Combination.City
            val website = ArrayList<CountryList.Combination.Website>()
            lateinit var web : CountryList.Combination.Website


            var jsonArray : JSONArray

            try {

                val httpClient = DefaultHttpClient()
                // Global.MAGENTO_TOKEN is appended directly after the store code, with no
                // separator added here.
                val uri = globalClass!!.DOMAIN + "countrylist/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN

                val httpget = HttpGet(uri)
                httpget.setHeader("Content-Type", "application/json")
                httpget.setHeader("Accept", "application/json")
                val httpresponse = httpClient.execute(httpget)
                val httpEntity = httpresponse.entity
                // The placeholder is added before the response is read, so even a failed request
                // returns a one-entry list.
                web = CountryList.Combination.Website("NA", resources.getString(R.string.country), "0", "1", "91", region)
                website.add(web)
                if (httpEntity != null) {

                    val retSrc = EntityUtils.toString(httpEntity)
                    // Expects a response shaped like {"combination":{"website":[...]}}; any other
                    // shape throws and ends the loop.
                    jsonArray = JSONObject(retSrc).getJSONObject("combination").getJSONArray("website")
                    for (i in 0 until jsonArray.length()) {

                        jsonObject = jsonArray.getJSONObject(i)
                        // This region list shadows the outer one, so each country gets its own
                        // fresh list.
                        val region = ArrayList<CountryList.Combination.Region>()
                        val city = ArrayList<CountryList.Combination.City>()
                        reg = CountryList.Combination.Region("0",resources.getString(R.string.region),"0",city)
                        region.add(reg)



                        for (j in 0 until jsonObject.getJSONArray("regions").length()) {
                            regionObject = jsonObject.getJSONArray("regions").getJSONObject(j)
                            val city = ArrayList<CountryList.Combination.City>()
                            cit = CountryList.Combination.City("0",resources.getString(R.string.city))
                            city.add(cit)

                            // Cities are read only when has_city is "1"; otherwise the region
                            // holds only the placeholder city.
                            if (regionObject.getString("has_city") == "1") {

                                for (k in 0 until regionObject.getJSONArray("cities").length()) {
                                    cit = CountryList.Combination.City(regionObject.getJSONArray("cities").getJSONObject(k).getString("ct_code"),regionObject.getJSONArray("cities").getJSONObject(k).getString("ct_name"))
                                    city.add(cit)
                                }
                            }

                            // Regions are built from the city_code and city_name keys of each
                            // region object.
                            reg = CountryList.Combination.Region(regionObject.getString("city_code"),regionObject.getString("city_name"),regionObject.getString("has_city"),city)
                            region.add(reg)
                        }

                        web = CountryList.Combination.Website(jsonObject.getString("code"),jsonObject.getString("label"),jsonObject.getString("phone_code"),jsonObject.getString("zip_required"),jsonObject.getString("has_region"),region)
                        website.add(web)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return website
        }

        /**
         * Runs on the main thread, so views can be set here; the adapter is attached only when at
         * least one real country came back.
         */
        protected override fun onPostExecute(website: ArrayList<CountryList.Combination.Website>) {
            super.onPostExecute(website)
            try {
                // This is the code that handleProfileRes stored from the server after an earlier
                // save.
                val countryCode = SharedPreferencesManager.getString(this@EditProfileActivity,"selected_country_code","")
                if (website.size > 1) {
                    var adapter = SpinnerAdapter(
                        this@EditProfileActivity,
                        R.layout.spinner_items,
                        website,
                        resources
                    )

                    findViewById<Spinner>(R.id.spinCountry).adapter = adapter

                    var i = 0
                    val l = website.size
                    if (l > 0) {
                        while (i < l) {

                            // Stops at the first country whose code matches and sets isFromSelect,
                            // so the listener restores the saved phone number after it clears the
                            // field.
                            if (website[i].code == countryCode) {
                                findViewById<Spinner>(R.id.spinCountry).setSelection(i)
                                isFromSelect = true
                                break
                            }

                            i++
                        }
                    }



                    // Set after setSelection; the preselection still reaches this listener, which
                    // is why isFromSelect is checked inside it.
                    findViewById<Spinner>(R.id.spinCountry).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parentView: AdapterView<*>,
                            selectedItemView: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Position 0 is the placeholder, so choosing it clears both country
                            // fields instead of reading a real code.
                            if (position != 0) {
                                strCountry = website[position].label
                                strCountry_id = website[position].code
                                edtPhoneCode.setText(website[position].phone_code)

                                // Changing the country clears the number and caps its length at
                                // Global.getMobileNoLimitBasedOnCountry for the chosen code.
                                edtMobile.text?.clear()
                               edtMobile.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(Global.getMobileNoLimitBasedOnCountry(website[position].code))))
                            } else {
                                strCountry = ""
                                strCountry_id = ""
                            }

                            // Restore the saved number once after the stored country was preselected
                            if(isFromSelect){
                                // Cleared right away, so later country changes by the user keep
                                // the field empty.
                                isFromSelect = false
                                edtMobile.setText(SharedPreferencesManager.getString(this@EditProfileActivity,"phone",""))

                            }
                        }

                        override fun onNothingSelected(arg0: AdapterView<*>) {
                        }

                    }



                }

                // Dismissed on both the success and exception paths, so the dialog opened in
                // onPreExecute never stays up.
                dismissProgress()
            }
            catch (e:Exception){
                dismissProgress()
            }

        }
    }


    /**
     * Uses the focused view's window token, or a new unattached view's token when nothing has
     * focus.
     */
    private fun hideKeyboard() {
        // Fall back to a new view when nothing has focus
        var view = this.currentFocus
        if (view == null) {
            view = View(this)
        }
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Kotlin turns this into Calendar.set(year, month, day), with months starting at 0. Because
     * the DOB picker reads calendar on every tap, a date set here becomes its new maximum.
     */
    override fun onDateSet(dialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        calendar!![year, monthOfYear] = dayOfMonth
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow hides the keyboard and closes the screen without saving.
        if (item.itemId == android.R.id.home) {
            hideKeyboard()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
