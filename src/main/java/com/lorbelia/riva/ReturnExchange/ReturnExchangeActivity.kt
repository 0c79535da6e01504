/*
 * Shows a form for requesting a return or an exchange of an ordered item, fills in the name and
 * email from saved preferences, and sends the fields to the server. init() sets up the toolbar,
 * the fonts, a consent sentence rendered as HTML in a WebView, two radio buttons that exclude each
 * other, and the submit handler. On submit, the handler copies the views into string properties,
 * which returnOrder() packs into a ReturnRequestModel. The RxJava call delivers its result to
 * handleReponse or handleError, and a loading dialog covers the screen until one of them, or
 * onDestroy, dismisses it.
 */
package com.lorbelia.riva.ReturnExchange

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.CMS.CMSActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_return_exchange.*

class ReturnExchangeActivity : BaseActivity() {
    private var mToolbar: Toolbar? = null
    // Created in init(); returnOrder() skips the request while it is still null, and onDestroy
    // clears it to drop a pending response.
    private var mCompositeDisposable: CompositeDisposable? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeButton: Typeface? = null
    var cd: ConnectionDetector? = null
    // Each showProgress() call creates a new dialog here, and dismissProgress() closes only the
    // latest one.
    private var loading: Dialog? = null
    private var strUserId = "";private var strUserName = "";private var strUserEmail = ""
    private var strContact = "";  private var strOrderNo = "";private var strReson = "";private var strSKU = ""
    // Set to "R" or "E" by the radio listeners; it stays empty until one is checked, and the
    // submit check rejects an empty value.
    private var strType = ""
    private var alertDialogBuilder: AlertDialog.Builder? = null
    private var globalClass: Global? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_exchange)
        init()

    }
    // Gives every label, field, star marker and radio text the regular font, and gives btnSubmit
    // the button font; the typefaces start null, so this must run after init() loads them.
    private fun settypeface(){
        txtName.typeface=typeNormal
        edtName.typeface=typeNormal
        txtEmail.typeface=typeNormal
        edtEmail.typeface=typeNormal
        txtContactNo.typeface=typeNormal
        edtContactNo.typeface=typeNormal
        txtOrderNo.typeface=typeNormal
        edtOrderNo.typeface=typeNormal
        txtReturnReason.typeface=typeNormal
        edtReason.typeface=typeNormal
        txtSku.typeface=typeNormal
        edtSku.typeface=typeNormal
        radioExchange.typeface=typeNormal
        radioReturn.typeface=typeNormal
        btnSubmit.typeface=typeButton
        txtNameStar.typeface=typeNormal
        txtSkuStar.typeface=typeNormal
        txtEmailStar.typeface=typeNormal
        txtContactNoStart.typeface=typeNormal
        txtReturnReasonStar.typeface=typeNormal
        txtOrderNoStar.typeface=typeNormal
        txtRadioReturn.typeface=typeNormal
        txtExchangeReturn.typeface=typeNormal


    }

    // Called once from onCreate after setContentView, because the synthetic view references need
    // the inflated layout.
    private fun init() {
        var appController: AppController
        globalClass = Global(this)
        appController= applicationContext as AppController
        cd = ConnectionDetector(this)
        mToolbar = findViewById(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayShowTitleEnabled(false);
        var upArrow: Drawable
        // When Arabic is selected, the back arrow points right to match right-to-left reading.
        if(AppController.getInstance()!!.isLangArebic) {
            upArrow = getResources().getDrawable(R.drawable.ic_arrow_right);

        }else {
            upArrow = getResources().getDrawable(R.drawable.ic_arrow_left);

        }
        // SRC_ATOP tints only the opaque pixels of the arrow black and keeps its transparent
        // parts.
        upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        upArrow.setVisible(true, true);            supportActionBar!!.setHomeAsUpIndicator(upArrow);


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.text = getResources().getString(R.string.return_exchange);
        txtHead.typeface = AppController.getInstance()!!.boldFont

        mCompositeDisposable = CompositeDisposable()
        // The typefaces are read from the application instance here, before settypeface() applies
        // them.
        typeMedium = appController.semiBold
        typeNormal = appController.normalFont
        typeSemibold = appController.semiBold
        typeBold = appController.boldFont
        txtHead.typeface = typeBold
        typeButton = appController.buttonFont
        // This replaces the header text set a few lines above with the returnExchange string.
        txtHead.text=getString(R.string.returnExchange)
        settypeface()
        // Missing preferences fall back to empty strings; with no names saved, the joined name is
        // a single space.
        strUserId=SharedPreferencesManager.getString(this, "user_id","")
        strUserName=SharedPreferencesManager.getString(this, "first_name","") +" "+
                SharedPreferencesManager.getString(this, "last_name","")
        strUserEmail=SharedPreferencesManager.getString(this, "email_id","")
        edtEmail.setText(strUserEmail)
        edtName.setText(strUserName)

        webViewCheckbox.setBackgroundColor(resources.getColor(R.color.app_bg_color));
        // Builds the consent sentence with one link; the English text is written inline, while the
        // Arabic text comes from string resources.
        var data = if(!AppController.getInstance()!!.isLangArebic) {
            "Your confirmation that you have read and accept <a href=\"http://w.r.p\">Return and Exchange Policy</a>" }
        else {
            resources.getString(R.string.confirm_text)+" <a href=\"http://w.r.p\">"+resources.getString(R.string.return_policy_text)+" </a>"
        }
        // Wraps the sentence in a page that loads a bundled asset font, aligns left for English
        // and right for Arabic, and uses 12px text in the same dark color for text and links.
        data = if(!AppController.getInstance()!!.isLangArebic)
            "<html><head><style>@font-face {font-family: 'Gotham-Light';src: url('file:///android_asset/Gotham-Light.otf');}body {font-family: 'Gotham-Light';text-align:left;font-size:12px;color:#141414;}a{color:#141414}</style></head><body style=\"font-family: Gotham-Light\">"+
                    "" +data+
                    "</body></html>"
        else
            "<html><head><style>@font-face {font-family: 'Cairo-Regular';src: url('file:///android_asset/Cairo-Regular.ttf');}body {font-family: 'Cairo-Regular';text-align:right;font-size:12px;color:#141414;}a{color:#141414}</style></head><body style=\"font-family: Cairo-Regular\">"+
                    "" +data+
                    "</body></html>"


        // Inline HTML is loaded with no base URL; its style still reaches the fonts through the
        // asset path.
        webViewCheckbox.loadDataWithBaseURL(null, data, "text/html", "utf-8", "")
        // Links in the consent text open the matching CMS page instead of loading in the WebView
        webViewCheckbox.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // URLs are compared ignoring case and including the trailing slash. One link opens
                // CMSActivity with the cms extra "8", the policy link opens it with "4", and
                // returning true keeps the WebView from navigating.
                if(url.equals("http://t.a.c/", true)){
                    val intent = Intent(this@ReturnExchangeActivity, CMSActivity::class.java)
                    intent.putExtra("cms", "8")
                    this@ReturnExchangeActivity.startActivity(intent)
                    return true;
                }else if(url.equals("http://w.r.p/", true)){
                    val intent = Intent(this@ReturnExchangeActivity, CMSActivity::class.java)
                    intent.putExtra("cms", "4")
                    this@ReturnExchangeActivity.startActivity(intent)
                    return true;
                }

                // Any other link is left for the WebView to load in place.
                return false
            }
        }

        // The two buttons are kept exclusive by hand. Checking one unchecks the other and records
        // its code; the uncheck event that this fires arrives with b false and is ignored, so the
        // listeners do not loop.
        radioReturn.setOnCheckedChangeListener { compoundButton, b ->
          if(b){
              radioReturn.isChecked=true
              radioExchange.isChecked=false
              strType="R"
          }
        }

        radioExchange.setOnCheckedChangeListener { compoundButton, b ->
            if(b){
                radioReturn.isChecked=false
                radioExchange.isChecked=true
                strType="E"
            }
        }
        btnSubmit.setOnClickListener{
            // The values are captured at press time, so returnOrder() sends what is on screen
            // right then.
            strOrderNo=edtOrderNo.text.toString()
            strContact=edtContactNo.text.toString()
            strReson=edtReason.text.toString()
            strSKU=edtSku.text.toString()
            strUserEmail=edtEmail.text.toString()

            // Connectivity is checked before any validation, so an offline user sees only the
            // internet message.
            if(!cd!!.isConnectingToInternet){
                Global.showSnackbar(scrollReturn,resources.getString(R.string.plz_chk_internet))
            }else{
                // Fast path: when every required value is present and the terms box is ticked, the
                // request is sent at once.
                if(strUserEmail.length>0 && strContact.length>0 && strOrderNo.length>0
                    && strReson.length>0 && strSKU.length>0 && strType.length>0 && chkTerms.isChecked){
                    returnOrder()
                }else{
                    // Otherwise the first failing rule, in this order, picks the single message
                    // shown. For example, an empty contact with a filled email reports the
                    // contact, and a five-character contact gives the valid-contact message.
                    if(edtName.text.toString().length==0){
                        Global.showSnackbar(scrollReturn,
                            resources.getString(R.string.enter_your_name))
                    }else if(edtEmail.text.toString().length==0){
                        Global.showSnackbar(scrollReturn,
                            resources.getString(R.string.enter_your_email))
                    }else if(!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text).matches()){
                        Global.showSnackbar(scrollReturn,resources.getString(R.string.add_email))
                    }else if(strContact.length==0){
                        Global.showSnackbar(scrollReturn,
                            resources.getString(R.string.enter_contact))
                    }else if(strContact.length<6){
                        Global.showSnackbar(scrollReturn,
                            resources.getString(R.string.enter_valid_contact))
                    }else if(strReson.length==0){
                        Global.showSnackbar(scrollReturn,resources.getString(R.string.enter_reason))
                    }else if(strOrderNo.length==0){
                        Global.showSnackbar(scrollReturn,resources.getString(R.string.enter_order_no))
                    }else if(strSKU.length==0){
                        Global.showSnackbar(scrollReturn,resources.getString(R.string.enter_sku))
                    }else if(strType==""){
                        Global.showSnackbar(scrollReturn,resources.getString(R.string.select_type))
                    }else if(!chkTerms.isChecked){
                        Global.showSnackbar(scrollReturn,
                            resources.getString(R.string.accept_terms_msg))
                    }
                }
            }

        }

    }
    // Shows the loader, then posts the form with the mobile token to the secondary domain with the
    // request path appended.
    private fun returnOrder() {
        showProgress()
        val requestInterface = RequestInterface.create()
        val returnModel = ReturnRequestModel(strUserName, strUserEmail, strContact,
            strReson, strOrderNo,strSKU,strType)

        if (mCompositeDisposable != null) {
            // subscribeOn runs the call on the io scheduler, and observeOn delivers both callbacks
            // on the main thread, where they update views.
            mCompositeDisposable!!.add(requestInterface.returnOrder(Global.MOB_TOKEN, globalClass?.SECONDARY_DOMAIN+"return-exchange-request",returnModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { returnOrder -> handleReponse(returnOrder) },
                    { throwable -> handleError(throwable) }
                ))
        }
    }
    private fun handleReponse(orderModel: ReturnResponseModel) {
        dismissProgress()


        // A status of 200 means the request was saved; any other status shows the server's message
        // in a snackbar and leaves the form as it is.
        if (orderModel.status == 200) {
            alertDialogBuilder = AlertDialog.Builder(this)

            // The dialog cannot be cancelled, so the user must press OK, which dismisses it and
            // closes the screen.
            alertDialogBuilder!!.setMessage(resources.getString(R.string.request_saved))
                .setCancelable(false)

                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                    dialog.dismiss()
                    finish();

                }

            val alertDialog = alertDialogBuilder!!.create()
            alertDialog.show()
            // Fonts are set only after show(), because the dialog's message view and button exist
            // only once it is shown.
            val messageText = alertDialog.findViewById(android.R.id.message) as TextView
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).typeface = AppController.getInstance()!!.boldFont
            messageText.typeface = AppController.getInstance()!!.normalFont
        } else {
            Global.showSnackbar(
                scrollReturn,
                orderModel.message)


        }

    }

    // Any error delivered by the request just dismisses the loader and shows a generic error
    // snackbar; the form stays filled so the user can retry.
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(
            scrollReturn
        )

    }

    // Clearing before super drops any pending callback for this destroyed activity, and dismissing
    // the loader keeps its window from outliving the activity.
    override fun onDestroy() {
        mCompositeDisposable?.clear()
        dismissProgress()
        super.onDestroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes this screen instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun showProgress() {
        // A translucent dialog with a transparent window background and the custom loading layout;
        // after it is shown, touches outside it no longer close it.
        loading = Dialog(this, R.style.TranslucentDialog)

        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }
}
