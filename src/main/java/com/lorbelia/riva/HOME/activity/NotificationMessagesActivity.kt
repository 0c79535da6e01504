/*
 * Shows two tabs of message-center items fetched from the Insider SDK, sorted by campaign type
 * into notifications and active promotions. onCreate sets up the toolbar, tab titles and
 * swipe-to-refresh, then calls Helper.clearNotification once. Every onResume and every swipe calls
 * loadData, which requests the messages and passes the JSON array to setData. setData rebuilds
 * both lists, then on the UI thread attaches a new pager adapter, links the tab layout and returns
 * to the tab that was open. The shared isFromRefresh flag decides whether the blocking dialog or
 * the swipe spinner is shown and later cleared.
 */
package com.lorbelia.riva.HOME.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.lorbelia.riva.HOME.Adapter.ViewPagerNotificationAdapter
import com.lorbelia.riva.HOME.Model.DeepLink
import com.lorbelia.riva.HOME.Model.NotificationModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.useinsider.insider.Insider

import kotlinx.android.synthetic.main.activity_notification_messages.*

import java.util.Calendar
import java.util.Date

import org.json.JSONArray

class NotificationMessagesActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null
    /**
     * Tab titles in tab order: index 0 is notifications and index 1 is active promotions. init is
     * only called from onCreate, so the list holds exactly two entries.
     */
    private val arrlist = ArrayList<String>()
    private var loading: Dialog? = null
    /**
     * Set to true by the swipe listener and reset by dismissProgress, so a refresh uses the swipe
     * spinner instead of the dialog.
     */
    private var isFromRefresh = false
    /**
     * Read from the pager just before setData runs, so the rebuild can select the same tab again.
     */
    private var currentTabPosition: Int = 0

    private lateinit var arrListNotifications: ArrayList<NotificationModel>
    private lateinit var arrListActiveCoupons: ArrayList<NotificationModel>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_messages)
        init()
        setTypeFace()
        // Runs once per creation, not on each resume.
        clearTableData()
    }


    private fun init() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        var upArrow: Drawable? = null
        // Uses the right-pointing arrow when isLangArebic is set and the left-pointing one
        // otherwise.
        upArrow = if (AppController.getInstance().isLangArebic)
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_right)
        else
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_left)
        // The arrow is tinted black. The !! throws if the drawable could not be loaded.
        upArrow!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        txtHead.text = resources.getString(R.string.notifications)
        arrlist.add(resources.getString(R.string.notifications))
        arrlist.add(resources.getString(R.string.active_promotions))

        arrListNotifications = ArrayList<NotificationModel>()
        arrListActiveCoupons = ArrayList<NotificationModel>()

        // The flag is set before loadData so that showProgress skips the dialog and
        // dismissProgress stops the spinner.
        swipe_refresh_layout.setOnRefreshListener {
            isFromRefresh = true
            loadData()
        }
    }

    private fun loadData() {
        showProgress()
        // Passes 25 and a window between the current time and the same time seven days earlier.
        // The callback first records the open tab, then builds the lists.
        Insider.Instance.getMessageCenterData(25, Date(), getDaysAgo(7)) { messageData ->
            currentTabPosition = viewPagerNotification.currentItem
            setData(messageData)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also makes the first load, because onResume follows onCreate. Coming back to the screen
        // always fetches the data again.
        loadData()
    }

    private fun setData(messageArray: JSONArray) {
        // Both lists are emptied first, so a reload replaces the entries instead of adding
        // duplicates.
        arrListNotifications.clear()
        arrListActiveCoupons.clear()

        try {
            var size = messageArray.length()
            if (size > 0) {
                for (data in 0 until size) {
                    // camp_type is required. getString throws if it is missing, and the catch
                    // below then skips the rest of the messages.
                    val campType = messageArray.getJSONObject(data).getString("camp_type")
                    // The optional text fields default to an empty string when the key is absent.
                    val message = if (messageArray.getJSONObject(data).has("message")) messageArray.getJSONObject(data).getString("message") else ""
                    val title = if (messageArray.getJSONObject(data).has("title")) messageArray.getJSONObject(data).getString("title") else ""
                    var imageUrl = if (messageArray.getJSONObject(data).has("image_url")) messageArray.getJSONObject(data).getString("image_url") else ""
                    // deep_links must be a JSON object. Any other type makes getJSONObject throw,
                    // and the parse stops there.
                    val customJson = if (messageArray.getJSONObject(data).has("deep_links")) messageArray.getJSONObject(data).getJSONObject("deep_links") else null

                    // Only "Single Push" goes to the notifications tab and only "Conversion Push"
                    // goes to active promotions. Any other camp_type is dropped. For example, a
                    // Conversion Push with no deep_links becomes a model with a null DeepLink in
                    // the promotions list.
                    if (campType == "Single Push") {
                        if (customJson != null) {
                            val category = if (customJson.has("category")) customJson.getString("category") else ""
                            val id = if (customJson.has("id")) customJson.getString("id") else ""
                            val namear = if (customJson.has("namear")) customJson.getString("namear") else ""
                            val name = if (customJson.has("name")) customJson.getString("name") else ""
                            val target = if (customJson.has("target")) customJson.getString("target") else ""

                            // DeepLink receives name before namear, which is not the order the
                            // fields are read in.
                            arrListNotifications.add(NotificationModel(imageUrl, title, message, DeepLink(category, id, name, namear, target)))
                        } else {
                            arrListNotifications.add(NotificationModel(imageUrl, title, message, null))
                        }
                    }

                    if (campType == "Conversion Push") {
                        if (customJson != null) {
                            val category = if (customJson.has("category")) customJson.getString("category") else ""
                            val id = if (customJson.has("id")) customJson.getString("id") else ""
                            val namear = if (customJson.has("namear")) customJson.getString("namear") else ""
                            val name = if (customJson.has("name")) customJson.getString("name") else ""
                            val target = if (customJson.has("target")) customJson.getString("target") else ""

                            arrListActiveCoupons.add(NotificationModel(imageUrl, title, message, DeepLink(category, id, name, namear, target)))
                        } else {
                            arrListActiveCoupons.add(NotificationModel(imageUrl, title, message, null))
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // UI work is posted to the main thread, because the list building above may run on the
        // callback's thread. It runs after a parse error too, with the messages read before it.
        runOnUiThread {
            dismissProgress()
            // A new adapter is built from the refilled lists on every load.
            val adapter = ViewPagerNotificationAdapter(this, supportFragmentManager, arrlist, arrListNotifications, arrListActiveCoupons)

            viewPagerNotification.adapter = adapter
            // Stops the pager from saving and restoring its own state along with its parent's.
            viewPagerNotification.setSaveFromParentEnabled(false)
            // With two titles the limit is 2, so both tab pages stay in memory.
            viewPagerNotification.offscreenPageLimit = arrlist.size
            tabLayoutNotification.setupWithViewPager(viewPagerNotification)
            tabLayoutNotification.getTabAt(currentTabPosition)
            // Returns to the tab recorded in the load callback, which is 0 on the first load.
            viewPagerNotification.currentItem = currentTabPosition

            Global.setTabFont(tabLayoutNotification, this)

            viewPagerNotification.setPagingEnabled(false)
        }
    }

    /**
     * Subtracts whole days and keeps the time of day. For example, 7 gives the current time on the
     * date a week ago.
     */
    private fun getDaysAgo(daysAgo: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        return calendar.time
    }

    private fun showProgress() {
        // A new dialog is created for each non-refresh load, unless the activity is finishing. It
        // cannot be cancelled, so it stays up until dismissProgress closes it.
        if (!isFinishing && !isFromRefresh) {
            loading = Dialog(this, R.style.TranslucentDialog)
            loading?.setContentView(R.layout.custom_loading_product)
            loading?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading?.setCancelable(false)
            loading?.setCanceledOnTouchOutside(false)
            loading?.show()
        }
    }

    private fun dismissProgress() {
        // A refresh, or a finishing activity, only stops the spinner and resets the flag.
        // Otherwise the dialog is closed if it is showing.
        if (isFinishing || isFromRefresh) {
            swipe_refresh_layout.isRefreshing = false
            isFromRefresh = false
        } else if (loading?.isShowing == true) {
            loading?.dismiss()
        }
    }

    private fun setTypeFace() {
        txtHead.typeface = AppController.getInstance().getBoldFont()
    }

    private fun clearTableData() {
        // Any error while clearing is swallowed, so the screen still loads.
        try {
            var helper = Helper(this)
            helper.clearNotification()
        } catch (e: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button finishes the activity with the same slide-down animation that
            // onBackPressed uses.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
    }
}
