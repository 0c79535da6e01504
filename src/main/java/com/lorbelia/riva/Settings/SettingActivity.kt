/*
 * A settings screen with a push-notification switch, a fingerprint-login switch and rows that open
 * the store and language pickers. The push switch does not change anything by itself. It sends the
 * user to the system notification settings. When they come back, onResume sets the switch again
 * from the system's notification state, and the from_setting and from_resume flags keep that
 * programmatic change from reopening settings. The fingerprint switch only writes a boolean to
 * shared preferences. TOGGLE_PUSH, handleResponse and handleError send a push-toggle request to
 * the server and store the returned push_enabled flag, with a progress dialog shown while it runs.
 */
package com.lorbelia.riva.Settings

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat

import com.lorbelia.riva.ChangeLanguage.ChangeLanguageActivity
import com.lorbelia.riva.ChangeStore.SelectStoreActivity
import com.lorbelia.riva.MyAccount.PushResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.custom_alert.*
import kotlinx.android.synthetic.main.setting_activity.*

class SettingActivity : BaseActivity() {
    lateinit var myApp: AppController
    private lateinit var helper: Helper
    private lateinit var mToolbar: Toolbar
    private var strUserId: String = ""
    lateinit var cd: ConnectionDetector
    lateinit var globalClass: Global
    private lateinit var typeNormal: Typeface
    private lateinit var typeBold: Typeface
    // Holds the Rx subscription of the push-toggle request so it can be tracked together with any
    // others added later.
    private var mCompositeDisposable: CompositeDisposable? = null
    // The most recent dialog created by showProgress; it stays null until the first request, and
    // each call replaces the reference with a new dialog.
    private var loading: Dialog? = null
    // Set once the system notification settings were opened from this screen
    private var from_setting: Boolean = false
    // Suppresses the push switch listener while the switch is synced in onResume
    private var from_resume: Boolean = false

    // The order is required: views exist only after setContentView, and init assigns myApp before
    // setTypeface reads its fonts.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)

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
        // Arabic uses a right-pointing back arrow and every other language a left-pointing one;
        // either arrow is tinted black before it is set as the up indicator.
        var back: Drawable
        if (AppController.instance.isLangArebic) {
            back = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            back = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        back.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        back.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(back)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        txtHead.text = resources.getString(R.string.my_settings)
    }

    private fun init() {
        myApp = applicationContext as AppController
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        mCompositeDisposable = CompositeDisposable()
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")!!
        helper = Helper(this)
        txtHead.text = resources.getString(R.string.my_settings)

        val isSocial = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
        val push = SharedPreferencesManager.getInt(this, "push_enabled", 0)

        // The switch is set from the system state before its listener is attached at 105, so this
        // first assignment opens no dialog and no settings screen.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            switchPushNoti.isChecked = true
        } else {
            switchPushNoti.isChecked = false
        }

        switchPushNoti.setOnCheckedChangeListener { view, isChecked ->
            if (!from_resume) {
                // Turning the switch on first shows a confirmation dialog, and settings open only
                // on OK; on Cancel the dialog closes and the switch stays checked.
                if (isChecked) {

                    val builder: androidx.appcompat.app.AlertDialog.Builder
                    var alert: androidx.appcompat.app.AlertDialog? = null
                    try {
                        val view: View = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
                        builder = androidx.appcompat.app.AlertDialog.Builder(this).setView(view)
                        alert = builder.show()
                        alert.setCancelable(false)
                        alert.txtAlert.visibility = View.VISIBLE
                        alert.txtAlert.text = resources.getString(R.string.alert)
                        alert.txtAlertMsg.text = resources.getString(R.string.notificatin_alert)
                        alert.btnViewCart.visibility = View.VISIBLE
                        alert.btnContinue.text = resources.getString(R.string.ok)
                        alert.txtAlert.typeface = AppController.instance.boldFont
                        alert.txtAlertMsg.typeface = AppController.instance.normalFont
                        alert.btnContinue.typeface = AppController.instance.boldFont
                        alert.btnViewCart.typeface = AppController.instance.boldFont
                        alert.btnViewCart.text = resources.getString(R.string.cancel)
                        alert.btnContinue.setOnClickListener { v ->
                            alert!!.dismiss()
                            val intent: Intent = Intent()
                            // API 26 and above use the public notification-settings action with
                            // the package extra; API 21–25 use the same action string with
                            // app_package and app_uid extras; older versions fall back to the
                            // app-details screen, addressed by a package: URI.
                            if (Build.VERSION.SDK_INT > 25) {
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            } else if (Build.VERSION.SDK_INT >= 21) {
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("app_package", packageName)
                                intent.putExtra("app_uid", applicationInfo.uid)
                            } else {
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                intent.data = Uri.parse("package:$packageName")
                            }
                            // This makes the next onResume sync the switch with the system state.
                            // Nothing here sets the flag back to false, so every later resume also
                            // syncs.
                            from_setting = true
                            startActivity(intent)
                        }

                        alert.btnViewCart.setOnClickListener(View.OnClickListener { v ->
                            alert!!.dismiss()
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Turning the switch off goes straight to the system settings, with no
                    // confirmation dialog.
                    val intent: Intent = Intent()
                    if (Build.VERSION.SDK_INT > 25) {
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", applicationInfo.uid)
                    } else {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.data = Uri.parse("package:$packageName")
                    }
                    from_setting = true
                    startActivity(intent)
                }
            }


            // The flag is cleared after each listener call, so only the one change made during the
            // onResume sync is skipped.
            from_resume = false
        }

        // The fingerprint row and its divider appear only when the device supports fingerprint and
        // the account was not registered through social sign-in.
        if (globalClass.isFingerPrintSupported(this) && !isSocial) {
            relTouchID.visibility = View.VISIBLE
            lnrDivTwo.visibility = View.VISIBLE

            val fp = SharedPreferencesManager.getBoolean(this, "finger_print", false)
            if (fp) switchTouchID.isChecked = true
            else
                switchTouchID.isChecked = false
        } else {
            relTouchID.visibility = View.GONE
            lnrDivTwo.visibility = View.GONE
        }

        // Attached after the switch's initial state is set at 179, so loading the saved value does
        // not write it back.
        switchTouchID.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) SharedPreferencesManager.writeBoolean(this, "finger_print", true)
            else
                SharedPreferencesManager.writeBoolean(this, "finger_print", false)
        }
    }

    private fun setTypeface() {
        typeNormal = myApp.normalFont
        typeBold = myApp.boldFont
        txtHead.typeface = AppController.instance.boldFont
        txtChangeStore.typeface = typeBold
        txtChangeStoreNote.typeface = typeNormal
        txtLanguage.typeface = typeBold
        txtLanguageNote.typeface = typeNormal
        txtNotifications.typeface = typeBold
        txtTouchID.typeface = typeBold
        txtEmailNotifications.typeface = typeBold
        txtSmsNotifications.typeface = typeBold
    }

    private fun setOnClickListener() {
        relChangeStore.setOnClickListener {
            val intent = Intent(this, SelectStoreActivity::class.java)
            intent.putExtra("splash", false)
            startActivity(intent)
        }

        relLanguge.setOnClickListener {
            startActivity(Intent(this, ChangeLanguageActivity::class.java))
        }
    }

    private fun handlePush() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled() && switchPushNoti.isChecked) {
            from_resume = false
        } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && !switchPushNoti.isChecked) {
            from_resume = false
        }

        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            switchPushNoti.isChecked = true
        } else {
            switchPushNoti.isChecked = false
        }
    }

    private fun TOGGLE_PUSH() {
        // Does nothing for a logged-out user, so no progress dialog appears and no request is
        // made.
        if (myApp.isLoggedIn) {
            showProgress()

            val ri: RequestInterface = RequestInterface.create()
            // The URL is DOMAIN, then "customer/pushtoggle/", the user id and MAGENTO_TOKEN. The
            // request runs on the io scheduler, and both callbacks run on the main thread because
            // they touch views.
            mCompositeDisposable?.add(ri.getPushToggle(globalClass.DOMAIN + "customer/pushtoggle/" + strUserId + Global.MAGENTO_TOKEN)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleResponse, this::handleError))
        }
    }

    private fun handleResponse(userModel: PushResponseModel) {
        dismissProgress()
        // The stored flag changes only on status 200; then a push_enable of 1 stores 1 and any
        // other value stores 0.
        if (userModel.status == 200) {
            if (userModel.data.push_enable == 1) {
                SharedPreferencesManager.writeInt(this, "push_enabled", 1)

            } else {
                SharedPreferencesManager.writeInt(this, "push_enabled", 0)
            }
        }

        // The server's message is shown whatever the status, including when nothing was stored.
        val snackbar = Snackbar.make(lnrMain, userModel.message, Snackbar.LENGTH_LONG).setAction("Action", null)
        snackbar.show()
    }

    fun handleError(error: Throwable) {
        // Closes the progress dialog before showing the generic error snackbar, so a failed
        // request never leaves the screen blocked.
        dismissProgress()
        Global.showErrorSnackbar(lnrMain)
    }

    private fun showProgress() {
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        val window = loading!!.window
        // A ColorDrawable with color 0 is fully transparent, so only the loading layout is visible
        // over the screen.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        // Only the dialog from the latest showProgress call is dismissed; before the first call
        // loading is null and nothing happens.
        if (loading != null) loading!!.dismiss()
    }

    override fun onResume() {
        super.onResume()

        // Syncs the push switch only after the settings screen was opened from here; from_resume
        // is set first so that the change made in handlePush is not taken as a user tap.
        if (from_setting) {
            from_resume = true
            handlePush()
        }

        // Updated on every resume so that choices made in the store or language screens appear
        // when the user returns; without a saved store, "International" is shown.
        txtChangeStoreNote.text = SharedPreferencesManager.getString(this, "KUWAIT", "International")
        // Any language code other than "en" is shown as Arabic.
        if (AppController.instance.lang == "en") {
            txtLanguageNote.text = resources.getString(R.string.english)
        } else {
            txtLanguageNote.text = resources.getString(R.string.arabic)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The toolbar's up arrow closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
