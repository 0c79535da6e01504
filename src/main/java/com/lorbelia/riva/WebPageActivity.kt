/*
 * Shows a web page whose URL and heading come from the launching intent. The page loads in a
 * WebView with JavaScript, DOM storage, multiple windows and zoom turned on. onCreate sets the
 * layout, builds the toolbar, then calls init, which configures the WebView, loads the URL and
 * installs the client. The client keeps every navigation in the same WebView and shows a loading
 * dialog on the first page start, which later page finishes dismiss. Back press and the toolbar
 * home button both finish the activity, and attachBaseContext applies the app's language on
 * Android O and later.
 */
package com.lorbelia.riva

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import java.util.Locale

class WebPageActivity : BaseActivity() {

    var myApp: AppController? = null
    var globalClass: Global?=null;
    /**
     * Stays true until the first onPageStarted, so the loading dialog is created at most once per
     * activity.
     */
    private var firstLoad = true
    private var isRedirected = false
    private var strUrl: String = ""
    private var helper: Helper? = null
    private var mToolbar: Toolbar? = null
    /**
     * Created by showProgress and stays null until the first page start, which is why
     * dismissProgress checks for null.
     */
    private var loading: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_webview)
        initToolbar()

        init()
    }


    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // When isLangArebic is true the right-pointing arrow serves as the back indicator. Both
        // branches tint their arrow black with SRC_ATOP.
        if (AppController.getInstance().isLangArebic) {
            val drawable = getResources().getDrawable(R.drawable.ic_arrow_right)
            drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            drawable.setVisible(true, true)
            supportActionBar!!.setHomeAsUpIndicator(drawable)
        } else {
            val drawable = getResources().getDrawable(R.drawable.ic_arrow_left)
            drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            drawable.setVisible(true, true)
            supportActionBar!!.setHomeAsUpIndicator(drawable)
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Heading comes from the "name" extra. A missing extra passes null, which leaves the
        // TextView empty.
        findViewById<TextView>(R.id.txtHead).setText(getIntent().getStringExtra("name"))
    }


    private fun init() {
        // toString() turns a missing "url" extra into the text "null", so strUrl is never a Kotlin
        // null.
        strUrl = getIntent().getStringExtra("url").toString()
        myApp = applicationContext as AppController
        helper = Helper(this)
        globalClass = Global(this)
        findViewById<TextView>(R.id.txtHead).setTypeface(AppController.getInstance().boldFont)
        // The later setBuiltInZoomControls(true) call overrides this one, because the last setting
        // applied wins.
        findViewById<WebView>(R.id.wvPayment).settings.setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.wvPayment).settings.useWideViewPort = true
        findViewById<WebView>(R.id.wvPayment).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvPayment).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.wvPayment).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.wvPayment).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.wvPayment).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.wvPayment).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.wvPayment).settings.setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.wvPayment).settings.setDisplayZoomControls(true)


        findViewById<WebView>(R.id.wvPayment).loadUrl(strUrl)
        handleWebView()


    }


    private fun handleWebView() {

        // This client drives the loading dialog and keeps every navigation inside this WebView.
        findViewById<WebView>(R.id.wvPayment).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Loading the URL here and returning true keeps links and redirects in this
                // WebView instead of handing them to another app.
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // firstLoad turns false here, so later page starts from links or redirects create
                // no further dialogs.
                if (firstLoad) {
                    firstLoad = false
                    showProgress()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // After any page start firstLoad is false, so every finish tries to dismiss.
                // dismissProgress tolerates a dialog that is null or already closed.
                if (!firstLoad)
                    dismissProgress()
            }


        })
    }


    override fun onBackPressed() {
        finish()
    }


    private fun showProgress() {
        try {

            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            val window = loading!!.getWindow()
            // A transparent window background leaves only the custom loading view visible.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            loading!!.show()

            // Touches outside the dialog do not cancel it, so only dismissProgress closes it.
            loading!!.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            // On failure the stack trace is printed and no dialog is shown, and later dismiss
            // calls find it null or not showing.
            e.printStackTrace()
        }

    }

    private fun dismissProgress() {
        try {
            if (loading != null) {
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen the same way onBackPressed does.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context) {
        var newBase = newBase
        // On Android O and later the configuration gets the locale built from AppController's lang
        // value. On older versions the base context is passed on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val configuration = newBase.resources.configuration

            configuration.setLocale(Locale(AppController.getInstance().lang));


            newBase = newBase.createConfigurationContext(configuration)
        }
        super.attachBaseContext(newBase)
    }

}
