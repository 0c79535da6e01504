/*
 * Hosts a checkout's payment page in a WebView and turns the gateway's return redirect into
 * navigation to the order screens. init reads the order model from the launching intent, derives
 * extra success and failure URL variants from it, configures the WebView and loads the payment
 * URL. handleWebView then installs a client that watches every navigation. The first navigation
 * whose URL contains a known success or failure URL has its query string parsed into a JSON
 * object, and that object's result field picks OrderSummaryActivity or OrderDetailActivity before
 * this activity finishes. One loading dialog is shared by page-start, page-finish and redirect
 * handling, and back or home always goes through a confirmation dialog first.
 */
package com.lorbelia.riva.Checkout

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager

import io.reactivex.disposables.CompositeDisposable

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class WebPaymentActivity : BaseActivity() {
    private var mToolbar: Toolbar? = null // toolbar object
    private var loading: Dialog? = null
    var globalClass: Global? = null
    var myApp: AppController? = null
    private var helper: Helper? = null
    private var mCompositeDisposable: CompositeDisposable?=null
    private var strUserId = ""
    /**
     * Set once the first matching redirect is handled, so later navigations never launch a second
     * order screen.
     */
    private var isRedirected = false
    private var model: OrderResponseModel? = null
    private var first_load = true
    /**
     * Extra URL fragments matched alongside the model's own success_url and failure; all three are
     * filled in init before any page loads.
     */
    private var successUrl2 = ""
    private var successUrl3 = ""
    private var failureUrl2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_webview)
        init() // call init() to assign all controls with their objects
    }

    //this method initializes the toolbar and controls and loads the payment page
    private fun init() {
        // The model extra is required: init and the WebView client dereference model with !!, so
        // launching without a non-null serializable model throws.
        if (intent.hasExtra("model") && intent.getSerializableExtra("model") != null) {
            model = intent.getSerializableExtra("model") as OrderResponseModel

        }
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")
        myApp = applicationContext as AppController
        helper = Helper(this)
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        globalClass = Global(this)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Arabic layouts point the up arrow right and others point it left; either icon is tinted
        // black.
        val icon: Drawable = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        icon.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        icon.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(icon)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        (findViewById<View>(R.id.txtHead) as TextView).text = resources.getString(R.string.payment_gateway)
        (findViewById<View>(R.id.txtHead) as TextView).typeface = AppController.getInstance().getBoldFont()
        // Worked example: a success_url of ".../en/pay/ok" gives a successUrl3 of ".../ar/pay/ok",
        // since replace swaps every "/en/". failureUrl2 likewise turns ".../kuwait/en/..." into
        // ".../ar/...", so the Arabic return pages are recognised too.
        successUrl2 = globalClass!!.DOMAIN + "/kuwait/en/tapcheckout/shared/success/"
        successUrl3 = model!!.success_url.replace("/en/", "/ar/", false)
        failureUrl2 = model!!.failure.replace("/kuwait/en/", "/ar/", false)
        mCompositeDisposable = CompositeDisposable()
        (findViewById<View>(R.id.wvPayment) as WebView).settings.builtInZoomControls = false
        (findViewById<View>(R.id.wvPayment) as WebView).settings.useWideViewPort = true

        (findViewById<View>(R.id.wvPayment) as WebView).settings.javaScriptEnabled = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.setSupportMultipleWindows(true)
        (findViewById<View>(R.id.wvPayment) as WebView).settings.javaScriptCanOpenWindowsAutomatically = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.loadsImagesAutomatically = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.domStorageEnabled = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.loadWithOverviewMode = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.builtInZoomControls = true
        (findViewById<View>(R.id.wvPayment) as WebView).settings.displayZoomControls = true
        (findViewById<View>(R.id.wvPayment) as WebView).loadUrl(model!!.payment_url)
        // Replaces the default client; its callbacks drive both the progress dialog and the
        // redirect handling.
        handleWebView()
    }

    private fun handleWebView(){
        val wvPayment = findViewById<View>(R.id.wvPayment) as WebView
        wvPayment.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL. That happens only for a
            // recognised return URL, because the activity leaves at that point instead.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var isoverride = false
                // Any previous spinner is cleared first so a navigation never leaves a stale
                // dialog. The gateway's own redirect then gets a fresh dialog with its caption
                // made visible, which showProgress by itself does not do.
                dismissProgress()
                if(url.contains("https://migs.mastercard.com.au/ssl?paymentId", false))
                {
                    showProgress()
                    val txtAlert = loading!!.findViewById<View>(R.id.txtProgressBarText) as TextView
                    txtAlert.visibility = View.VISIBLE
                }
                // Matching uses contains, so a return URL with extra path or query still matches.
                // Any of the five URLs triggers the same parsing, and which screen opens depends
                // only on the result parameter.
                if (!isRedirected) {
                    if (url.contains(model!!.success_url, false) || url.contains(
                            model!!.failure,false
                        )|| url.contains(
                            successUrl2,false
                        )|| url.contains(
                            successUrl3,false
                        )|| url.contains(
                            failureUrl2,false
                        ))
                    {
                        // split the redirect url into its path and its query parameters
                        val urlvalue = url.split(Pattern.quote("?").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val urlName = urlvalue[0].trim { it <= ' ' }
                        val deffail = urlName.equals(model!!.failure, ignoreCase = true)
                        val jsonObject = JSONObject()
                        if (urlvalue.size > 1) {
                            // Each pair is split on "=" with trailing empties dropped, so a field
                            // like "ref=" or "flag" leaves one element. urlData[1] then throws,
                            // and the catch swallows it and skips that field. A value containing
                            // "=" keeps only the text before its second "=". A repeated key is
                            // overwritten, so the last one wins.
                            val urlField: Array<String?> = urlvalue[1].split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (i in urlField.indices) {
                                val urlData: Array<String> = urlField[i]!!.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                                try {
                                    jsonObject.put(urlData[0], urlData[1])
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (ignore: Exception) {
                                }
                            }
                        }
                        // isRedirected is set before the activity switch, so any navigation that
                        // arrives before finish takes effect is ignored.
                        isoverride = true
                        isRedirected = true
                        dismissProgress()

                        // A result of SUCCESS or CAPTURED, in any case, opens the summary. A
                        // missing or different result, including every failure redirect without
                        // one, goes to the order detail screen.
                        if (jsonObject.has("result") && (jsonObject.getString("result").equals("SUCCESS", ignoreCase = true)
                                    || jsonObject.getString("result").equals("CAPTURED", ignoreCase = true))) {
                            // Both screens receive the parsed parameters twice, under "data" and
                            // "json", plus the model. Only this success path forwards the
                            // launching intent's credit_used extra.
                            val intent = Intent(this@WebPaymentActivity, OrderSummaryActivity::class.java)
                            intent.putExtra("data", jsonObject.toString())
                            intent.putExtra("flag", "web")
                            intent.putExtra("model", model)
                            intent.putExtra("credit_used",this@WebPaymentActivity.intent.getStringExtra("credit_used"))
                            intent.putExtra("json",jsonObject.toString())
                            startActivity(intent)
                            finish()

                        } else {
                            val intent = Intent(this@WebPaymentActivity, OrderDetailActivity::class.java)
                            intent.putExtra("data", jsonObject.toString())
                            intent.putExtra("flag", "web")
                            intent.putExtra("model", model)
                            intent.putExtra("json",jsonObject.toString())
                            intent.putExtra("isFromCheckout", true)
                            startActivity(intent)
                            finish()
                        }
                        return isoverride
                    }
                }
                return isoverride
            }

            // Every page start shows a spinner unless the activity is closing.
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                if (!this@WebPaymentActivity.isFinishing) {
                    showProgress()
                }
            }

            // Page completion hides the spinner. Because showProgress replaces any visible dialog,
            // repeated page starts leave at most one shown.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissProgress()
            }
        }
    }

    /**
     * Used for both back and the toolbar up button, so the payment page is left only after
     * confirmation. OK closes the dialog, sets RESULT_OK with an empty intent and finishes. Cancel
     * just closes the dialog and stays on the page. The layout's btnViewCart button is relabelled
     * as Cancel.
     */
    private fun cancelTransaction() {
        if(!isFinishing) {
            val mDialogView =
                LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
            val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
            val mAlertDialog = mBuilder.show()
            (mAlertDialog.findViewById<View>(R.id.txtAlert) as TextView?)!!.text = resources.getString(R.string.exit_checkout)
            (mAlertDialog.findViewById<View>(R.id.txtAlertMsg) as TextView?)!!.text = resources.getString(R.string.cancel_transaction)
            (mAlertDialog.findViewById<View>(R.id.txtAlertMsg) as TextView?)!!.typeface = AppController.getInstance().getNormalFont()
            (mAlertDialog.findViewById<View>(R.id.txtAlert) as TextView?)!!.typeface = AppController.getInstance().getBoldFont()
            (mAlertDialog.findViewById<View>(R.id.btnViewCart) as Button?)!!.typeface = AppController.getInstance().getBoldFont()
            (mAlertDialog.findViewById<View>(R.id.btnContinue) as Button?)!!.text = resources.getString(R.string.ok)
            (mAlertDialog.findViewById<View>(R.id.btnViewCart) as Button?)!!.text = resources.getString(R.string.cancel)
            (mAlertDialog.findViewById<View>(R.id.btnContinue) as Button?)!!.typeface = AppController.getInstance().getBoldFont()
            (mAlertDialog.findViewById<View>(R.id.btnContinue) as Button?)!!.setOnClickListener {
                mAlertDialog.dismiss()
                setResult(RESULT_OK, Intent())
                finish()

            }
            (mAlertDialog.findViewById<View>(R.id.btnViewCart) as Button?)!!.setOnClickListener {
                mAlertDialog.dismiss()
            }
        }
    }
    /**
     * Only the up button is intercepted; other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                cancelTransaction()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back never walks the WebView history or closes directly, and super is not called, so the
     * confirmation dialog is the only way out.
     */
    override fun onBackPressed() {
        cancelTransaction()
    }

    /**
     * Each call dismisses any showing dialog and builds a new one, so loading always refers to the
     * latest dialog. It cannot be dismissed by tapping outside.
     */
    private fun showProgress() {
        if (!isFinishing) {
            if (loading != null && loading!!.isShowing) {
                loading!!.dismiss()
            }
            loading = Dialog(this@WebPaymentActivity, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val txtAlert = loading!!.findViewById<View>(R.id.txtProgressBarText) as TextView
            txtAlert.typeface = AppController.getInstance().getNormalFont()
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Does nothing before the first showProgress, while loading is still null, or once the
     * activity is finishing.
     */
    private fun dismissProgress() {
        if (!isFinishing) {
            if (loading != null) {
                loading!!.dismiss()
            }
        }
    }
}
