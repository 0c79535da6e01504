/*
 * Lets a logged-in user view and change twelve contact preferences: push, e-mail, SMS and WhatsApp
 * channels, each with all, orders and offers settings. On creation it fetches the current values
 * from the customer/getcommpref endpoint. Each row tap posts the toggled value to
 * customer/savecommpref, and every response that reports success rewrites all twelve switches from
 * the server's comm_pref. The switches themselves stay disabled, so rows are the only way to
 * change them. Views are reached through synthetic properties, and pending requests are cleared in
 * onDestroyView.
 */
package com.lorbelia.riva.MyAccount.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyAccount.model.GetCommReqModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_communication_preferences.*
import org.json.JSONException
import org.json.JSONObject

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Views come from the synthetic fragment_communication_preferences import. They are usable only
 * between onViewCreated and onDestroyView.
 */
class CommunicationPreferencesFragment : Fragment() {
    private lateinit var mActivity: FragmentActivity
    /**
     * Created on first use, from the activity cast to HomeActivity. Its DOMAIN prefixes both
     * endpoint URLs.
     */
    private val globalClass: Global by lazy {
        Global(activity as HomeActivity)
    }

    private var param1: String? = null
    private var param2: String? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var loadingView: LoadingView? = null
    /**
     * Holds the preference key of the most recently tapped row, which saveCommPreference receives
     * as its key.
     */
    private var notifPref = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // As in the account screen, the host must be HomeActivity or this cast throws.
        mActivity = activity as HomeActivity
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate( R.layout.fragment_communication_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setData must run first, because it creates the CompositeDisposable that the load request
        // is added to.
        setData();
        setTypeFace()
        setOnClickListener()
    }

    private fun setData() {
        // Starts the push arrow in the 180° orientation, the same one the push row's toggle sets
        // when it expands.
        imgPush.rotationX = 180f
        mCompositeDisposable = CompositeDisposable()
        // The switches are locked before the first request so they cannot be touched while values
        // are loading.
        enableSwitches(false)
        getPreferenceData()
    }

    private fun setTypeFace() {
        txtPush.typeface = AppController.getInstance().getFontBoldGotham()
        txtEnableNotification.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrders.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersNote.typeface = AppController.getInstance().getNormalFont()
        txtOffersPromotion.typeface = AppController.getInstance().getBoldFont()
        txtOffersPromotionNote.typeface = AppController.getInstance().getNormalFont()

        txtEmail.typeface = AppController.getInstance().getFontBoldGotham()
        txtEnableNotificationEmail.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersEmail.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersNoteEmail.typeface = AppController.getInstance().getNormalFont()
        txtOffersPromotionEmail.typeface = AppController.getInstance().getBoldFont()
        txtOffersPromotionNoteEmail.typeface = AppController.getInstance().getNormalFont()

        txtWhatsapp.typeface = AppController.getInstance().getFontBoldGotham()
        txtEnableNotificationwhatsapp.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrderswhatsapp.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersNotewhatsapp.typeface = AppController.getInstance().getNormalFont()
        txtOffersPromotionwhatsapp.typeface = AppController.getInstance().getBoldFont()
        txtOffersPromotionNotewhatsapp.typeface = AppController.getInstance().getNormalFont()

        txtSms.typeface = AppController.getInstance().getFontBoldGotham()
        txtEnableNotificationSms.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersSms.typeface = AppController.getInstance().getBoldFont()
        txtAccountsOrdersNoteSms.typeface = AppController.getInstance().getNormalFont()
        txtOffersPromotionSms.typeface = AppController.getInstance().getBoldFont()
        txtOffersPromotionNoteSms.typeface = AppController.getInstance().getNormalFont()
    }

    private fun getPreferenceData() {
        // Each request builds and attaches a new loading overlay and keeps it in loadingView,
        // which the result handlers hide.
        loadingView = LoadingView.Builder(mActivity, false)
            .setProgressColorResource(R.color.black)
            .setBackgroundColorRes(R.color.trans_bg_color)
            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
            .setCustomMargins(0, 0, 0, 0)
            .attachTo(mActivity)
        loadingView?.show()

        val ri = RequestInterface.create()
        val id = SharedPreferencesManager.getString(mActivity, "user_id", "")
        val storeCode = AppController.getInstance().getStoreCode()
        // The request body carries the stored user id and the store code from the AppController.
        val commMode = GetCommReqModel(id, storeCode)

        mCompositeDisposable?.add(
            ri.getCommunicationPreference(globalClass.DOMAIN + "customer/getcommpref", commMode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (!mActivity.isFinishing) {
                        // The overlay is hidden only while the activity is not finishing. The
                        // error handler does the same and leaves the switches as they were.
                        loadingView?.hide()
                    }
                    // Switches are updated only when status is "success". Otherwise they stay
                    // disabled and unchanged, and linMain is not made visible.
                    if (result.status.equals("success")) {
                        enableSwitches(true)

                        // A value of exactly 1 turns a switch on. Any other value, or a missing
                        // comm_pref, turns it off, so a null comm_pref leaves all twelve off.
                        switchPushNoti.isChecked = result.comm_pref?.notif_all == 1
                        switchAccountsOrders.isChecked = result.comm_pref?.notif_order == 1
                        switchOffersPromotion.isChecked = result.comm_pref?.notif_offer == 1

                        switchPushNotiEmail.isChecked = result.comm_pref?.emails_all == 1
                        switchAccountsOrdersEmail.isChecked = result.comm_pref?.emails_order == 1
                        switchOffersPromotionEmail.isChecked = result.comm_pref?.emails_offer == 1

                        switchPushNotiSms.isChecked = result.comm_pref?.sms_all == 1
                        switchAccountsOrdersSms.isChecked = result.comm_pref?.sms_order == 1
                        switchOffersPromotionSms.isChecked = result.comm_pref?.sms_offer == 1

                        switchPushNotiwhatsapp.isChecked = result.comm_pref?.whts_all == 1
                        switchAccountsOrderswhatsapp.isChecked = result.comm_pref?.whts_order == 1
                        switchOffersPromotionwhatsapp.isChecked = result.comm_pref?.whts_offer == 1

                        // Switches are enabled only while being set and locked again afterwards,
                        // so they remain display-only.
                        enableSwitches(false)

                        // The content area is made visible only after a successful load.
                        linMain.visibility = View.VISIBLE
                    }

                }, { throwable ->
                    if (!mActivity.isFinishing) {
                        loadingView?.hide()
                    }
                })
        )
    }

    private fun setOnClickListener() {
        // The four channel headers work the same way. A tap collapses an expanded section and sets
        // its arrow to 0°, or expands a collapsed one and sets its arrow to 180°.
        clPush.setOnClickListener { view ->
            if (expandable_layout_Push.isExpanded) {
                expandable_layout_Push.collapse()
                imgPush.rotationX = 0f
            } else {
                expandable_layout_Push.expand()
                imgPush.rotationX = 180f
            }
        }

        clEmail.setOnClickListener { view ->
            if (expandable_layout_Email.isExpanded) {
                expandable_layout_Email.collapse()
                imgEmail.rotationX = 0f
            } else {
                expandable_layout_Email.expand()
                imgEmail.rotationX = 180f
            }
        }

        clSms.setOnClickListener { view ->
            if (expandable_layout_Sms.isExpanded) {
                expandable_layout_Sms.collapse()
                imgSms.rotationX = 0f
            } else {
                expandable_layout_Sms.expand()
                imgSms.rotationX = 180f
            }
        }

        clWhatsapp.setOnClickListener { view ->
            if (expandable_layout_whatsapp.isExpanded) {
                expandable_layout_whatsapp.collapse()
                imgWhatsapp.rotationX = 0f
            } else {
                expandable_layout_whatsapp.expand()
                imgWhatsapp.rotationX = 180f
            }
        }

        clEnableNotification.setOnClickListener { view ->
            notifPref = "notif_all"
            saveCommPreference(notifPref, switchPushNoti.isChecked)
        }
        clAccountsOrders.setOnClickListener { view ->
            notifPref = "notif_order"
            saveCommPreference(notifPref, switchAccountsOrders.isChecked)
        }
        clOffersPromotion.setOnClickListener { view ->
            notifPref = "notif_offer"
            saveCommPreference(notifPref, switchOffersPromotion.isChecked)
        }

        clEnableNotificationEmail.setOnClickListener { view ->
            notifPref = "emails_all"
            saveCommPreference(notifPref, switchPushNotiEmail.isChecked)
        }
        clAccountsOrdersEmail.setOnClickListener { view ->
            notifPref = "emails_order"
            saveCommPreference(notifPref, switchAccountsOrdersEmail.isChecked)
        }
        clOffersPromotionEmail.setOnClickListener { view ->
            notifPref = "emails_offer"
            saveCommPreference(notifPref, switchOffersPromotionEmail.isChecked)
        }

        clEnableNotificationSms.setOnClickListener { view ->
            notifPref = "sms_all"
            saveCommPreference(notifPref, switchPushNotiSms.isChecked)
        }
        clAccountsOrdersSms.setOnClickListener { view ->
            notifPref = "sms_order"
            saveCommPreference(notifPref, switchAccountsOrdersSms.isChecked)
        }
        clOffersPromotionSms.setOnClickListener { view ->
            notifPref = "sms_offer"
            saveCommPreference(notifPref, switchOffersPromotionSms.isChecked)
        }

        clEnableNotificationwhatsapp.setOnClickListener { view ->
            notifPref = "whts_all"
            saveCommPreference(notifPref, switchPushNotiwhatsapp.isChecked)
        }
        clAccountsOrderswhatsapp.setOnClickListener { view ->
            notifPref = "whts_order"
            saveCommPreference(notifPref, switchAccountsOrderswhatsapp.isChecked)
        }
        clOffersPromotionwhatsapp.setOnClickListener { view ->
            notifPref = "whts_offer"
            saveCommPreference(notifPref, switchOffersPromotionwhatsapp.isChecked)
        }
    }

    private fun saveCommPreference(notifPref: String, isChecked: Boolean) {
        // Sends one changed preference and then applies the full set of values the server returns.
        // It uses the same success handling and switch mapping as getPreferenceData.
        loadingView = LoadingView.Builder(mActivity, false)
            .setProgressColorResource(R.color.black)
            .setBackgroundColorRes(R.color.trans_bg_color)
            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
            .setCustomMargins(0, 0, 0, 0)
            .attachTo(mActivity)
        loadingView?.show()

        val ri = RequestInterface.create()
        val id = SharedPreferencesManager.getString(mActivity, "user_id", "")

        // If building the body below throws JSONException, this empty object is what gets sent.
        var json = JsonObject()

        try {
            val parent = JSONObject()
            val pref = JSONObject()

            // The row was tapped, so the server gets the opposite of the switch's current state
            pref.put(notifPref, (if (isChecked) 0 else 1))

            parent.put("customer_id", id)
            parent.put("lang", AppController.getInstance().getStoreCode())
            parent.put("pref", pref)

            // Serialises the org.json object and parses it back into a Gson JsonObject, the type
            // that the saveCommunicationPreference call is given.
            val parser = JsonParser()
            json = parser.parse(parent.toString()) as JsonObject

            Log.e("MY gson.JSON:  ", "AS PARAMETER  $json")
        } catch (e: JSONException) {
            // The JSON error is only printed and the request still goes out.
            e.printStackTrace()
        }

        mCompositeDisposable?.add(
            ri.saveCommunicationPreference(globalClass.DOMAIN + "customer/savecommpref", json)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (!mActivity.isFinishing) {
                        loadingView?.hide()
                    }
                    if (result.status.equals("success")) {
                        enableSwitches(true)

                        switchPushNoti.isChecked = result.comm_pref?.notif_all == 1
                        switchAccountsOrders.isChecked = result.comm_pref?.notif_order == 1
                        switchOffersPromotion.isChecked = result.comm_pref?.notif_offer == 1

                        switchPushNotiEmail.isChecked = result.comm_pref?.emails_all == 1
                        switchAccountsOrdersEmail.isChecked = result.comm_pref?.emails_order == 1
                        switchOffersPromotionEmail.isChecked = result.comm_pref?.emails_offer == 1

                        switchPushNotiSms.isChecked = result.comm_pref?.sms_all == 1
                        switchAccountsOrdersSms.isChecked = result.comm_pref?.sms_order == 1
                        switchOffersPromotionSms.isChecked = result.comm_pref?.sms_offer == 1

                        switchPushNotiwhatsapp.isChecked = result.comm_pref?.whts_all == 1
                        switchAccountsOrderswhatsapp.isChecked = result.comm_pref?.whts_order == 1
                        switchOffersPromotionwhatsapp.isChecked = result.comm_pref?.whts_offer == 1

                        enableSwitches(false)
                        linMain.visibility = View.VISIBLE
                    }
                }, { throwable ->
                    if (!mActivity.isFinishing) {
                        loadingView?.hide()
                    }
                })
        )
    }

    private fun enableSwitches(state: Boolean) {
        // Sets the enabled state of all twelve switches at once, covering the all, orders and
        // offers rows of each of the four channels.
        switchPushNoti.isEnabled = state
        switchAccountsOrders.isEnabled = state
        switchOffersPromotion.isEnabled = state

        switchPushNotiEmail.isEnabled = state
        switchAccountsOrdersEmail.isEnabled = state
        switchOffersPromotionEmail.isEnabled = state

        switchPushNotiSms.isEnabled = state
        switchAccountsOrdersSms.isEnabled = state
        switchOffersPromotionSms.isEnabled = state

        switchPushNotiwhatsapp.isEnabled = state
        switchAccountsOrderswhatsapp.isEnabled = state
        switchOffersPromotionwhatsapp.isEnabled = state
    }

    override fun onResume() {
        super.onResume()
        SharedPreferencesManager.getString(mActivity, "email_id", "")
    }

    override fun onDestroyView() {
        // Clearing the disposables stops pending responses from reaching the synthetic views after
        // they are destroyed. The overlay is then hidden unless the activity is finishing.
        mCompositeDisposable?.clear()
        if (!mActivity.isFinishing) {
            loadingView?.hide()
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CommunicationPreferencesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CommunicationPreferencesFragment().apply {
                // Stores both strings under "param1" and "param2", the same keys onCreate reads.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
