/*
 * Shows one content page, chosen by the "cms" intent extra, by fetching it from the server and
 * rendering it in the wvAbout WebView. onCreate calls init, which creates mCompositeDisposable,
 * reads the extra and calls getCMS only when a connection is reported; that order matters because
 * getCMS adds its request through a null-safe call on the disposable. getCMS picks the title and
 * URL, then runs the request on an io thread and handles the result on the main thread. A usable
 * response is wrapped in an HTML page styled for the current language; otherwise relNoResult is
 * shown instead.
 */
package com.lorbelia.riva.CMS

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.loadingdialog.LoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cms.*

class CMSActivity : BaseActivity() {
    // Page key from the "cms" extra; getCMS recognises "1" to "8".
    private var strCmsPage: String? = null
    private var mToolbar: Toolbar? = null
    private lateinit var appController: AppController
    private var globalClass: Global? = null
    private var cd: ConnectionDetector? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var loadingView: LoadingView? = null
    private var strContent : String? = null
    // Assigned only in the success callback, so reading it before a successful response throws.
    internal lateinit var htmlData : String
    internal lateinit var head : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)
        globalClass = Global(this@CMSActivity)
        init()
        txtHead.setTypeface(AppController.getInstance().boldFont)

    }

    // Builds the request URL from the page key, e.g. "3" gives SECONDARY_DOMAIN +
    // "cms?page=3&lang=" + the app language, and sets the matching title. For any other key,
    // including null, url stays empty and txtHead keeps its layout text.
    private fun getCMS() {
        loadingView = LoadingView.Builder(this@CMSActivity, false).setProgressColorResource(R.color.black).setBackgroundColorRes(R.color.bg_color).setProgressStyle(LoadingView.ProgressStyle.CYCLIC).setCustomMargins(0, 0, 0, 0).attachTo(this@CMSActivity)
        loadingView!!.show()
        val ri = RequestInterface.create()
        var url = ""
        if (strCmsPage == "1") {
            txtHead.text = resources.getString(R.string.about_us)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=1&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "2") {
            txtHead.text = resources.getString(R.string.customer_service)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=2&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "3") {
            txtHead.text = resources.getString(R.string.shipping_delivery_charges)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=3&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "4") {
            txtHead.text = resources.getString(R.string.refunds_returns)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=4&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "5") {
            txtHead.text = resources.getString(R.string.shipping_policy)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=5&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "6") {
            txtHead.text = resources.getString(R.string.shipping_policy)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=6&lang=" + AppController.getInstance().lang
        } else if (strCmsPage == "7") {
            txtHead.text = resources.getString(R.string.privacy_policy)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=7&lang=" + AppController.getInstance().lang
        }
        else if (strCmsPage == "8") {
            txtHead.text = resources.getString(R.string.terms_condition)
            url = globalClass!!.SECONDARY_DOMAIN + "cms?page=8&lang=" + AppController.getInstance().lang
        }


        // Because of the null-safe call, the request is neither built nor started if
        // mCompositeDisposable is null, so init must create it first. Adding the subscription to
        // the composite keeps a handle for disposing it.
        mCompositeDisposable?.add(ri.getAboutUs(Global.MOB_TOKEN, url).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ model ->
            if (model.data != null) {
                // Content is shown only when data is present and the status is 200; every other
                // response shows the no-result view.
                if (model.status == 200) {
                    strContent = model.data!!.content
                    if (!AppController.getInstance().isLangArebic) {
                        head =
                            "<head><style>@font-face {font-family: 'Gotham-Light';" +
                                    "src: url('file:///android_asset/Gotham-Light.otf');" +
                                    "}body {font-family: 'Gotham-Light';text-align:left;" +
                                    "color:#141414;}a{color:#141414}</style></head>"

                        htmlData = "<html>" + head + "<body " +
                                "style=\"font-family: Gotham-Thin\">"+
                                strContent +"</body></html>"

                    } else {
                        head =
                            "<head><style>@font-face {font-family: 'Cairo-Regular';" +
                                    "src: url('file:///android_asset/Cairo-Regular.ttf');" +
                                    "}body {font-family: 'Cairo-Regular';text-align:right;" +
                                    "color:#141414;}a{color:#141414}</style></head>"
                        htmlData="<html>" + head + "<body " +
                                "style=\"font-family: Cairo-Regular\">"+
                                strContent+"</body></html>"

                    }


                    // The page is loaded from the built string rather than fetched by the WebView;
                    // the final empty argument is the history URL.
                    wvAbout.loadDataWithBaseURL("http://nada",htmlData, "text/html", "utf-8", "")
                    loadingView!!.hide()
                    wvAbout.visibility = View.VISIBLE
                    relNoResult.visibility = View.GONE
                } else {
                    wvAbout.visibility = View.GONE
                    relNoResult.visibility = View.VISIBLE
                }
            } else {
                wvAbout.visibility = View.GONE
                relNoResult.visibility = View.VISIBLE
            }
            // Hides the loader on every success branch, including non-200 and null-data responses.
            loadingView!!.hide()
        }) { error ->
            loadingView!!.hide()
            wvAbout.visibility = View.GONE
            relNoResult.visibility = View.VISIBLE
        }

        )
    }


    private fun init() {
        mCompositeDisposable = CompositeDisposable()
        appController = applicationContext as AppController
        strCmsPage = intent.getStringExtra("cms")

        cd = ConnectionDetector(this@CMSActivity)
        // With no connection, no request is made and the loader never appears, so the views keep
        // their layout visibility.
        if (cd!!.isConnectingToInternet) {
            getCMS()
        }
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Arabic layouts read right to left, so the back arrow points right there.
        var upArrow: Drawable = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // Tints the chosen arrow with the primary text colour before it becomes the up indicator.
        upArrow.setColorFilter(resources.getColor(R.color.primary_text_color), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true);
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        txtNote.typeface = AppController.getInstance().normalFont
        txtContinue.typeface = AppController.getInstance().semiBold
        // Continue just closes the page.
        txtContinue.setOnClickListener {
            finish()
        }
    }

    // Handles only the toolbar's up button; all other items go to the superclass. Before closing,
    // it hides the soft keyboard if any view currently has focus.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        val view = this.currentFocus
        if (view != null) {
            (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0);
        }
        finish()
        return true
    }


}
