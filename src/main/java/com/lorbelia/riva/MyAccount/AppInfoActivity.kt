/*
 * Shows a screen of app, version and locale details and lets the user copy them to the clipboard
 * as text. onCreate runs init, setTypeface and setData in that order. init must come first because
 * it assigns myApp, which the other two dereference with !!. setData fills the value views, and
 * the copy button later reads those same views back, so the clipboard gets whatever is on screen
 * at tap time. Confirming the copy dialog also closes the activity.
 */
package com.lorbelia.riva.MyAccount

import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageInfo
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import android.content.pm.PackageManager
import java.util.Locale

class AppInfoActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null
    private var myApp: AppController? = null
    private var globalClass: Global? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        init()
        setTypeface()
        setData()
    }

    private fun init() {
        myApp = applicationContext as AppController
        globalClass = Global(this@AppInfoActivity)
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        // The !! depends on setSupportActionBar, just above, having installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // Back arrow points right for right-to-left (Arabic) layouts
        upArrow = if(AppController.instance.isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP tints only the arrow's opaque pixels black and leaves its transparent areas
        // clear.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // This is a static switch on AppCompatDelegate, so it affects the whole process, not only
        // this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.app_info)
        findViewById<TextView>(R.id.txtHead).typeface = myApp!!.boldFont
    }

    private fun setTypeface() {
        val tfBold = myApp!!.boldFont
        myApp!!.normalFont

        // Both the label views (the Note ones) and the value views get the bold face.
        findViewById<TextView>(R.id.txtAppLocaleNote).typeface = tfBold
        findViewById<TextView>(R.id.txtVersionNameNote).typeface = tfBold
        findViewById<TextView>(R.id.txtVersionCodeNote).typeface = tfBold
        findViewById<TextView>(R.id.txtShopLocaleNote).typeface = tfBold
        findViewById<TextView>(R.id.txtAppNameNote).typeface = tfBold
        findViewById<TextView>(R.id.txtApiNote).typeface = tfBold
        findViewById<TextView>(R.id.txtCopyClipboard).typeface = tfBold
        findViewById<TextView>(R.id.txtAppLocale).typeface = tfBold
        findViewById<TextView>(R.id.txtVersionName).typeface = tfBold
        findViewById<TextView>(R.id.txtVersionCode).typeface = tfBold
        findViewById<TextView>(R.id.txtShopLocale).typeface = tfBold
        findViewById<TextView>(R.id.txtAppName).typeface = tfBold
        findViewById<TextView>(R.id.txtApi).typeface = tfBold
    }

    private fun setData() {
        var pInfo: PackageInfo? = null
        try {
            // The app name and API values are fixed text, not read from the build or
            // configuration.
            findViewById<TextView>(R.id.txtAppName).text = "RIVA"
            findViewById<TextView>(R.id.txtApi).text = "Live"
            // Locale.toString gives forms such as en_US.
            findViewById<TextView>(R.id.txtAppLocale).text = Locale.getDefault().toString()
            findViewById<TextView>(R.id.txtShopLocale).text = myApp!!.getStoreCode()
            // Flag 0 asks for only the basic package info. If NameNotFoundException is thrown, the
            // two version views keep their layout text, while the four views set above stay
            // filled.
            pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            findViewById<TextView>(R.id.txtVersionName).text = version.toString()
            // versionCode is the integer build number, shown as its decimal string.
            findViewById<TextView>(R.id.txtVersionCode).text = pInfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
        }

        findViewById<TextView>(R.id.txtCopyClipboard).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Builds six newline-separated lines of "label - value", one per label/value view
            // pair. For example, if the label view showed "App Name", the first line would read
            // "App Name - RIVA".
            val clip = ClipData.newPlainText("", findViewById<TextView>(R.id.txtAppNameNote).text.toString() + " - " + findViewById<TextView>(R.id.txtAppName).text
                    + "\n" + findViewById<TextView>(R.id.txtVersionNameNote).text + " - " + findViewById<TextView>(R.id.txtVersionName).text
                    + "\n" + findViewById<TextView>(R.id.txtVersionCodeNote).text + " - " + findViewById<TextView>(R.id.txtVersionCode).text
                    + "\n" + findViewById<TextView>(R.id.txtShopLocaleNote).text + " - " + findViewById<TextView>(R.id.txtShopLocale).text
                    + "\n" + findViewById<TextView>(R.id.txtAppLocaleNote).text + " - " + findViewById<TextView>(R.id.txtAppLocale).text
                    + "\n" + findViewById<TextView>(R.id.txtApiNote).text + " - " + findViewById<TextView>(R.id.txtApi).text)
            // The clipboard is written before the dialog is built, so the copy still stands if
            // building the dialog throws.
            clipboard.setPrimaryClip(clip)
            try {

                val dialogBuilder = AlertDialog.Builder(this)
                val inflater = LayoutInflater.from(this)
                val dialogView = inflater.inflate(R.layout.custom_alert, null)
                dialogBuilder.setView(dialogView)

                // show() creates and displays the dialog in one step. After setCancelable(false),
                // back presses and outside taps no longer close it, so the OK button is the way
                // out.
                val alertDialog = dialogBuilder.show()
                alertDialog.setCancelable(false)

                val txtAlert = dialogView.findViewById(R.id.txtAlert) as TextView
                val txtAlertMsg = dialogView.findViewById(R.id.txtAlertMsg) as TextView
                val btnView = dialogView.findViewById(R.id.btnViewCart) as Button
                val btnContinue = dialogView.findViewById(R.id.btnContinue) as Button

                // custom_alert is shared with other screens, so its title and second button are
                // hidden here, leaving only the message and one button.
                txtAlert.visibility = View.GONE
                txtAlertMsg.text = resources.getString(R.string.text_copied)
                btnView.visibility = View.GONE
                btnContinue.text = resources.getString(R.string.ok)
                txtAlertMsg.typeface = AppController.instance.normalFont
                btnContinue.typeface = AppController.instance.boldFont

                // OK dismisses the dialog and also ends this activity, returning to the previous
                // screen.
                btnContinue.setOnClickListener {
                    alertDialog.dismiss()
                    finish()
                }
            } catch (e: Exception) {
                // This catch covers inflating the layout and the view casts, so a failure only
                // logs and the copy already made is kept.
                e.printStackTrace()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow reports android.R.id.home. It is handled by finishing this
            // activity, the same as back, rather than by opening a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
