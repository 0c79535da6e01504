package com.lorbelia.riva.HOME.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.transition.ChangeBounds
import android.transition.Transition
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.BarcodeScanner.BarcodeScannerActivity
import com.lorbelia.riva.CMS.CMSActivity
import com.lorbelia.riva.Category.fragment.CategoryDataFragment
import com.lorbelia.riva.Category.fragment.CategoryFragment
import com.lorbelia.riva.Category.fragment.EditorialFragment
import com.lorbelia.riva.Category.fragment.SubCollectionFragment
import com.lorbelia.riva.FAQ.FAQActivity
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.HomeDataModel
import com.lorbelia.riva.HOME.SearchActivity
import com.lorbelia.riva.HOME.fragment.HomeDataFragment
import com.lorbelia.riva.HOME.fragment.HomeFragment
import com.lorbelia.riva.MyAccount.fragment.AccountDataFragment
import com.lorbelia.riva.MyAccount.fragment.AccountFragment
import com.lorbelia.riva.MyAccount.fragment.CommunicationPreferencesFragment
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.fragment.CartFragment
import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.OrderDetails.fragments.OrderDetailsFragment
import com.lorbelia.riva.OrderDetails.fragments.OrderListFragment
import com.lorbelia.riva.OrderHistory.OrderHistoryActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.ProductListing.fragements.ProductListFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.WebPageActivity
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.instabug.library.internal.device.InstabugDeviceProperties
import java.io.Serializable
import org.json.JSONObject

/**
 * The public display*, set* and update* methods are the entry points for code outside this class.
 * The private ones are reached only from onCreate, the click listeners, permission results and
 * back handling.
 */
@Suppress("RECEIVER_NULL_COMPARISON", "NAME_SHADOWING")
@SuppressLint("NewApi", "SetTextI18n", "InflateParams")
class HomeActivity : BaseActivity() {

    /**
     * Fonts fetched from AppController in setTypeface and applied to the toolbar title and the
     * help-panel labels; null until setTypeface runs.
     */
    private var typeBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeMedium: Typeface? = null
    /**
     * One instance per tab, created together with the activity. Only homeFragment is ever
     * replaced, by displayHomePage, so that it carries its argument bundle before it is added.
     */
    private var homeFragment = HomeFragment()
    private var categoryFragment = CategoryFragment()
    private var cartFragment = CartFragment()
    private var accountFragment = AccountFragment()

    /**
     * The tab fragment currently shown, or null before the first tab is displayed; tab switches,
     * header refreshes, the filter button and back presses all branch on its type.
     */
    private var fragment: Fragment? = null
    /**
     * Play Core update manager, created in initializeData and asked there once whether an update
     * is available.
     */
    private var appUpdateManager: AppUpdateManager? = null

    /**
     * Request code passed to startUpdateFlowForResult when the flexible update flow is started.
     */
    private var REQUEST_CODE_PLAY_STORE_UPDATE = 1000
    /**
     * Home data handed over through setHomeModel and forwarded as a Serializable extra to
     * SearchActivity; stays null until it is set.
     */
    private var model: HomeDataModel? = null

    /**
     * Algolia client, index and query, built afresh on each call of getAlgoliaPathForPushDeeplink.
     */
    private var index: Index? = null
    private var client: Client? = null
    private var query: Query? = null

    internal val handler = Handler()
    /**
     * Index of the selected bottom tab: 0 home, 1 categories, 2 bag, 3 account. The bag is also
     * the item at index 2 that the badge code reaches.
     */
    private var currentPosition: Int = 0
    /**
     * Each flag turns true the first time its tab fragment is added to the container, so later
     * visits only hide the other tabs and show this one instead of adding it again.
     */
    private var isHomeAdded: Boolean = false
    private var isCategoryAdded: Boolean = false
    private var isAccountAdded: Boolean = false
    private var isCartAdded: Boolean = false
    private var global: Global? = null
    /**
     * Keeps displayErrorDialog to one open dialog at a time; cleared when that dialog's OK button
     * is tapped.
     */
    private var isErrorDialogDisplayed: Boolean = false
    /**
     * Time in milliseconds of the last back press at the home root. It starts at 0, so the first
     * such press never exits.
     */
    private var back_pressed: Long = 0


    /**
     * The order is required: initializeData sets type and collectionID before displayHomePage
     * copies them into HomeFragment's arguments. setOnClickListener must also register the
     * navigation listener before displayHomePage sets the selected item, because setting it runs
     * that listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initializeToolbar()
        initializeData()
        setOnClickListener()
        displayHomePage()
        setTypeface()
    }

    /**
     * Installs the toolbar as the action bar with no title and with an up indicator that starts
     * hidden; showArrow toggles it later. Arabic gets the right-pointing arrow because the back
     * direction is mirrored.
     */
    private fun initializeToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable = if (AppController.getInstance().isLangArebic()) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP tints only the arrow's opaque pixels black, so its shape is kept.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(false, false)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

    }

    /**
     * Collection target from a notification. When the target is CL, type becomes "CL" and
     * collectionID the notification id; otherwise both stay empty and HomeFragment receives two
     * empty strings.
     */
    private var type = ""
    private var collectionID = ""
    /**
     * Prepares everything that does not depend on the tab fragments: the update manager, the
     * Global helper, identification of a logged-in user, routing of a launching push notification,
     * launcher shortcuts, the update check and the location request.
     */
    private fun initializeData() {

        appUpdateManager = AppUpdateManagerFactory.create(this@HomeActivity)
        global = Global(this)

        // Passes a logged-in user's stored id, names, email, language and country to
        // Global.insiderIdentifier. Missing preference keys give empty strings, and any exception
        // is swallowed so it cannot stop startup.
        try {
            if (AppController.getInstance().isLoggedIn()) {
                val userID = SharedPreferencesManager.getString(this, "user_id", "")
                val firstName = SharedPreferencesManager.getString(this, "first_name", "")
                val lastName = SharedPreferencesManager.getString(this, "last_name", "")
                val email = SharedPreferencesManager.getString(this, "email_id", "")
                val lang = AppController.getInstance().getLang()
                val country = AppController.getInstance().getCountryCode()
                Global.insiderIdentifier(userID, firstName, lastName, email, lang, country)
            }
        } catch (e: Exception) {
        }

        // The NOTIFICATION extra is a JSON string whose target field picks the screen, compared
        // ignoring case: P product, C category, O order, E web page, CA bag, CL collection in the
        // home tab. A parse error or a missing required key is caught below, and the app simply
        // stays on the home tab.
        try {
            if (intent.hasExtra("NOTIFICATION")) {
                val notificationData = intent.getStringExtra("NOTIFICATION")
                val jobj = JSONObject(notificationData)
                // Product target: only id is required. A missing name or namear falls back to an
                // empty string, and the language is compared case-sensitively with "ar".
                if (jobj.has("target") && jobj.getString("target").equals("P", true)) {
                    val i = Intent(this, ProductDetailActivity::class.java)
                    i.putExtra("id", jobj.getString("id"))
                    if (AppController.getInstance().getLang()
                            .equals("ar")
                    ) i.putExtra("name", if (jobj.has("namear")) jobj.getString("namear") else "") else i.putExtra("name", if (jobj.has("name")) jobj.getString("name") else "")
                    startActivity(i)
                } else if (jobj.has("target") && jobj.getString("target").equals("C", true)) {
                    if (AppController.getInstance().getLang().equals("ar")) {
                        val id = jobj.getString("id")
                        val name = jobj.getString("namear")
                        getAlgoliaPathForPushDeeplink(id, name)

                    } else {
                        val id = jobj.getString("id")
                        val name = jobj.getString("name")
                        getAlgoliaPathForPushDeeplink(id, name)


                    }

                } else if (jobj.has("target") && jobj.getString("target").equals("O", true)) {
                    if (AppController.getInstance().isLoggedIn()) {
                        val i = Intent(this, OrderDetailActivity::class.java)
                        i.putExtra("order_id", jobj.getString("id"))
                        if (AppController.getInstance().getLang()
                                .equals("ar")
                        ) i.putExtra("name", jobj.getString("namear")) else i.putExtra("name", jobj.getString("name"))
                        startActivity(i)
                    }
                } else if (jobj.has("target") && jobj.getString("target").equals("E", true)) {
                    val i = Intent(this, WebPageActivity::class.java)
                    i.putExtra("url", jobj.getString("id"))
                    if (AppController.getInstance().getLang()
                            .equals("ar")
                    ) i.putExtra("name", jobj.getString("namear")) else i.putExtra("name", jobj.getString("name"))
                    startActivity(i)
                } else if (jobj.has("taget") && jobj.getString("taget").equals("CA", true)) {
                    val i = Intent(this, CartActivity::class.java)
                    startActivity(i)

                } else if (jobj.has("target") && jobj.getString("target").equals("CA", true)) {
                    val i = Intent(this, CartActivity::class.java)
                    startActivity(i)
                } else if (jobj.has("target") && jobj.getString("target").equals("CL", true)) {
                    type = "CL"
                    collectionID = jobj.getString("id")

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Dynamic launcher shortcuts need API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                createShortcuts()
            }
        }

        // The update check is asynchronous, so its listener runs after onCreate has returned. A
        // flexible update downloads in the background while the app stays usable.
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        if (appUpdateInfoTask != null) {
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Offer the update flow only once
                    if (!SharedPreferencesManager.getString(this@HomeActivity, "update_alert", "no").equals("yes", false)) {
                        appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this@HomeActivity, REQUEST_CODE_PLAY_STORE_UPDATE)
                        // Written as soon as the flow starts, whatever the user answers. Only a
                        // stored "yes" in exactly that case blocks a later offer.
                        SharedPreferencesManager.writeString(this@HomeActivity, "update_alert", "yes")
                    }
                }
            }

        }
        // Runs on every creation of the activity; requestPermission itself decides whether
        // anything is shown.
        requestPermission()
    }

    /**
     * Replaces the app's dynamic shortcuts with four fixed entries: bag, order history, search and
     * nearby stores. Setting dynamicShortcuts drops any dynamic shortcut missing from the list,
     * and the ids stay the same across launches, so repeated runs update the entries instead of
     * adding new ones. Each intent gets ACTION_VIEW because ShortcutInfo rejects an intent without
     * an action.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private fun createShortcuts() {
        val shortcutManager = getSystemService(ShortcutManager::class.java)
        val shortcutInfoList = ArrayList<ShortcutInfo>()
        val web = ShortcutInfo.Builder(this@HomeActivity, "shortcut_web")
                .setShortLabel(resources.getString(R.string.cart))
                .setLongLabel(resources.getString(R.string.cart))
                .setIcon(Icon.createWithResource(this@HomeActivity, R.drawable.menu_bag))
                .setIntent(Intent(this@HomeActivity, CartActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                }).build()
        shortcutInfoList.add(web)
        val cart = ShortcutInfo.Builder(this@HomeActivity, "shortcut_cart")
                .setShortLabel(resources.getString(R.string.order_summary))
                .setLongLabel(resources.getString(R.string.order_summary))
                .setIcon(Icon.createWithResource(this@HomeActivity, R.drawable.ic_order))
                .setIntent(Intent(this@HomeActivity, OrderHistoryActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                }).build()
        shortcutInfoList.add(cart)

        val search = ShortcutInfo.Builder(this@HomeActivity, "shortcut_search")
                .setShortLabel(resources.getString(R.string.search))
                .setLongLabel(resources.getString(R.string.search))
                .setIcon(Icon.createWithResource(this@HomeActivity, R.drawable.ic_search))
                .setIntent(Intent(this@HomeActivity, SearchActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                }).build()
        shortcutInfoList.add(search)

        val native = ShortcutInfo.Builder(this@HomeActivity, "shortcut_store")
                .setShortLabel(resources.getString(R.string.nearby))
                .setLongLabel(resources.getString(R.string.nearby))
                .setIcon(Icon.createWithResource(this@HomeActivity, R.drawable.ic_navigation))
                .setIntent(Intent(this@HomeActivity, StoreListingActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                }).build()
        shortcutInfoList.add(native)

        shortcutManager.dynamicShortcuts = shortcutInfoList
    }

    /**
     * Opens the search screen with the model last stored by setHomeModel; the extra is null while
     * no model has been set.
     */
    fun displaySearch() {
        val intent1 = Intent(this, SearchActivity::class.java)
        intent1.putExtra("model", model as Serializable?)
        startActivity(intent1)
    }

    /**
     * Shows the in-app disclosure before the system location prompt, but only while fine location
     * is not granted and neverAskAgainSelected is false. OK asks for coarse and fine location
     * together under request code 1, handled in onRequestPermissionsResult. Cancel only closes the
     * dialog, so the disclosure returns on the next creation of the activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestPermission() {
        SharedPreferencesManager.getBoolean(this, "check_permission", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionCoarseLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED
                    && !neverAskAgainSelected(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    val layoutInflater1 = LayoutInflater.from(this)
                    val promptView1 = layoutInflater1.inflate(R.layout.layout_disclosure, null)
                    val disclosure = AlertDialog.Builder(this)
                            .setView(promptView1)
                            .show()
                    // Not cancelable, so the dialog closes only through its two buttons.
                    disclosure.setCancelable(false)
                    // findViewById on the dialog works only after show() has inflated its content,
                    // which is why the lookups follow the builder call.
                    disclosure.findViewById<TextView>(R.id.txtAlertDis)!!.typeface = AppController.getInstance().getBoldFont()
                    disclosure.findViewById<TextView>(R.id.txtAlertMsgDis)!!.typeface = AppController.getInstance().getNormalFont()
                    disclosure.findViewById<Button>(R.id.btnOk)!!.typeface = AppController.getInstance().getBoldFont()
                    disclosure.findViewById<Button>(R.id.btnCancel)!!.typeface = AppController.getInstance().getBoldFont()
                    disclosure.findViewById<Button>(R.id.btnOk)!!.setOnClickListener {
                        requestPermissions(arrayOf(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION), 1)
                        disclosure.dismiss()
                    }

                    disclosure.findViewById<Button>(R.id.btnCancel)!!.setOnClickListener {

                        disclosure.dismiss()

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Wires the bottom navigation and every toolbar and help-panel control. Each tab branch
     * records currentPosition, adds its fragment on the first visit or otherwise shows it while
     * hiding the other three, stores it in fragment, then refreshes the toolbar. Every branch
     * returns true, so the tapped item is drawn as selected.
     */
    private fun setOnClickListener() {

        findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home_nav -> {
                    currentPosition = 0
                    // Tapping home while it is already showing pops its inner pages back to the
                    // root instead of switching tabs.
                    if (fragment !is HomeFragment) {
                        findViewById<TextView>(R.id.txtHead).visibility = View.GONE
                        findViewById<ImageView>(R.id.imgLogo).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relWishlistImage).visibility = View.GONE
                        if (!isHomeAdded) {
                            // commitAllowingStateLoss lets the switch go through even after the
                            // activity state has been saved; the transaction is then not part of
                            // the saved state.
                            supportFragmentManager.beginTransaction().add(R.id.activity_main_nav_host_fragment, homeFragment).hide(categoryFragment).hide(cartFragment).hide(accountFragment).show(homeFragment).commitAllowingStateLoss()
                            isHomeAdded = true
                        } else {
                            supportFragmentManager.beginTransaction().hide(categoryFragment).hide(cartFragment).hide(accountFragment).show(homeFragment).commitAllowingStateLoss()
                        }
                        fragment = homeFragment
                    }else{
                        if(homeFragment.isAdded){
                            homeFragment.popBackCompletely()
                        }
                    }
                    // Runs on every home tap with an empty fallback title, so the toolbar matches
                    // whichever inner page is now on top.
                    displayHeaderForHomeFragment("")
                    true
                }
                R.id.categories_nav -> {
                    currentPosition = 1
                    // The categories title is set first; displayCategoryHeader may then overwrite
                    // it with a product list header.
                    findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.categories)
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                    if (fragment !is CategoryFragment) {
                        if (!isCategoryAdded) {
                            supportFragmentManager.beginTransaction().add(R.id.activity_main_nav_host_fragment, categoryFragment).hide(homeFragment).hide(cartFragment).hide(accountFragment).show(categoryFragment).commitAllowingStateLoss()
                            isCategoryAdded = true
                        } else {
                            supportFragmentManager.beginTransaction().hide(homeFragment).hide(cartFragment).hide(accountFragment).show(categoryFragment).commitAllowingStateLoss()
                        }
                        fragment = categoryFragment
                    }else{
                        if(categoryFragment.isAdded){
                            categoryFragment.popBackCompletely()
                        }
                    }
                    displayCategoryHeader()
                    true
                }
                R.id.bags_nav -> {
                    currentPosition = 2
                    findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.shopping_bag)
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                    // Unlike the other tabs, reselecting the bag pops nothing, and
                    // displayCartHeader runs only when switching into the bag from another tab.
                    if (fragment !is CartFragment) {

                        if (!isCartAdded) {
                            supportFragmentManager.beginTransaction().add(R.id.activity_main_nav_host_fragment, cartFragment).hide(homeFragment).hide(categoryFragment).hide(accountFragment).show(cartFragment).commitAllowingStateLoss()
                            isCartAdded = true
                        } else {
                            supportFragmentManager.beginTransaction().hide(homeFragment).hide(categoryFragment).hide(accountFragment).show(cartFragment).commitAllowingStateLoss()
                        }
                        fragment = cartFragment
                        displayCartHeader()
                    }
                    true
                }
                R.id.account_nav -> {
                    currentPosition = 3
                    findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.account_menu)
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                    if (fragment !is AccountFragment) {
                        if (!isAccountAdded) {
                            supportFragmentManager.beginTransaction().add(R.id.activity_main_nav_host_fragment, accountFragment).hide(homeFragment).hide(categoryFragment).hide(cartFragment).show(accountFragment).commitAllowingStateLoss()
                            isAccountAdded = true

                        } else {
                            supportFragmentManager.beginTransaction().hide(homeFragment).hide(categoryFragment).hide(cartFragment).show(accountFragment).commitAllowingStateLoss()
                        }
                        fragment = accountFragment
                    }else{
                        if(accountFragment.isAdded){
                            accountFragment.popBackCompletely()
                        }
                    }
                    // displayAccountHeader chooses the title, help icon and arrow from the account
                    // tab's current inner page.
                    displayAccountHeader()
                    true
                }
                else -> {
                    true
                }
            }
        }


        // Forwards to the product list inside the home or the category tab; with any other page on
        // top the tap does nothing.
        findViewById<ImageView>(R.id.imgFilter).setOnClickListener {
            if (fragment is HomeFragment) {
                // This local name shadows the field, which is what the NAME_SHADOWING suppression
                // on the class allows.
                var fragment = fragment as HomeFragment
                if (fragment.getFragment() is ProductListFragment) {
                    var fragment = fragment.getFragment() as ProductListFragment
                    fragment.displayFilter()
                }
            }
            if (fragment is CategoryFragment) {
                val fragment = fragment as CategoryFragment
                if (fragment.fragment is ProductListFragment) {
                    val fragment = fragment.fragment as ProductListFragment
                    fragment.displayFilter()
                }
            }
        }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {
            displaySearch()
        }

        // The help icon toggles the help panel. txtClose below only hides it, and the header
        // methods hide it again on tab switches.
        findViewById<ImageView>(R.id.imgHelp).setOnClickListener {
            if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.GONE) {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.VISIBLE
            } else {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.txtClose).setOnClickListener {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
        }

        // Opens an email chooser addressed to the support_email preference, or to the riva_mail
        // string when that preference is empty. The body ends with app, platform and device
        // details plus the stored KUWAIT preference and the store code. When the account tab's
        // inner page is an order detail, the body starts with that order's id.
        findViewById<RelativeLayout>(R.id.relEmail).setOnClickListener {
            var email = getString(R.string.riva_mail)
            if (!SharedPreferencesManager.getString(this, "support_email", "").isNullOrEmpty()) {
                email = SharedPreferencesManager.getString(this, "support_email", "")
            }
            if (supportFragmentManager.findFragmentById(R.id.activity_main_nav_host_fragment) is AccountFragment) {
                val fragment =
                        (supportFragmentManager.findFragmentById(R.id.activity_main_nav_host_fragment) as AccountFragment).getFragment()
                var body = ""
                if (fragment is OrderDetailsFragment) {
                    body += "Hello Nova! I have some\nquestions about my order.\nOrder ID: " + fragment.getOrderId()
                }
                body += "\n\n\n\n\nApp version: 5.5(1471)\nAndroid version: " + Build.VERSION.RELEASE + "\nDevice: " + Build.MODEL + "\nCountry: " + SharedPreferencesManager.getString(this@HomeActivity, "KUWAIT", "") + "\nStore: " + AppController.getInstance().getStoreCode() + "\n\n\n\nSent from Android"
                // The SENDTO selector with a bare mailto: URI narrows the chooser to email apps,
                // while the ACTION_SEND intent still carries the recipient, subject and body.
                val emailSelectorIntent = Intent(Intent.ACTION_SENDTO)
                emailSelectorIntent.data = Uri.parse("mailto:")

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Nova Mobile App Support")
                emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                emailIntent.selector = emailSelectorIntent

                startActivity(Intent.createChooser(emailIntent, "Send email..."))
            } else {
                val body = "\n\n\n\n\nApp version: 5.5(1471)\nAndroid version: " + Build.VERSION.RELEASE + "\nDevice: " + Build.MODEL + "\nCountry: " + SharedPreferencesManager.getString(this@HomeActivity, "KUWAIT", "") + "\nStore: " + AppController.getInstance().getStoreCode() + "\n\n\n\nSent from Android"
                val emailSelectorIntent = Intent(Intent.ACTION_SENDTO)
                emailSelectorIntent.data = Uri.parse("mailto:")

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Nova Mobile App Support")
                emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                emailIntent.selector = emailSelectorIntent

                startActivity(Intent.createChooser(emailIntent, "Send email..."))
            }
        }


        // Asks before dialling support. The default number is the Saudi string resource when the
        // English store code is ksa_en and the other resource otherwise; a stored contact_phone
        // preference replaces either.
        findViewById<RelativeLayout>(R.id.relContact).setOnClickListener {
            val phone = if (AppController.getInstance().getStoreCodeEng().equals("ksa_en", false)) R.string.contact_saudi_store else R.string.contact_other_store
            val contactNumber = SharedPreferencesManager.getString(this, "contact_phone", resources.getString(phone))
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.call) + " " + contactNumber).setCancelable(false).setPositiveButton(resources.getString(R.string.yes_a)) { dialog, id1 ->
                val phoneNumber = "tel:$contactNumber"
                val call = Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber))
                // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it. The
                // dialog closes either way.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    startActivity(call)
                } else {
                    dialog.dismiss()
                    startActivity(call)
                }
                dialog.dismiss()
            }.setNegativeButton(resources.getString(R.string.no_a)) { dialog, id12 -> dialog.dismiss() }
            val alert = builder.create()
            alert.show()
            // The message view and the buttons exist only after show(), so the fonts are applied
            // here and not on the builder.
            val textView = alert.findViewById<TextView>(android.R.id.message)!!
            alert.getButton(DialogInterface.BUTTON_POSITIVE).typeface = AppController.getInstance().getBoldFont()
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).typeface = AppController.getInstance().getBoldFont()
            textView.typeface = AppController.getInstance().getNormalFont()
        }

        // Opens a WhatsApp chat through the api.whatsapp.com send link, using the support_phone
        // preference as the number and pinning the intent to the com.whatsapp package. The text is
        // an order question with the order id when the account tab shows an order detail, and
        // empty otherwise.
        findViewById<RelativeLayout>(R.id.relWhatsapp).setOnClickListener {
            if (supportFragmentManager.findFragmentById(R.id.activity_main_nav_host_fragment) is AccountFragment) {
                val fragment = (supportFragmentManager.findFragmentById(R.id.activity_main_nav_host_fragment) as AccountFragment).getFragment()
                try {
                    var body = ""
                    if (fragment is OrderDetailsFragment) {
                        body += "Hello Nova! I have some\nquestions about my order.\nOrder ID: " + fragment.getOrderId()
                    }
                    val mobileNumber = SharedPreferencesManager.getString(this, "support_phone", "")
                    val message = body
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://api.whatsapp.com/send?phone=$mobileNumber&text=$message")
                    intent.setPackage("com.whatsapp")
                    startActivity(intent)
                } catch (e: PackageManager.NameNotFoundException) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                    } catch (ex: ActivityNotFoundException) {
                    }

                } catch (e: ActivityNotFoundException) {
                    // Reached when the pinned package is not installed: startActivity throws
                    // ActivityNotFoundException, and the app's Play Store page opens instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                }

            } else {
                try {
                    val mobileNumber = SharedPreferencesManager.getString(this, "support_phone", "")
                    val message = ""
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://api.whatsapp.com/send?phone=$mobileNumber&text=$message")
                    intent.setPackage("com.whatsapp")
                    startActivity(intent)
                } catch (e: PackageManager.NameNotFoundException) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                    } catch (ex: ActivityNotFoundException) {
                    }

                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                }

            }
        }

        findViewById<RelativeLayout>(R.id.relFaq).setOnClickListener {
            val intent = Intent(this, FAQActivity::class.java)
            startActivity(intent)
        }

        // CMSActivity picks its page from the cms extra; returns and shipping pass different
        // values.
        findViewById<RelativeLayout>(R.id.relReturnExchange).setOnClickListener {
            val intent = Intent(this, CMSActivity::class.java)
            intent.putExtra("cms", "4")
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.relShipping).setOnClickListener {
            val intent = Intent(this, CMSActivity::class.java)
            intent.putExtra("cms", "5")
            startActivity(intent)
        }

    }

    /**
     * Shows the home tab from anywhere. The first run builds a fresh HomeFragment with type and id
     * arguments and adds it: for example "CL" plus a collection id from a notification, or two
     * empty strings. Later runs only show it. Setting selectedItemId at the end also runs the
     * navigation listener; its home branch finds fragment already a HomeFragment and, once
     * attached, pops to the home root.
     */
    fun displayHomePage() {
        if (fragment !is HomeFragment) {
            currentPosition = 0
            if (fragment !is HomeFragment) {
                findViewById<TextView>(R.id.txtHead).visibility = View.GONE
                findViewById<ImageView>(R.id.imgLogo).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relWishlistImage).visibility = View.GONE
                if (!isHomeAdded) {
                    var bundle = Bundle()
                    bundle.putString("type", type)
                    bundle.putString("id", collectionID)
                    // Created here instead of reusing the field's instance so that the arguments
                    // are set before the fragment is added.
                    homeFragment = HomeFragment()
                    homeFragment.arguments = bundle
                    supportFragmentManager.beginTransaction().add(R.id.activity_main_nav_host_fragment, homeFragment).hide(categoryFragment).hide(cartFragment).hide(accountFragment).show(homeFragment).commitAllowingStateLoss()
                    isHomeAdded = true
                } else {
                    supportFragmentManager.beginTransaction().hide(categoryFragment).hide(cartFragment).hide(accountFragment).show(homeFragment).commitAllowingStateLoss()
                }
                fragment = homeFragment
            }
            displayHeaderForHomeFragment("")
        }
        findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.home_nav
    }

    /**
     * Must run after setContentView, since every view it styles comes from activity_home.
     */
    private fun setTypeface() {
        typeBold = AppController.getInstance().getBoldFont()
        typeNormal = AppController.getInstance().getNormalFont()
        typeMedium = AppController.getInstance().getMediumfont()
        findViewById<TextView>(R.id.txtHead).typeface = typeBold
        findViewById<TextView>(R.id.txtSubTitle).typeface = typeNormal
        findViewById<TextView>(R.id.txtNeedHelp).typeface = typeNormal
        findViewById<TextView>(R.id.txtClose).typeface = typeBold
        findViewById<TextView>(R.id.txtContactNote).typeface = typeNormal
        findViewById<TextView>(R.id.txtPhone).typeface = typeBold
        findViewById<TextView>(R.id.txtWhatsapp).typeface = typeBold
        findViewById<TextView>(R.id.txtEmail).typeface = typeBold
        findViewById<TextView>(R.id.txtFaq).typeface = typeBold
        findViewById<TextView>(R.id.txtReturns).typeface = typeBold
        findViewById<TextView>(R.id.txtShipping).typeface = typeBold
    }

    /**
     * Redraws the bag badge from Global.getCartCount. It reaches the third item view (index 2, the
     * bag) inside the menu view at the navigation view's first child, and expects that item view
     * to hold two children until a badge is added as a third. Example: a count of 3 adds a badge
     * reading 3; a later call with 0 removes it and adds nothing.
     */
    fun updateBadge() {
        val cartQty = Global.getCartCount(this@HomeActivity)
        val bottomNavigationMenuView = findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).getChildAt(0) as BottomNavigationMenuView
        val v = bottomNavigationMenuView.getChildAt(2)
        val itemView = v as BottomNavigationItemView
        val badge = LayoutInflater.from(this@HomeActivity).inflate(R.layout.custom_badge_layout, bottomNavigationMenuView, false)
        val txtBadgeCount: TextView = badge.findViewById(R.id.txtBadgeCount)
        txtBadgeCount.text = cartQty.toString()
        txtBadgeCount.typeface = AppController.getInstance().fontSameBold

        txtBadgeCount.includeFontPadding = false
        // Drop a badge added earlier before adding the new one
        if (itemView.childCount != 2) {
            itemView.removeViewAt(2)
        }
        if (cartQty > 0) {
            itemView.addView(badge)
        }
    }

    /**
     * The same badge routine as updateBadge, but for a count supplied by the caller instead of the
     * stored cart count. A count of 0 or less leaves the bag item without a badge.
     */
    fun setBagCount(count: Int) {
        val bottomNavigationMenuView = findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).getChildAt(0) as BottomNavigationMenuView
        val v = bottomNavigationMenuView.getChildAt(2)
        val itemView = v as BottomNavigationItemView
        val badge = LayoutInflater.from(this@HomeActivity).inflate(R.layout.custom_badge_layout, bottomNavigationMenuView, false)
        val txtBadgeCount: TextView = badge.findViewById(R.id.txtBadgeCount)
        txtBadgeCount.text = count.toString()
        txtBadgeCount.typeface = AppController.getInstance().fontSameBold
        if (itemView.childCount != 2) {
            itemView.removeViewAt(2)
        }
        if (count > 0) {
            itemView.addView(badge)
        }
    }

    /**
     * Product-list toolbar: the title goes through Global.getDynamicStringFromApi, and an empty
     * subtitle is kept visible for the result count that displayHeaderInHome fills in later. The
     * filter is shown and search hidden.
     */
    fun displayProductListHeaderForHomeFragment(header: String) {
        findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
        findViewById<TextView>(R.id.txtSubTitle).text = ""
        findViewById<ImageView>(R.id.imgFilter).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
        showArrow(true)
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Editorial toolbar: title and up arrow only, with no subtitle, filter or search.
     */
    fun displayEditorialHeaderForHomeFragment(header: String) {
        findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        showArrow(true)
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Sub-collection toolbar, laid out the same way as the editorial one.
     */
    fun displaySubcollectionHeaderForHomeFragment(header: String) {
        findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        showArrow(true)
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Rebuilds the toolbar for the page on top inside the home tab, and hides the help icon and
     * help panel, which belong to other tabs. header is only a fallback title for editorial and
     * sub-collection pages whose own getHeader() is null or empty. Before the home fragment is
     * attached, the plain logo layout is used.
     */
    fun displayHeaderForHomeFragment(header: String) {
        findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
        if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
        }
        // isAdded stays false until the add transaction committed by displayHomePage has executed,
        // so the first call made from onCreate takes the else branch.
        if (homeFragment.isAdded) {
            val homeFragment = fragment as HomeFragment
            val fragment1 = homeFragment.getFragment()
            if (fragment1 is ProductListFragment) {
                findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, fragment1.getHeader())
                findViewById<TextView>(R.id.txtSubTitle).text = fragment1.getSubtitle()
                findViewById<ImageView>(R.id.imgFilter).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE
            }
            if (fragment1 is EditorialFragment) {
                if (fragment1.getHeader().isNullOrEmpty())
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
                else
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, fragment1.getHeader())
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }
            if (fragment1 is SubCollectionFragment) {
                if (fragment1.getHeader().isNullOrEmpty())
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
                else
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, fragment1.getHeader())
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }
            // Home root: showArrow(false) comes first because it hides the logo, and the logo is
            // made visible only afterwards.
            if (fragment1 is HomeDataFragment) {
                showArrow(false)
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgLogo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtHead).visibility = View.GONE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }

        } else {
            showArrow(false)
            findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
            findViewById<ImageView>(R.id.imgLogo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtHead).visibility = View.GONE
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
            findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE
        }
    }

    /**
     * Sets title and result count for a product list, but only when parentFragment is the tab now
     * showing and that tab's top page is a product list; calls from a tab in the background change
     * nothing. Example: a category list finishing while home is shown passes parentFragment =
     * categoryFragment. The home check fails because parentFragment is not homeFragment, and the
     * category check fails because fragment is a HomeFragment.
     */
    fun displayHeaderInHome(header: String, numberOfResults: String, parentFragment: Fragment?) {
        if (fragment is HomeFragment) {
            val homeFragment = fragment as HomeFragment
            if (parentFragment == this.homeFragment) {
                if (homeFragment.getFragment() is ProductListFragment) {
                    findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
                    findViewById<TextView>(R.id.txtSubTitle).text = numberOfResults
                    findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

                }
            }

        }

        if (fragment is CategoryFragment) {
            val categoryFragment = fragment as CategoryFragment
            if (parentFragment == this.categoryFragment) {
                if (categoryFragment.fragment is ProductListFragment) {
                    findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, header)
                    findViewById<TextView>(R.id.txtSubTitle).text = numberOfResults
                    findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

                }
            }
        }

    }

    /**
     * Fixed toolbar for the order list page inside the account tab: up arrow, no help icon, no
     * search.
     */
    fun displayOrderListHeaderInHome() {
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.order_summary)
        findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
        showArrow(true)
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Fixed toolbar for the communication preferences page; the help icon stays hidden.
     */
    fun displayCommunicationHeaderInHome() {
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.communication_preferences)
        findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
        showArrow(true)
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Order details is the account sub-page that keeps the help icon visible; the email and
     * WhatsApp handlers add the order id when this page is on top.
     */
    fun displayOrderDetailsHeaderInHome() {
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.order_detail)
        findViewById<ImageView>(R.id.imgHelp).visibility = View.VISIBLE
        showArrow(true)
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Toolbar for the categories tab. A product list on top gets its header, subtitle, filter and
     * up arrow. The category root, and the state before the tab is attached, show the plain
     * Categories title with search; any other inner page type leaves the toolbar as it was.
     */
    fun displayCategoryHeader() {

        if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
        if (categoryFragment.isAdded) {

            val fragment1 = categoryFragment.fragment
            if (fragment1 is ProductListFragment) {
                findViewById<TextView>(R.id.txtHead).text = Global.getDynamicStringFromApi(this, fragment1.getHeader())
                findViewById<TextView>(R.id.txtSubTitle).text = fragment1.getSubtitle()
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgFilter).visibility = View.VISIBLE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }


            if (fragment1 is CategoryDataFragment) {
                showArrow(false)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.categories)
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.VISIBLE

            }


        } else {
            showArrow(false)
            findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
            findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
            findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.categories)
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
            findViewById<ImageView>(R.id.imgSearch).visibility = View.VISIBLE

        }

    }

    /**
     * Bag toolbar: help icon visible and no arrow. The title text itself is set by the bags_nav
     * branch before this runs.
     */
    private fun displayCartHeader() {
        if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
        }
        showArrow(false)
        findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        findViewById<ImageView>(R.id.imgHelp).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

    }

    /**
     * Picks the account toolbar from the account tab's inner page. The order list and
     * communication preferences get an arrow without help, order details an arrow with help, and
     * the account root help without an arrow. Before the tab is attached, the root layout is used.
     */
    fun displayAccountHeader() {
        if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
        }
        if (accountFragment.isAdded) {
            val homeFragment = fragment as AccountFragment

            val fragment1 = homeFragment.getFragment()
            if (fragment1 is OrderListFragment) {
                findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.my_orders)
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }
            if (fragment1 is AccountDataFragment) {
                findViewById<ImageView>(R.id.imgHelp).visibility = View.VISIBLE
                showArrow(false)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.my_account_text)
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }
            if (fragment1 is OrderDetailsFragment) {
                findViewById<ImageView>(R.id.imgHelp).visibility = View.VISIBLE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.order_detail)
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }
            if (fragment1 is CommunicationPreferencesFragment) {
                findViewById<ImageView>(R.id.imgHelp).visibility = View.GONE
                showArrow(true)
                findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.communication_preferences)
                findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

            }

        } else {
            findViewById<ImageView>(R.id.imgHelp).visibility = View.VISIBLE
            showArrow(false)
            findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
            findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
            findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.my_account_text)
            findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
            findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE

        }
    }

    private fun hideKeyboard() {

    }

    /**
     * Switches the toolbar between page mode and root mode. True shows the up arrow and sets the
     * header's start margin to 0; false hides the arrow and pushes the header right by fifty_dp.
     * Both modes re-install the toolbar, rebuild the direction-aware arrow and hide the logo, so a
     * caller that wants the logo must show it after this call.
     */
    @SuppressLint("RestrictedApi")
    private fun showArrow(isVal: Boolean) {
        if (isVal) {

            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)

            findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
            val upArrow: Drawable = if (AppController.getInstance().isLangArebic()) {
                resources.getDrawable(R.drawable.ic_arrow_right)
            } else {
                resources.getDrawable(R.drawable.ic_arrow_left)
            }
            upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            upArrow.setVisible(true, true)
            val layoutParams = findViewById<LinearLayout>(R.id.linHeader).layoutParams as RelativeLayout.LayoutParams
            layoutParams.marginStart = 0
            supportActionBar!!.setHomeAsUpIndicator(upArrow)

        } else {
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE

            val upArrow: Drawable = if (AppController.getInstance().isLangArebic()) {
                resources.getDrawable(R.drawable.ic_arrow_right)
            } else {
                resources.getDrawable(R.drawable.ic_arrow_left)
            }
            upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            upArrow.setVisible(false, false)
            val layoutParams = findViewById<LinearLayout>(R.id.linHeader).layoutParams as RelativeLayout.LayoutParams
            layoutParams.marginStart = (resources.getDimension(R.dimen.fifty_dp)).toInt()
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and goes through the same handling as
     * the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back is handled per tab, and the default behaviour runs only when leaving from the home
     * root. Home pops an inner page or, at its root, asks for a second press. Categories pop or
     * return home; the bag closes the help panel and returns home. Account pops a sub-page or,
     * from its root, returns home. When no branch matches, nothing happens.
     */
    override fun onBackPressed() {
        if (fragment is HomeFragment) {
            val homeFragment = fragment as HomeFragment

            if (homeFragment.isAdded) {
                // popBack returns true when an inner page was removed; the toolbar is then rebuilt
                // for the page now on top.
                if(this.homeFragment.popBack()) {
                    displayHeaderForHomeFragment("")
                }else{
                    // A second press within 2000 ms exits. Example: a press at t = 50 000 ms is
                    // stored and shows the snackbar. A press at 51 500 ms passes (52 000 > 51 500)
                    // and finishes the activity; one at 52 500 ms fails and opens a new window.
                    if (back_pressed + 2000 > System.currentTimeMillis()) {
                        super.onBackPressed()
                        finish()
                    }else{
                        val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.clMain), getResources().getString(R.string.press_back_once_again_to_close_app), Snackbar.LENGTH_LONG).setAction("Action", null)
                        val snackbarView = snackbar.view
                        snackbarView.setBackgroundColor(Color.parseColor("#b87253"))
                        snackbar.show()
                        back_pressed = System.currentTimeMillis()
                        return
                    }

                }
            }
        }

        // Once displayHomePage has changed fragment, the cart and account checks below see a
        // HomeFragment and are skipped, so one press performs only one step.
        if (fragment is CategoryFragment) {
            if (this.categoryFragment.isAdded) {
                if (categoryFragment.popBack()) {
                    displayCategoryHeader()
                } else {
                    displayHomePage()
                }
            }
        }

        if (fragment is CartFragment) {
            if (this.cartFragment.isAdded) {
                if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
                    findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
                }
                displayHomePage()
            }
        }

        if (fragment is AccountFragment) {

            if (accountFragment .isAdded) {
                val fragment = (fragment as AccountFragment).getFragment()
                // Each sub-page pops back one level and refreshes the account toolbar; the return
                // stops the root check below from also firing on the same press.
                if (fragment is OrderListFragment && this.accountFragment.isAdded) {
                    accountFragment.popBack()
                    displayAccountHeader()

                    return
                }
                if (fragment is OrderDetailsFragment && this.accountFragment.isAdded) {
                    accountFragment.popBack()
                    displayAccountHeader()
                    return
                }
                if (fragment is CommunicationPreferencesFragment && this.accountFragment.isAdded) {
                    accountFragment.popBack()
                    displayAccountHeader()
                    return
                }
                if (fragment is AccountDataFragment && this.accountFragment.isAdded) {
                    if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility == View.VISIBLE) {
                        findViewById<SimpleViewAnimator>(R.id.simpleViewCart).visibility = View.GONE
                    }
                    displayHomePage()
                    return
                }
            }
        }


    }

    /**
     * Refreshes the badge each time the activity comes back to the front, for example after the
     * cart was changed in CartActivity.
     */
    override fun onResume() {
        super.onResume()
        updateBadge()
    }


    private fun checkCameraPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this@HomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@HomeActivity, arrayOf(Manifest.permission.CAMERA), 100)
            false
        } else {
            getCamera()
            true
        }
    }

    /**
     * Opens the barcode scanner; reached from the camera branch once permission is granted.
     */
    private fun getCamera() {
        startActivity(Intent(this, BarcodeScannerActivity::class.java))
    }

    /**
     * Code 1 is the location request from the disclosure dialog, and code 100 is the camera
     * request for the barcode scanner.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // A refusal, or an empty result from an interrupted request, stores true for
            // ACCESS_FINE_LOCATION. neverAskAgainSelected later compares that value with the
            // system's rationale flag.
            1 -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                setShouldShowStatus(this@HomeActivity, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            // Code 99 is the account tab's Our stores request, answered as MyAccountActivity does:
            // the store list opens, granted or refused.
            99 -> startActivity(Intent(this, StoreListingActivity::class.java))
            100 -> {
                // Granted: the scanner opens at once. Refused: a dialog offers the app's settings
                // page, where the permission can still be turned on.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getCamera()
                } else {
                    val builder = android.app.AlertDialog.Builder(this)
                    builder.setMessage("Please allow camera permission for NOVA from setting page to scan barcode.").setCancelable(false).setNegativeButton("Ok") { dialog, id -> dialog.dismiss() }.setPositiveButton("Settings") { dialog, id ->
                        try {
                            // The settings URI takes the form package:<name>, built by
                            // Uri.fromParts from the package name that InstabugDeviceProperties
                            // returns.
                            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", InstabugDeviceProperties.getPackageName(this@HomeActivity), null))
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(i)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        dialog.dismiss()
                    }

                    val alert = builder.create()
                    alert.show()
                    // The buttons and the message view are read after show(), once they exist.
                    val posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    val negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)

                    posButton.typeface = AppController.getInstance().getNormalFont()
                    negButton.typeface = AppController.getInstance().getNormalFont()

                    val textView = alert.findViewById<View>(android.R.id.message) as TextView
                    textView.typeface = AppController.getInstance().getNormalFont()
                }
            }
        }
    }

    /**
     * Stores the model that displaySearch forwards to SearchActivity, replacing any earlier one.
     */
    fun setHomeModel(model: HomeDataModel) {
        this.model = model
    }

    /**
     * Shows the availability text in the help panel's contact note.
     */
    fun setContact(availableTime: String, supportPhone: String, supportEmail: String) {
        findViewById<TextView>(R.id.txtContactNote).text = availableTime
    }

    /**
     * Looks up a category notification's id in the store's Algolia index named magento_<store
     * code>_categories. When the category is found at level 2 or deeper, it opens
     * ProductListingActivity filtered to it. The search is asynchronous; on an error, no hits or a
     * shallower level, nothing opens and the user stays on home.
     */
    private fun getAlgoliaPathForPushDeeplink(strObjectID: String, strName: String) {

        // Built from the live app id and key string resources on every call.
        client = Client(resources.getString(R.string.algolia_app_id_Live), resources.getString(R.string.algolia_api_key_Live))
        index = client!!.getIndex("magento_" + AppController.getInstance().getStoreCode() + "_categories")
        query = Query()
        // Filtering on objectID matches the record with that id; only hit 0 is read below, and an
        // empty hits array makes getJSONObject(0) throw, which is caught.
        query!!.filters = "objectID:" + strObjectID
        query!!.hitsPerPage = 1000
        index?.searchAsync(query) { jsonObject, error ->
            run {

                if (jsonObject != null && error == null) {
                    try {
                        // Example: a hit at level 3 with path A/B/C gives level 1, path A///B///C
                        // and the filter categories.level1:A///B///C.
                        if (jsonObject.getJSONArray("hits").getJSONObject(0).getInt("level") >= 2) {
                            val level = jsonObject.getJSONArray("hits").getJSONObject(0).getInt("level") - 2
                            val id = jsonObject.getJSONArray("hits").getJSONObject(0).getString("objectID")
                            val pathAr = jsonObject.getJSONArray("hits").getJSONObject(0).getString("path").replace("/", "///")

                            var filter = "categories.level$level:$pathAr"
                            // objectID must parse as an Int; a non-numeric id throws
                            // NumberFormatException, which is caught below, so nothing opens.
                            val pos = Integer.parseInt(jsonObject.getJSONArray("hits").getJSONObject(0).getString("objectID"))
                            // Only the id, name, path, filter and pos positions are filled; every
                            // other argument is an empty string, "0", zero or an empty list.
                            val collectionListItemModelResult = CollectionListItemModel("", "", "", id, strName, "",
                                    id, pathAr, filter, "0", "", "", "", "", "", "", strName,
                                    pos, "", "", 0, 0, "", ArrayList(), 0, "", ArrayList(), 0, ArrayList(), 0, ArrayList(), 0)
                            val intent = Intent(this,ProductListingActivity::class.java)
                            intent.putExtra("banner_height", 0)
                            intent.putExtra("model", collectionListItemModelResult as Serializable)
                            startActivity(intent)

                            // Leaves the callback once the listing screen has been started.
                            return@run
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }


    }

    private fun enterTransition(): Transition {
        val bounds = ChangeBounds()
        bounds.duration = 300
        return bounds
    }

    private fun returnTransition(): Transition {
        val bounds = ChangeBounds()
        bounds.interpolator = DecelerateInterpolator()
        bounds.duration = 300
        return bounds
    }

    /**
     * Shows one non-cancelable error dialog at a time; while it is open, further calls return at
     * once. The text is temp_unavailable when the error_connecting_server string contains "503" in
     * any case, and error_connecting_server otherwise. The layout's second button is hidden, so OK
     * is the one way to close the dialog and allow the next one.
     */
    fun displayErrorDialog(error: Throwable) {
        if (!isErrorDialogDisplayed) {
            isErrorDialogDisplayed = true

            try {
                val errorMsg = if (resources.getString(R.string.error_connecting_server).contains("503", true)) {
                    resources.getString(R.string.temp_unavailable)
                } else {
                    resources.getString(R.string.error_connecting_server)
                }
                val myLayoutInflater1 = LayoutInflater.from(this)
                val promptView1 = myLayoutInflater1.inflate(R.layout.custom_alert, null)
                val dialog1 = AlertDialog.Builder(this)
                        .setView(promptView1).show()
                dialog1.setCancelable(false)
                dialog1.findViewById<TextView>(R.id.txtAlert)!!.text = resources.getString(R.string.app_name)
                dialog1.findViewById<TextView>(R.id.txtAlertMsg)!!.text = errorMsg
                dialog1.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.ok)
                dialog1.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.getInstance().getNormalFont()
                dialog1.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.getInstance().getBoldFont()
                dialog1.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.getInstance().getBoldFont()
                dialog1.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.getInstance().getBoldFont()
                dialog1.findViewById<Button>(R.id.btnContinue)!!.visibility = View.GONE
                dialog1.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
                    isErrorDialogDisplayed = false
                    dialog1.dismiss()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // True when the stored rationale state no longer matches the current one,
    // i.e. the user denied the permission and chose not to be asked again.
    private fun neverAskAgainSelected(activity: Activity, permission: String): Boolean {
        // Worked states: on the first request the stored value is false and the rationale false,
        // which are equal, so the disclosure shows. After one refusal both are true, still equal,
        // so it shows again. After never-ask-again the stored value is true and the rationale
        // false, so they differ and requestPermission skips the dialog.
        val prevShouldShowStatus = getRatinaleDisplayStatus(activity, permission)
        val currShouldShowStatus = activity.shouldShowRequestPermissionRationale(permission)
        return prevShouldShowStatus != currShouldShowStatus
    }

    /**
     * Reads the stored flag for a permission from the GENERIC_PREFERENCES file; the result is
     * false when it was never written.
     */
    private fun getRatinaleDisplayStatus(context: Activity, permission: String): Boolean {
        val genPrefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE)
        return genPrefs.getBoolean(permission, false)
    }

    /**
     * Only ever writes true. commit is synchronous, so the flag is already stored when the next
     * check reads it.
     */
    private fun setShouldShowStatus(context: Activity, permission: String) {
        val genPrefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE)
        val editor = genPrefs.edit()
        editor.putBoolean(permission, true)
        editor.commit()
    }

}
