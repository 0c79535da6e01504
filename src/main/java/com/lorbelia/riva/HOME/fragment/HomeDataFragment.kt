/*
 * Hosts the home screen's search bar, notification bell and category tabs. It shows skeleton
 * placeholders while it loads. onViewCreated fetches access tokens from the secondary domain and
 * stores them in Global. Only after a 200 response does it request the parent categories with
 * MOB_TOKEN and build the ViewPager and TabLayout from them. Both requests live in
 * mCompositeDisposable, which is disposed in onDestroy. The fragment is registered with EventBus
 * only between onResume and onPause. While registered, it follows tab positions posted as Integers
 * and refreshes the unread-count badge on ShowNotification events. The barcode icon goes through a
 * camera permission request before the scanner opens.
 */
package com.lorbelia.riva.HOME.fragment

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.lorbelia.riva.BarcodeScanner.BarcodeScannerActivity
import com.lorbelia.riva.HOME.Adapter.ViewPagerAdapter
import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import com.lorbelia.riva.HOME.Model.ParentCategoryData
import com.lorbelia.riva.HOME.Model.ParentCategoryResponseModel
import com.lorbelia.riva.HOME.Model.ShowNotification
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.HOME.activity.NotificationMessagesActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterfaceForCollections
import com.lorbelia.riva.Util.RequestInterfaceForIP
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.lorbelia.riva.login.LoginActivity
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.android.material.tabs.TabLayout
import com.instabug.library.internal.device.InstabugDeviceProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.custom_alert.*
import kotlinx.android.synthetic.main.fragment_home_data.*
import kotlinx.android.synthetic.main.fragment_home_data.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeDataFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Keeps removeSkeleton from running its fade more than once.
     */
    private var isSkeletonRemoved:Boolean = false

    //RXJava
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * The Global instance is created lazily, so the host is read the first time it is used, after
     * attach; the host must be HomeActivity.
     */
    private val globalClass by lazy { Global(activity as HomeActivity) }
    /**
     * This id is passed to ViewPagerAdapter. It is set only when a "type" argument is present,
     * which newInstance never writes.
     */
    private var collectionId:String? = ""
    private var isTypeClPresent:Boolean = false

    /**
     * Request code that links the camera permission request to its result in
     * onRequestPermissionsResult.
     */
    private val requestCamera = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isTypeClPresent = if(arguments?.getString("type").isNullOrEmpty())
            false
        else {
            collectionId = arguments?.getString("id")
            true
        }
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container must exist before getToken adds the first request to it.
        mCompositeDisposable = CompositeDisposable()
        getToken()
        setOnClickListener()
        setTypeFace()
    }

    private fun getToken() {
        // The skeleton list is a one-column grid with two placeholder rows in the shimmer color,
        // with the shimmer animation turned off.
        val gridLayoutManager = GridLayoutManager(activity as HomeActivity,1)
        rcySkeleton.itemAnimator = DefaultItemAnimator()
        rcySkeleton.layoutManager = gridLayoutManager
        val skeleton = rcySkeleton.applySkeleton(R.layout.lv_item_skeleton_home,2)
        skeleton.maskColor = activity?.resources?.getColor(R.color.shimmer_color)!!
        skeleton.showShimmer = false
        skeleton.showSkeleton()

        view?.skeletonItems?.showSkeleton()
        skeletonCategories.showSkeleton()
        val requestInterfaceForIP = RequestInterfaceForIP.create()
        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers the result
        // on the main thread because both handlers touch views.
        mCompositeDisposable.add(requestInterfaceForIP.getToken(globalClass.SECONDARY_DOMAIN + "get-token")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleTokenResponse(it) }, { this.handleTokenError(it) }))
    }

    private fun handleTokenResponse(getToken: GetTokenResponseModel) {
        // Any status other than 200, or a missing status, stops the chain here, so the categories
        // are not requested.
        if (getToken.status != null) {
            if (getToken.status == 200) {
                // If data or a field is null, toString yields the text "null", and that text is
                // what gets stored.
                val mobToken = getToken.data?.access_token_mangento.toString()
                val secondaryToken = getToken.data?.access_token_mob.toString()
                Global.MAGENTO_TOKEN_HEADER = mobToken
                // The header form holds the raw token, and the query form adds a prefix; for
                // example, token abc gives "?token=abc".
                Global.MAGENTO_TOKEN = "?token=$mobToken"
                Global.MOB_TOKEN = secondaryToken
                // Categories are requested only after MOB_TOKEN is set, because the request sends
                // it.
                loadParentCategory()
            }
        }
    }

    private fun handleTokenError(error: Throwable) {

        // Reading resources throws if the fragment is no longer attached, and the try block
        // contains that failure. An error message containing "503", in any case, switches the text
        // to the temporarily-unavailable string.
        try {
            var message = resources.getString(R.string.error_connecting_server)
            if (error.message?.contains("503",true) == true)
                message = resources.getString(R.string.temp_unavailable)
            val dialogView = LayoutInflater.from(activity as HomeActivity).inflate(R.layout.custom_alert, null)
            val alertDialog = AlertDialog.Builder(activity as HomeActivity).setView(dialogView).show()
            alertDialog.setCancelable(false)
            alertDialog.txtAlert.text = resources.getString(R.string.app_name)
            alertDialog.txtAlertMsg.text = message
            alertDialog.btnViewCart.text = resources.getString(R.string.ok)
            alertDialog.txtAlertMsg.typeface = AppController.getInstance().getNormalFont()
            alertDialog.txtAlert.typeface = AppController.getInstance().getBoldFont()
            alertDialog.btnViewCart.typeface = AppController.getInstance().getBoldFont()
            alertDialog.btnContinue.typeface = AppController.getInstance().getBoldFont()
            // Only one button is shown, and it simply closes the alert.
            alertDialog.btnContinue.visibility = View.GONE
            alertDialog.btnViewCart.setOnClickListener {
                alertDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setTypeFace() {
        view?.txtBellNotification?.typeface = AppController.getInstance().fontSameBold
    }
    private fun loadParentCategory() {

        val apiInterface = RequestInterfaceForCollections.create()
        // The current app language is sent as the lang query parameter, so the category names come
        // back in that language.
        mCompositeDisposable.add(apiInterface.getParentCollection(Global.MOB_TOKEN,globalClass.SECONDARY_DOMAIN + "parent-category-list?lang=${AppController.getInstance().lang}")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ this.handleResponse(it) }, { this.handleError(it) })
        )
    }

    /**
     * A failed category request leaves the pager without an adapter and shows the common error.
     */
    private fun handleError(error: Throwable) {
        view?.let { Global.showErrorSnackbar(it) }
    }

    private fun handleResponse(parentCat: ParentCategoryResponseModel) {
        if (parentCat.status != null) {
            if (parentCat.status == 200) {
                // A null or empty category list leaves the pager unset.
                if (parentCat.data != null && parentCat.data.isNotEmpty()) {
                    setData(parentCat.data)
                }
            }
        }
    }

    private fun setData(data: List<ParentCategoryData>?) {
        if (data != null && activity != null) {
            val adapter = ViewPagerAdapter(activity as HomeActivity, childFragmentManager, data,collectionId)
            viewPager!!.adapter = adapter
            // The page limit equals the number of categories, so every category page stays alive
            // once it is created.
            viewPager!!.offscreenPageLimit = data.size
            tabLayout!!.setupWithViewPager(viewPager)
            viewPager!!.pagingEnabled = true
            // The last selected tab is restored from AppController.
            viewPager!!.currentItem = AppController.getInstance().currentTab
            viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The selected position is saved for restoring later and posted on EventBus as
                    // a boxed Integer. While this fragment is registered, changeTab also receives
                    // that Integer.
                    AppController.getInstance().currentTab = tab!!.position
                    EventBus.getDefault().post(tab!!.position)
                }

                override fun onTabReselected(tabNum: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }
            })
            // Fonts are applied after setupWithViewPager has created the tabs.
            Global.setTabFont(view?.tabLayout,activity as Context)

        }
    }

    private fun setOnClickListener() {
        // Clearing empties the search text and hides the progress bar.
        imgClear!!.setOnClickListener {
            edtSearch!!.text = ""
            progressBar.visibility = View.GONE
        }
        edtSearch!!.typeface = AppController.getInstance().getNormalFont()
        // Tapping the search field opens the host's search screen instead of typing in place.
        edtSearch!!.setOnClickListener {
            (activity as HomeActivity).displaySearch()
        }
        imgBarcode!!.setOnClickListener {
            checkCameraPermission();
        }

        // A logged-in user gets the notification screen with a slide-up animation; anyone else is
        // sent to login.
        relBell.setOnClickListener {
            if(AppController.getInstance().isLoggedIn)
            {
                    startActivity(Intent(activity as HomeActivity,NotificationMessagesActivity::class.java))
                    activity?.overridePendingTransition(R.anim.bottom_up, R.anim.nothing)
            }
            else {
                startActivity(Intent(activity as HomeActivity, LoginActivity::class.java))
            }
        }
    }

    /**
     * Returns false when the permission has to be requested; in that case the scanner opens from
     * onRequestPermissionsResult once access is granted. Both branches send the same request.
     */
    private fun checkCameraPermission() : Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA),requestCamera)
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(arrayOf(Manifest.permission.CAMERA),requestCamera)
            }
            return false
        } else {
            getCamera()
        }
        return true
    }

    private fun getCamera() {
        startActivity(Intent(activity,BarcodeScannerActivity::class.java))
    }

    // Boxed Integer so that EventBus matches posted tab positions
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(position: Integer) {
        // Moves the pager to a tab position posted on EventBus.
        view?.viewPager?.currentItem = position.toInt()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showNotification(showNotification: ShowNotification) {
        try {
            // Without an attached activity the count is 0, which hides the badge. A count of 3
            // shows "3".
            val notificationCount = if(activity!=null) Helper(activity as HomeActivity).unreadNotificationCount else 0
            if (notificationCount == 0) {
                view?.txtBellNotification?.visibility = View.GONE
            } else {
                view?.txtBellNotification?.text = "" + notificationCount
                view?.txtBellNotification?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means events reach this fragment only
        // while it is resumed.
        EventBus.getDefault().register(this)
        try {
            val notificationCount = if(activity!=null) Helper(activity as HomeActivity).unreadNotificationCount else 0
            if (notificationCount == 0) {
                view?.txtBellNotification?.visibility = View.GONE
            } else {
                view?.txtBellNotification?.text = "" + notificationCount
                view?.txtBellNotification?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            requestCamera -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getCamera()
                } else if (permissions.isNotEmpty()) {
                    // permission denied
                    val showRationale = this@HomeDataFragment.shouldShowRequestPermissionRationale(permissions[0])
                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so the dialog offers a path to the app's settings page instead.
                    if (!showRationale) {
                        val alertDialogBuilder = android.app.AlertDialog.Builder(activity as HomeActivity)
                        alertDialogBuilder.setMessage("Please allow camera permission for ShopApp from setting page to scan barcode.")
                                .setCancelable(false)
                                .setNegativeButton("Ok") { dialogInterface, i -> dialogInterface.dismiss() }
                                .setPositiveButton("Settings") { dialog, id ->
                                    try {//open app setting screen
                                        // The settings screen is opened for this app's package; a
                                        // failure to start it is ignored, and the dialog still
                                        // closes.
                                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", InstabugDeviceProperties.getPackageName(activity as HomeActivity), null))
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                    }
                                    dialog.dismiss()
                                }
                        val alertDialog = alertDialogBuilder.create()
                        alertDialog.show()
                        // Buttons and the message view exist only after show, so fonts are set
                        // afterwards.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).typeface = AppController.getInstance().getNormalFont()
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).typeface = AppController.getInstance().getNormalFont()
                        alertDialog.findViewById<TextView>(android.R.id.message).typeface = AppController.getInstance().getNormalFont()

                    } else {
                        if (Manifest.permission.CAMERA == permissions[0]) {}
                    }
                }
                return
            }
        }
    }

/**
 * Runs its body once per fragment instance. The placeholders fade out over 1500 ms and are hidden
 * when the animation ends, while the search card, tabs and pager are made visible at once beneath
 * them.
 */
fun removeSkeleton()
{
    if(!isSkeletonRemoved) {
        isSkeletonRemoved = true
        // Animation to smoothly remove the shimmer layout
        view?.lnrSkeleton?.animate()?.alpha(0.0f)?.setDuration(1500)?.setListener(object : AnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                view?.skeletonSearch?.visibility = View.GONE
                view?.lnrSkeleton?.visibility = View.GONE
                view?.skeletonItems?.visibility = View.GONE
            }
        })
        // Show the grid view as it smoothly appears
        view?.cardView?.visibility = View.VISIBLE
        view?.tabLayout?.visibility = View.VISIBLE
        view?.viewPager?.visibility = View.VISIBLE
    }
}
    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending token and category requests, so their handlers do not run
        // against a destroyed fragment.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
    }

    fun getFragment(): Fragment {
        // Returns the most recently added child fragment; with no child fragments the index is -1
        // and this throws.
        return childFragmentManager.fragments[childFragmentManager.fragments.size -1]
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeDataFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HomeDataFragment().apply {
                    // Only param1 and param2 are written, so a fragment from this factory has no
                    // "type" or "id" and leaves collectionId empty.
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
