/*
 * Shows a screen where the user picks English or Arabic and saves the choice. onCreate must set
 * the Global helper and the application object before the setup steps, because the toolbar and
 * selection setup use them. The pending choice lives in strLang: init seeds it from the current
 * language, the two rows overwrite it, and the save button applies it. On save the screen also
 * records the resulting language as an analytics user property and opens HomeActivity. Leaving
 * through the toolbar arrow closes the screen without applying anything.
 */
package com.lorbelia.riva.ChangeLanguage

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.activity_change_language.*

class ChangeLanguageActivity : BaseActivity() {

    //Typeface
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeRev: Typeface? = null
    private var typeSemibold: Typeface? = null

    var myApp: AppController? = null
    private var mToolbar: Toolbar? = null
    private var globalClass: Global?= null
    // Pending language, english or arabic, which takes effect only when the save button is tapped.
    private var strLang : String = "english"
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)

        globalClass = Global(this)

        myApp = applicationContext as AppController

        initToolbar()
        init()
        setTypeface()
        setOnClickListener()
    }

    private fun initToolbar() {
        mToolbar =  findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var drawable: Drawable
        // The back arrow points right in Arabic and left otherwise, following the reading
        // direction.
        if (AppController.getInstance().isLangArebic()) {
            drawable = resources.getDrawable(R.drawable.ic_arrow_right)
        }
        else {
            drawable = resources.getDrawable(R.drawable.ic_arrow_left)
        }

        drawable.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        );
        drawable.setVisible(true, true);

        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        txtHead.setText(resources.getString(R.string.change_lang_text))
        txtApply.visibility=View.VISIBLE
        txtApply.text = resources.getString(R.string.save)
        txtApply.setTextSize(globalClass!!.dp2px(resources.getDimension(R.dimen.MenuFontSize)))
        txtApply.typeface = AppController.getInstance().getBoldFont()
        txtApply.setTextColor(resources.getColor(R.color.create_accnt_btn_bg))

        // Both ticks get the same tint, and init and the row listeners decide which one is shown.
        imgTickEnglish.setColorFilter(
            resources.getColor(R.color.tick_color)
        )
        imgTickArabic.setColorFilter(
            resources.getColor(R.color.tick_color)
        )

    }

    // Starts the selection at the language already in use, so saving without a tap changes
    // nothing.
    private fun init(){
        if(myApp!!.isLangArebic()) {
            imgTickArabic.visibility=View.VISIBLE
            imgTickEnglish.visibility=View.GONE
            strLang = "arabic"
        }else{
            imgTickArabic.visibility=View.GONE
            imgTickEnglish.visibility=View.VISIBLE
            strLang = "english"
        }
    }

    private fun setTypeface(){
        typeMedium = myApp!!.getSemiBold()
        typeNormal = myApp!!.getNormalFont()
        typeSemibold = myApp!!.getSemiBold()
        typeBold = myApp!!.getBoldFont()
        typeRev = myApp!!.getFontRev()

        txtEnglish.typeface = typeRev
        txtArabic.typeface = typeRev
        txtHead.typeface = typeBold
    }

    // Each row tap shows its own tick, hides the other and updates strLang; nothing is applied
    // until txtApply is tapped.
    private fun setOnClickListener(){
        relEnglish.setOnClickListener {
            imgTickEnglish.visibility=View.VISIBLE
            imgTickArabic.visibility=View.GONE
            strLang = "english"
        }
        relArabic.setOnClickListener {
            imgTickEnglish.visibility=View.GONE
            imgTickArabic.visibility=View.VISIBLE
            strLang = "arabic"
        }
        txtApply.setOnClickListener {
            showProgress()
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            dismissProgress()
            // changeLanguage takes no target, so it is called only when the pending choice differs
            // from the current language; saving the current one leaves the language as it is.
            if (strLang.equals("english") && myApp!!.isLangArebic()){
                myApp!!.changeLanguage()
            }else if(strLang.equals("arabic") && !myApp!!.isLangArebic()){
                myApp!!.changeLanguage()
            }
            myApp!!.setLeft_menu_set(false)

            // getLang is read after any switch, so the property holds the language just saved.
            mFirebaseAnalytics.setUserProperty("app_language", myApp!!.getLang())
            val i = Intent(this, HomeActivity::class.java)
            i.addFlags(268468224)
            startActivity(i)
        }
    }

    // Skipped while the activity is finishing, in which case loading keeps its previous value.
    private fun showProgress() {
        if(!isFinishing) {
            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.findViewById<TextView>(R.id.txtProgressBarText).text = resources.getString(R.string.changing_language)
            loading!!.findViewById<TextView>(R.id.txtProgressBarText).visibility=View.VISIBLE
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }

    }

    // The null check covers the case where showProgress never created the dialog.
    private fun dismissProgress() {
        if(!isFinishing) {
            if (loading != null) {
                loading!!.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen, and a language that was picked but not saved is
        // dropped.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
