/*
 * Shows the web page whose address arrives in the "url" intent extra inside a WebView, framed by a
 * toolbar and back, forward, refresh and cancel image buttons. init sets up the toolbar and
 * WebView settings and starts the load, then handleWebView attaches a client that keeps every link
 * inside this WebView. A translucent loading dialog is shown at start and before each intercepted
 * navigation, and is dismissed once the new page first becomes visible. isProgressVisible is
 * shared between these steps so only one dialog is raised at a time.
 */
package com.lorbelia.riva.ReturnExchange

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper

class ReturnExchangeWebActivity : BaseActivity() {
    private lateinit var mToolbar: Toolbar
    private var strUrl = ""
    private var loading: Dialog? = null
    private var isProgressVisible: Boolean = false
    private var isRedirected = false
    var myApp: AppController? = null
    private lateinit var helper: Helper
    var globalClass: Global? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_web)
        init()
        onClickListeners()
    }

    /**
     * Shows the loading dialog first, so it covers the whole setup and initial page load until
     * onPageCommitVisible dismisses it.
     */
    private fun init() {
        showProgress()
        // A missing extra gives null, which Kotlin's toString turns into the text "null", and that
        // text is what gets loaded.
        strUrl = intent.getStringExtra("url").toString()
        myApp = applicationContext as AppController
        helper = Helper(this@ReturnExchangeWebActivity)
        mToolbar = findViewById(R.id.toolbar_actionbar)
        globalClass = Global(this@ReturnExchangeWebActivity)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The arrow is right-pointing when isLangArebic is set and left-pointing otherwise, then
        // tinted black with SRC_ATOP so only its opaque pixels take the colour.
        val upArrow: Drawable = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        findViewById<TextView>(R.id.txtHead).text = "" + resources.getString(R.string.returnExchange)
        findViewById<TextView>(R.id.txtHead).typeface = AppController.getInstance().boldFont
        findViewById<RelativeLayout>(R.id.relBottom).visibility = View.GONE
        findViewById<WebView>(R.id.webReturn).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.webReturn).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webReturn).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webReturn).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.webReturn).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webReturn).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.webReturn).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webReturn).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webReturn).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webReturn).settings.setDisplayZoomControls(true)
        findViewById<WebView>(R.id.webReturn).loadUrl(strUrl)
        handleWebView()
    }

    private fun onClickListeners() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Steps back through the page history and closes the screen only once there is nothing
            // left to go back to.
            if (findViewById<WebView>(R.id.webReturn).canGoBack()) {
                findViewById<WebView>(R.id.webReturn).goBack()
            } else {
                finish()
            }
        }
        findViewById<ImageView>(R.id.imgForward).setOnClickListener {
            if (findViewById<WebView>(R.id.webReturn).canGoForward()) {
                findViewById<WebView>(R.id.webReturn).goForward()
            }
        }
        findViewById<ImageView>(R.id.imgRefresh).setOnClickListener {
            findViewById<WebView>(R.id.webReturn).reload()
        }
        findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            finish()
        }
    }

    private fun handleWebView() {
        findViewById<WebView>(R.id.webReturn).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
            ): Boolean {
                // showProgress creates a new Dialog and overwrites loading on every call, so
                // without this check an earlier dialog would lose its reference and could never be
                // dismissed.
                if (!isProgressVisible) {
                    showProgress()
                }
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing the link to another app, and stops the WebView from loading the same
                // URL a second time.
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // Dismissing here rather than in onPageFinished hides the dialog as soon as the
                // new page is drawn, before all its resources finish loading.
                dismissProgress()
            }
        }
    }

    private fun showProgress() {
        // A finishing activity gets no new dialog, because showing a window on a closing screen
        // can fail.
        if (!isFinishing) {
            isProgressVisible = true
            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun dismissProgress() {
        if (!isFinishing) {
            if (loading != null) {
                // isProgressVisible is cleared only when a dialog was actually showing, so the
                // next intercepted link can raise a fresh one.
                if (loading!!.isShowing()) {
                    loading!!.dismiss()
                    isProgressVisible = false
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * System back closes the screen directly, without walking the web history as the imgBack
     * button does.
     */
    override fun onBackPressed() {
        finish()
    }
}
