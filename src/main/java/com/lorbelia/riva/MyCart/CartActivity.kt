/*
 * Shows a two-page pager, with the bag at position 0 and the wishlist at position 1, above a help
 * panel that can be shown or hidden and holds support shortcuts (mail, call, chat, FAQ and content
 * pages). onCreate sets up the toolbar, then init (which reads stored support text, creates the
 * disposable container and builds the pager), then fonts, then click listeners. These later steps
 * look views up by id, so they depend on setContentView running first. Selecting a tab records its
 * position, flips the two visibility flags and posts a reload event on EventBus for the page now
 * shown. setBagCount and setWishlistTabCout let callers replace the tab titles, after which the
 * tab fonts are reapplied for the selected tab.
 */
package com.lorbelia.riva.MyCart

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.lorbelia.riva.CMS.CMSActivity
import com.lorbelia.riva.FAQ.FAQActivity
import com.lorbelia.riva.HOME.SearchActivity
import com.lorbelia.riva.MyCart.adapter.ViewPagerCartAdapter
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Wishlist.Model.ReloadWishList
import com.lorbelia.riva.Wishlist.WishlistActivity
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_cart.*

import org.greenrobot.eventbus.EventBus

class CartActivity : BaseActivity() {

    /**
     * Assigned in init during onCreate. onDestroy reads it without a check, so reading it before
     * init runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable
    private var typeNormal: Typeface? = null
    /**
     * Public flags that start with the bag showing. onTabSelected keeps them opposite to each
     * other.
     */
    var isCartListVisible = true
    var isWishListVisible = false
    private var adapter: ViewPagerCartAdapter? = null
    var myApp: AppController? = null
    private var typebold: Typeface? = null
    private var typelight: Typeface? = null
    /**
     * Initial tab titles, indexed like the pager pages. Their count also sets offscreenPageLimit.
     */
    private val arrlist = ArrayList<String>()
    private var typeSemibold: Typeface? = null
    private var mToolbar: Toolbar? = null
    private var typeMedium: Typeface? = null
    private var typeBoldExtra: Typeface? = null
    private var productWidth: Int = 0
    private var productheight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Last tab selected, 0 until the listener fires. The count setters use it to choose which tab
     * gets the selected-tab font.
     */
    private var selectedPosition = 0
    private lateinit var globalClass: Global

    /**
     * The order matters: the toolbar and pager must exist before fonts and listeners are applied
     * to their views.
     */
    override fun onCreate(savedIntance: Bundle?) {
        super.onCreate(savedIntance)
        setContentView(R.layout.activity_cart)
        initToolbar()
        init()
        setTypeface()
        setOnClickListener()

        Global.cartVisitedInsider()
        Global.cartVisitedCriteoEvent(this)
    }

    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The arrow is mirrored for Arabic: it points right in Arabic and left otherwise. SRC_ATOP
        // tints it black while keeping its shape.
        val upArrow: Drawable
        if (AppController.getInstance().isLangArebic())
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        upArrow.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        upArrow.setVisible(true, true)

        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        (findViewById<View>(R.id.txtHead) as TextView).text =
            resources.getString(R.string.shopping_bag)
        (findViewById<View>(R.id.imgHelp) as ImageView).visibility = View.VISIBLE
    }

    private fun init() {
        val phone = SharedPreferencesManager.getString(this, "support_phone", "");
        val email = SharedPreferencesManager.getString(this, "support_email", "")
        val time = SharedPreferencesManager.getString(this, "available_time", "")

        (findViewById<View>(R.id.txtContactNote) as TextView).text = time

        // Created here so that onDestroy always has a container to dispose.
        mCompositeDisposable = CompositeDisposable()
        globalClass = Global(this)

        // Runs last in init, after the support note text is set.
        loadCartWishList()
    }

    private fun setTypeface() {
        // Casts the application context, so the app's Application class must be AppController or
        // this throws ClassCastException.
        myApp = applicationContext as AppController
        typeMedium = myApp!!.gerMediumFont()
        typeNormal = myApp!!.normalFont
        typebold = myApp!!.boldFont
        typelight = myApp!!.thinFont
        typeSemibold = myApp!!.semiBold
        typeBoldExtra = myApp!!.fontBoldGotham
        (findViewById<View>(R.id.txtNeedHelp) as TextView).typeface = typeNormal
        (findViewById<View>(R.id.txtClose) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtContactNote) as TextView).typeface = typeNormal
        (findViewById<View>(R.id.txtPhone) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtWhatsapp) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtEmail) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtFaq) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtReturns) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtShipping) as TextView).typeface = typebold
        (findViewById<View>(R.id.txtHead) as TextView).typeface = typebold
    }

    private fun setOnClickListener() {
        findViewById<ImageView>(R.id.imgHelp).setOnClickListener {
            // Only GONE counts as hidden. A panel that is INVISIBLE is treated as shown, so a tap
            // sets it to GONE.
            if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.GONE) {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.VISIBLE
            } else {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
            }
        }

        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {

            startActivity(
                Intent(
                    this@CartActivity,
                    SearchActivity::class.java
                )
            )
        }
        findViewById<RelativeLayout>(R.id.relWishlistImage).setOnClickListener {
            startActivity(
                Intent(
                    this@CartActivity,
                    WishlistActivity::class.java
                )
            )
        }

        // Close only hides the panel; it never toggles it back on.
        findViewById<TextView>(R.id.txtClose).setOnClickListener {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE


        }

        findViewById<RelativeLayout>(R.id.relEmail).setOnClickListener {
            // The leading blank lines leave room for the user's own text above a block with the OS
            // release, device model, the stored country value and the store code.
            val messagebody =
                "\n\n\n\n\nApp version: 5.5(1471)" +
                        "\nAndroid version: " + Build.VERSION.RELEASE + "" +
                        "\nDevice: " + Build.MODEL +
                        "\nCountry: " + SharedPreferencesManager.getString(this, "KUWAIT", "") +
                        "\nStore: " + AppController.getInstance().storeCode+
                        "\n\n\n\nSent from Android"
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps. The recipient comes
            // from a string resource, and the chooser asks the user for an app each time.
            val send = Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.riva_mail), null)
            )
            send.putExtra(Intent.EXTRA_SUBJECT, "Riva Mobile App Support")
            send.putExtra(Intent.EXTRA_TEXT, messagebody)
            startActivity(
                Intent.createChooser(
                    send,
                    getString(R.string.send_email)
                )
            )
        }

        findViewById<RelativeLayout>(R.id.relContact).setOnClickListener {
            // Picks the fallback number by store code. The match on "ksa_en" is case-sensitive
            // because ignoreCase is false, so "KSA_EN" gets the other-store string.
            val code = if (AppController.getInstance().getStoreCodeEng()
                    .equals("ksa_en", false)
            )
                resources.getString(R.string.contact_saudi_store)
            else
                resources.getString(R.string.contact_other_store)

            // A stored "contact_phone" value overrides the resource fallback chosen above.
            val phone = SharedPreferencesManager.getString(
                this,
                "contact_phone", code
            )
            // setCancelable(false) means only the Yes or No button closes the dialog.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.call) + " " + phone)
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.yes_a),
                    DialogInterface.OnClickListener { dialog, which ->
                        val callIntent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone)
                        )
                        // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it.
                        // In both branches the dialog is closed.
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.CALL_PHONE
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            startActivity(callIntent)
                        } else {
                            dialog.dismiss()
                            startActivity(callIntent)
                        }
                        dialog.dismiss()
                    })
                .setNegativeButton(
                    resources.getString(R.string.no_a),
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            val alert = builder.create()

            // The dialog must be shown first, because its message view and buttons are created on
            // show, and the lookups below would return null before it.
            alert.show()

            val textView = alert.findViewById<View>(android.R.id.message) as TextView
            alert.getButton(DialogInterface.BUTTON_POSITIVE).typeface =
                AppController.getInstance().boldFont
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).typeface =
                AppController.getInstance().boldFont
            textView.typeface = AppController.getInstance().normalFont

        }

        findViewById<RelativeLayout>(R.id.relWhatsapp).setOnClickListener {

            try {
                // The stored support phone goes into the chat link's phone parameter; it is an
                // empty string when nothing is stored.
                val integrationCodeForSMS =
                    SharedPreferencesManager.getString(
                        this,
                        "support_phone", ""
                    )
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("http://api.whatsapp.com/send?phone=$integrationCodeForSMS&text=")
                // setPackage limits the link to the messaging app. If that app is missing,
                // startActivity throws ActivityNotFoundException and the handler below opens its
                // store listing instead.
                i.setPackage("com.whatsapp")
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                        )
                    )
                } catch (e1: android.content.ActivityNotFoundException) {
                }

            } catch (e: android.content.ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                    )
                )
            }
        }

        findViewById<RelativeLayout>(R.id.relFaq).setOnClickListener {
            startActivity(Intent(this@CartActivity, FAQActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.relReturnExchange).setOnClickListener {
            val faq = Intent(this@CartActivity, CMSActivity::class.java)
            // CMSActivity receives a page id as a String extra under "cms": returns and exchange
            // uses "4" here, and shipping uses "5" below.
            faq.putExtra("cms", "4")
            startActivity(faq)
        }

        findViewById<RelativeLayout>(R.id.relShipping).setOnClickListener {
            val faq = Intent(this@CartActivity, CMSActivity::class.java)
            faq.putExtra("cms", "5")
            startActivity(faq)
        }

    }

    /**
     * Builds the pager and its tabs, then sets the first tab's font, the selection listener and
     * the indicator width.
     */
    private fun loadCartWishList() {
        arrlist.add(resources.getString(R.string.your_bag_without_data))
        arrlist.add(resources.getString(R.string.wish_list_without_data))
        adapter = ViewPagerCartAdapter(this, supportFragmentManager, arrlist, viewPagerCart)
        viewPagerCart.adapter = adapter
        // Stops the pager from taking part in the parent's save and restore of view state, so
        // after recreation it starts from its adapter rather than a restored page.
        viewPagerCart.isSaveFromParentEnabled = false
        // Set to the page count, 2, so both pages stay attached and neither is rebuilt when
        // switching tabs.
        viewPagerCart.offscreenPageLimit = arrlist.size
        tabLayoutCart.setupWithViewPager(viewPagerCart)

        // The pager opens on page 0, so the first tab gets the selected font before any selection
        // event.
        Global.setTabFontCart(tabLayoutCart, this, 0)
        tabLayoutCart.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                // A null tab would throw here because of the !! operator. Example: selecting
                // position 1 sets isWishListVisible true and isCartListVisible false, then posts
                // ReloadWishList(0, true).
                selectedPosition = tab?.position!!
                Global.setTabFontCart(tabLayoutCart, this@CartActivity, tab.position)
                isWishListVisible = tab.position == 1
                isCartListVisible = tab.position == 0

                if (tab.position == 0) {
                    EventBus.getDefault().post(ReloadCart(0, true))
                } else {
                    EventBus.getDefault().post(ReloadWishList(0, true))
                }
            }

            // Both callbacks do nothing, so tapping the tab that is already selected does not post
            // a reload.
            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The indicator is set to the thirty_dp dimension, converted to pixels.
        Global.setIndicatorWidth(
            tabLayoutCart,
            resources.getDimensionPixelSize(R.dimen.thirty_dp)
        )

    }

    /**
     * Rewrites tab 0's title. For Arabic it first converts the digits with Global.arabicToEnglish.
     * getTabAt(0)?. skips the update if the tab is missing. Fonts are reapplied afterwards, and
     * any selectedPosition other than 0 is styled as tab 1.
     */
    fun setBagCount(count: String?) {
        var count = count
        if (AppController.getInstance().isLangArebic()) count = Global.arabicToEnglish(count)
        tabLayoutCart.getTabAt(0)?.setText(count);
        if (selectedPosition == 0) Global.setTabFontCart(tabLayoutCart, this, 0)
        else Global.setTabFontCart(tabLayoutCart, this, 1)

    }

    /**
     * The same as setBagCount but for tab 1, the wishlist title. Its parameter is non-null, unlike
     * setBagCount's.
     */
    fun setWishlistTabCout(string: String) {
        var string = string
        if (AppController.getInstance().isLangArebic()) string = Global.arabicToEnglish(string)
        tabLayoutCart.getTabAt(1)?.setText(string)
        if (selectedPosition == 0) Global.setTabFontCart(tabLayoutCart, this, 0)
        else Global.setTabFontCart(tabLayoutCart, this, 1)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The toolbar's up arrow finishes the activity and returns true to mark the event handled.
     * Other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val res: Boolean
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                res = true
            }
            else -> res = super.onOptionsItemSelected(item)
        }

        return res
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only once. Calling dispose() on the container also cancels any subscriptions
        // added to it.
        if (!mCompositeDisposable.isDisposed)
            mCompositeDisposable.dispose()
    }
}
