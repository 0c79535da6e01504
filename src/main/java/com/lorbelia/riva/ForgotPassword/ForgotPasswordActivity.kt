/*
 * Lets a user ask for a password-reset mail for an address typed on this screen. The button
 * handler checks the address format and the connection, then forgotPasswordCall builds a URL from
 * the domain, the address, the store code and a token, and passes it to the request service. The
 * request runs on an IO thread and its result comes back on the main thread. A 200 status opens a
 * confirmation dialog that closes the screen; any other status or error shows a snackbar. A
 * loading dialog covers the call, and the CompositeDisposable holds the subscription until
 * onDestroy clears it.
 */
package com.lorbelia.riva.ForgotPassword

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Objects

import kotlinx.android.synthetic.main.forgot_password_activity.*

class ForgotPasswordActivity : BaseActivity() {

    // Created in init; its DOMAIN starts the forgot-password request URL.
    var globalClass: Global? = null
    var myApp: AppController? = null
    // Holds the request subscription; created in init and cleared in onDestroy, so a late response
    // cannot reach the views of a destroyed screen.
    private var mCompositeDisposable: CompositeDisposable? = null
    // Last submitted address, set on each button tap and read both when building the request URL
    // and when formatting the success message.
    var strEmail = ""

    private var mToolbar: Toolbar? = null
    // Loading dialog shown while the request runs; each showProgress call replaces it with a new
    // instance.
    private var loading: Dialog? = null
    var cd: ConnectionDetector? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)
        // Must be assigned before setTypeface runs, because that method dereferences myApp with
        // !!.
        myApp = applicationContext as AppController
        init()
        setTypeface()


    }

    private fun init() {

        mToolbar = findViewById(R.id.toolbar_actionbar)

        globalClass = Global(this)
        cd = ConnectionDetector(this)

        // Registers the toolbar first; supportActionBar is null before this, so the !! calls below
        // depend on this order.
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)


        // Arabic layouts read right to left, so the back arrow points right there and left
        // otherwise; it is then tinted black.
        val upArrow = if (AppController.instance.isLangArebic())
            resources.getDrawable(R.drawable.ic_arrow_right)
        else
            resources.getDrawable(R.drawable.ic_arrow_left)
        upArrow.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        txtHead.text = resources.getString(R.string.forgot_password_header)
        txtHead.setTypeface(AppController.instance.boldFont)
        txtEmail.setTypeface(AppController.instance.normalFont)

        mCompositeDisposable = CompositeDisposable()


        // An address that fails the email pattern shows add_email; a valid address still needs a
        // connection before the request is sent.
        btnSendInstructions.setOnClickListener {
            strEmail = edtEmail.text.toString()
            if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                Global.showSnackbar(lnrMain, resources.getString(R.string.add_email))
            } else if (strEmail.length == 0) {
                Global.showSnackbar(lnrMain, resources.getString(R.string.enter_your_email))
            } else {
                if (cd!!.isConnectingToInternet()) {
                    forgotPasswordCall()

                } else {
                    Global.showSnackbar(
                        lnrMain,
                        resources.getString(R.string.plz_chk_internet)
                    )
                }
            }
        }

    }

    /**
     * set typeFace to the required views
     */
    private fun setTypeface() {

        txtForgotPassword.typeface = myApp!!.normalFont
        txtForgotPasswordNote.typeface = myApp!!.normalFont
        edtEmail.typeface = myApp!!.normalFont
        btnSendInstructions.typeface = myApp!!.buttonFont
        txtEmail.setTypeface(AppController.instance.normalFont)

    }

    /**
     * forgot password api to request a reset mail for the entered email
     */
    private fun forgotPasswordCall() {
        showProgress()
        val service = RequestInterface.create()
        // The path is DOMAIN, then forgotpassword/, then the address, a slash and the store code,
        // with MAGENTO_TOKEN appended right after the store code. The call is subscribed on an IO
        // thread and observed on the main thread, so both callbacks can update views and dialogs.
        mCompositeDisposable?.add(
            service.getPassword(
                globalClass!!.DOMAIN + "forgotpassword/" +
                        strEmail +
                        "/" + AppController.instance.storeCode +
                        Global.MAGENTO_TOKEN
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response: ForgotPasswordResponseModel? ->
                        if (response!!.status == 200) {
                            // A 200 status means the mail was requested: the loader is hidden and
                            // String.format puts the address into the alert text.
                            dismissProgress()
                            val dialogBuilder = AlertDialog.Builder(this)
                            var message = resources.getString(R.string.forgot_password_alert)
                            message = String.format(message, strEmail)
                            // The dialog cannot be cancelled, so OK is the only way out; it
                            // dismisses the dialog and finishes the activity.
                            dialogBuilder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(
                                    resources.getString(R.string.ok),
                                    DialogInterface.OnClickListener { dialog, which ->

                                        dialog.dismiss()
                                        finish()
                                    })
                            val alert = dialogBuilder.create()
                            alert.show()

                            // The button and message views exist only after show(), so the fonts
                            // are applied here and not on the builder.
                            val button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            button.typeface = AppController.instance.normalFont
                            val textView = alert.findViewById<View>(android.R.id.message) as TextView
                            textView.typeface = AppController.instance.normalFont


                        } else {
                            // Any other status shows the server-supplied message as it is.
                            Global.showSnackbar(
                                lnrMain,
                                response.message
                            )

                        }
                        dismissProgress()

                    },
                    { error: Throwable ->
                        Global.showSnackbar(
                            lnrMain,
                            resources.getString(R.string.something_went_wrong)
                        )
                        // On failure only a generic message is shown, never the throwable's text,
                        // and then the loader is hidden.
                        dismissProgress()
                    }
                )
        )
    }

    private fun showProgress() {
        // A transparent window background leaves only the custom loading layout visible; touches
        // outside do not cancel it, so the user waits for the response.
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        Objects.requireNonNull(loading!!.window)!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)

    }

    private fun dismissProgress() {
        // Guards against a call made before any showProgress has created the dialog.
        if (loading != null)
            loading!!.dismiss()
    }

    fun hideKeyboard() {
        // Uses the focused view's window token; a new View stands in when nothing has focus.
        var view = currentFocus ?: View(this)
        val imm: InputMethodManager =
            (getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The toolbar's up arrow hides the keyboard before closing, so it does not stay open
            // over the previous screen.
            android.R.id.home -> {
                hideKeyboard()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Disposes the pending request so its callbacks never touch views after destruction; this
        // happens before super.onDestroy.
        mCompositeDisposable?.clear()
        super.onDestroy()
    }
}
