/*
 * Shows a list of notifications handed in through the fragment arguments, with an empty-state
 * panel when the list has none, and turns a tapped notification's deep link into navigation.
 * onCreate reads the list, and onViewCreated binds it to a RecyclerView through
 * NotificationAdapter and then fills the empty panel, fonts and the continue button. The click
 * listener copies the DeepLink into a JSONObject and dispatches on its target code to the product,
 * category, order, web page or cart screen. Category links first look the category up in an
 * Algolia index behind a blocking progress dialog, then open the product listing with a model
 * built from the hit. The host activity is cast to NotificationMessagesActivity throughout, so the
 * fragment only works inside that activity.
 */
package com.lorbelia.riva.HOME.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Adapter.NotificationAdapter
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.DeepLink
import com.lorbelia.riva.HOME.Model.NotificationModel
import com.lorbelia.riva.HOME.Model.PatternsProduct
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.OnNotificationClickListener
import com.lorbelia.riva.HOME.activity.NotificationMessagesActivity
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.NpaLinearLayoutManager
import com.lorbelia.riva.WebPageActivity

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_notification.*

import org.json.JSONObject

/**
 * Bundle keys written by newInstance and read back in onCreate, so both sides must use the same
 * constants.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class NotificationFragment : Fragment()
{
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned only in onCreate when arguments exist and read in onViewCreated, so the fragment
     * must be built through newInstance; without arguments, the first read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var arrListNotifications: ArrayList<NotificationModel>
    /**
     * Client, index and query are rebuilt on every category lookup in
     * getAlgoliaPathForPushDeeplink and are only held here between the call and its callback.
     */
    private var index: Index? = null
    private var query: Query? = null
    private var client: Client? = null
    /**
     * At most one dialog is referenced; showProgress dismisses the previous one before replacing
     * it, and dismissProgress is the only way it closes.
     */
    private var loading: Dialog? = null
    /**
     * Handed to NotificationAdapter, which reports the DeepLink of the tapped row.
     */
    private val onNotificationClickListener = object : OnNotificationClickListener {
        override fun onNotificationClicked(deepLink: DeepLink) {
            // DeepLink fields are copied into a JSONObject so the branches can use has, getString
            // and optString; org.json's put with a null value leaves the key out, so a null target
            // matches no branch and the tap does nothing.
            val jobj = JSONObject()
            jobj.put("target", deepLink.target)
            jobj.put("name", deepLink.name)
            jobj.put("id", deepLink.id)
            jobj.put("namear", deepLink.namear)
            jobj.put("category", deepLink.category)
            // Target codes are compared ignoring case: P product, C category, O order, E web page,
            // CA cart; any other code has no effect.
            if (jobj.has("target") && jobj.getString("target")
                    .equals("P", ignoreCase = true)
            ) {
                val intent = Intent(activity as NotificationMessagesActivity, ProductDetailActivity::class.java)
                intent.putExtra("id", jobj.getString("id"))
                // When the app language is "ar" the Arabic name is sent, otherwise the default
                // name; an absent key gives an empty string.
                if (AppController.getInstance().lang.equals("ar")) intent.putExtra("name", if (jobj.has("namear")) jobj.getString("namear") else "") else intent.putExtra(
                    "name", if (jobj.has("name")) jobj.getString("name") else ""
                )
                startActivity(intent)
            } else if (jobj.has("target") && jobj.getString("target")
                    .equals("C", ignoreCase = true)
            ) {
                // Category links cannot open directly: the listing screen needs a model built from
                // the Algolia category record, so the id and localized name go to the lookup.
                if (AppController.getInstance().lang.equals("ar")) getAlgoliaPathForPushDeeplink(
                    jobj.getString("id"),
                    jobj.optString("namear")
                ) else getAlgoliaPathForPushDeeplink(jobj.getString("id"), jobj.optString("name"))
            } else if (jobj.has("target") && jobj.getString("target")
                    .equals("O", ignoreCase = true)
            ) {
                // Order links open only for a logged-in user; otherwise the tap is ignored without
                // feedback.
                if (AppController.getInstance().isLoggedIn) {

                    val intent = Intent(activity as NotificationMessagesActivity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", jobj.getString("id"))
                    if (AppController.getInstance().lang.equals("ar")) intent.putExtra(
                        "name",
                        jobj.optString("namear")
                    ) else intent.putExtra("name", jobj.optString("name"))
                    startActivity(intent)
                }
            } else if (jobj.has("target") && jobj.getString("target")
                    .equals("E", ignoreCase = true)
            ) {

                val intent = Intent(activity as NotificationMessagesActivity, WebPageActivity::class.java)
                // For E targets the id field carries the URL that WebPageActivity loads.
                intent.putExtra("url", jobj.getString("id"))
                if (AppController.getInstance().lang.equals("ar")) intent.putExtra(
                    "name",
                    jobj.optString("namear")
                ) else intent.putExtra("name", jobj.optString("name"))
                startActivity(intent)
            } else if (jobj.has("taget") && jobj.getString("taget")
                    .equals("CA", ignoreCase = true)
            ) {
                val intent = Intent(activity as NotificationMessagesActivity, CartActivity::class.java)
                startActivity(intent)
            } else if (jobj.has("target") && jobj.getString("target")
                    .equals("CA", ignoreCase = true)
            ) {
                // The cart screen gets no extras; the link's id and name are not used.
                val intent = Intent(activity as NotificationMessagesActivity, CartActivity::class.java)
                startActivity(intent)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the list key is missing, the !! throws NullPointerException during creation.
        arguments?.let {
            arrListNotifications = it.getParcelableArrayList(ARG_PARAM1)!!
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_notification,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives the same list instance, so the empty check below reflects exactly
        // what is displayed.
        val adapter = NotificationAdapter(arrListNotifications,
                activity as NotificationMessagesActivity, true, onNotificationClickListener)
        rvNotification.layoutManager = NpaLinearLayoutManager(activity as NotificationMessagesActivity, LinearLayoutManager.VERTICAL, false)
        rvNotification.adapter = adapter
        adapter.notifyDataSetChanged()

        // Exactly one of the list and the empty panel is visible; an empty list shows lnrNoItems.
        if (arrListNotifications.isNotEmpty()) {
            lnrNoItems.visibility = View.GONE
            rvNotification.visibility = View.VISIBLE
        } else {
            lnrNoItems.visibility = View.VISIBLE
            rvNotification.visibility = View.GONE
        }

        // The empty panel is filled even when the list has items, so its contents do not depend on
        // the branch above.
        setEmptyPage()
        setTypeface()
        setOnClickListener()

    }

    private fun setEmptyPage() {
        // With no empty-state config in Global, the panel keeps the image and text from the
        // layout.
        if (Global.empty_notification != null) {
            val empty_notification = Global.empty_notification!!
            // Icon, title and subtitle are each shown only when non-null and non-empty; otherwise
            // that view is hidden, so the panel can show any subset.
            if (!empty_notification.icon.isNullOrEmpty().equals("") && !empty_notification.icon.isNullOrEmpty()) {
                Global.loadImagesUsingCoil(activity as NotificationMessagesActivity,empty_notification?.icon,imgEmptyNotification)

                imgEmptyNotification.visibility = View.VISIBLE
            } else {
                imgEmptyNotification.visibility = View.GONE
            }
            if (!empty_notification.title.isNullOrEmpty().equals("") && !empty_notification.title.isNullOrEmpty()) {
                txtEmpty.text = empty_notification.title
                txtEmpty.visibility = View.VISIBLE
            } else {
                txtEmpty.visibility = View.GONE
            }
            if (!empty_notification.subtitle.isNullOrEmpty().equals("") && !empty_notification.subtitle.isNullOrEmpty()) {
                txtNote.text = empty_notification.subtitle
                txtNote.visibility = View.VISIBLE
            } else {
                txtNote.visibility = View.GONE
            }

        }

    }

    private fun setTypeface() {
        txtEmpty.typeface = AppController.getInstance().boldFont
        txtNote.typeface = AppController.getInstance().normalFont
        txtContinue.typeface = AppController.getInstance().semiBold
    }

    private fun setOnClickListener() {
        // Continue behaves like the back button of the host activity.
        txtContinue.setOnClickListener {
            (activity as NotificationMessagesActivity).onBackPressed()
        }
    }

    companion object {

        /**
         * The list is stored under ARG_PARAM1 and the string under ARG_PARAM2; onCreate reads both
         * back from these keys.
         */
        @JvmStatic
        fun newInstance(param1: ArrayList<NotificationModel>, param2: String) =
                NotificationFragment().apply {
                    arguments =
                            Bundle().apply {
                                putParcelableArrayList(ARG_PARAM1, param1)
                                putString(ARG_PARAM2, param2)
                            }
                }
    }

    /**
     * Every exit path calls dismissProgress, whether the search succeeds, fails, returns a
     * low-level category or throws while parsing, so the non-cancelable dialog never stays up
     * after a completed lookup.
     */
    private fun getAlgoliaPathForPushDeeplink(strObjectID: String, strName: String) {

        showProgress()

        client = Client(resources.getString(R.string.algolia_app_id_Live), resources.getString(R.string.algolia_api_key_Live))
        // The index name depends on the current store code, e.g. store code "en" gives
        // "magento_en_categories".
        index = client!!.getIndex("magento_" + AppController.getInstance().storeCode + "_categories")

        query = Query()
        // Filtering on objectID narrows the result to the single requested category; only the
        // first hit is read.
        query!!.setFilters("objectID:$strObjectID")
        query!!.hitsPerPage = 1000
        // The callback runs later; a non-null result with no error counts as success, and anything
        // else just closes the dialog.
        index!!.searchAsync(query) { jobj, e ->
            if (jobj != null && e == null) {
                try {
                    val jArr = jobj.getJSONArray("hits")
                    // An empty hits array makes getJSONObject(0) throw JSONException, which the
                    // catch below turns into a silent dismiss.
                    val jobjCat = jArr.getJSONObject(0)
                    // Categories below level 2 open nothing; for level 3, subDept is 1, so the
                    // filter prefix becomes "categories.level1:".
                    if (jobjCat.getInt("level") >= 2) {
                        val subDept = jobjCat.getInt("level") - 2
                        val strCatid = jobjCat.getString("objectID")
                        val strCatName = jobjCat.getString("objectID")
                        val strCatPath = jobjCat.getString("path")
                        // Each "/" in the path becomes "///", e.g. path "A/B" gives "A///B", and
                        // the level filter then reads "categories.level1:A///B".
                        val strCatLVL0 = strCatPath.replace("/", "///")
                        val strCatLVL1 = "categories.level$subDept:" + jobjCat.getString("path").replace("/", "///")
                        val strCatRouteName = ""
                        // A non-numeric objectID throws NumberFormatException, which is caught
                        // below.
                        val intCategoryId = Integer.parseInt(jobjCat.getString("objectID"))


                        // Empty lists and zero flags fill the remaining constructor slots that a
                        // deep link has no data for.
                        val strCatLVL2 = ArrayList<PatternsProduct>()
                        val strCatLVL3 = ArrayList<CollectionListItemModel>()
                        val strCatLVL4 = ArrayList<String>()
                        val strCatLVL5 = ArrayList<TimeLineModel>()
                        val isSubscribeEnable = 0
                        val isOrginBrand = 0
                        val isCheckInOrigin = 0
                        val isChildEnable = 0
                        val isNewLaunch = 0
                        val isSpecialMobileOffers = 0
                        // Arguments are positional, so their order must match the
                        // CollectionListItemModel constructor; strName appears twice as the
                        // display name.
                        val model = CollectionListItemModel(
                            strCatRouteName, "", "", strCatid, strName, "", strCatName,
                            strCatLVL0, strCatLVL1, "0", "", "", "",
                            strCatRouteName, "", "", strName,
                            intCategoryId, "", "", isSubscribeEnable, isOrginBrand,
                            "", strCatLVL2, isCheckInOrigin, "", strCatLVL3, isChildEnable,
                            strCatLVL4, isNewLaunch, strCatLVL5, isSpecialMobileOffers
                        )


                        // The dialog is closed before the listing starts so it is not left over
                        // the new screen.
                        dismissProgress()

                        val intent = Intent(activity as NotificationMessagesActivity, ProductListingActivity::class.java)
                        intent.putExtra("banner_height", 0)
                        intent.putExtra("model", model)
                        startActivity(intent)
                    } else {
                        dismissProgress()
                    }
                } catch (e1: Exception) {
                    // A parsing error only closes the dialog and logs; the user stays on the
                    // notification list.
                    dismissProgress()
                    e1.printStackTrace()
                }

            } else {
                dismissProgress()
            }
        }
    }

    private fun showProgress() {
        // Dismissing first keeps repeated taps from stacking dialogs; nothing is shown while the
        // activity is finishing.
        dismissProgress()
        if (!(activity as NotificationMessagesActivity).isFinishing) {
            loading = Dialog(activity as NotificationMessagesActivity, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_product)
            loading!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside taps cannot close the dialog, so only dismissProgress
            // removes it.
            loading!!.setCancelable(false)
            loading!!.setCanceledOnTouchOutside(false)
            loading!!.show()
        }
    }

    private fun dismissProgress() {
        // The nullable cast lets a detached fragment with no activity reach null, and null is not
        // false, so in that case, or while finishing, the dialog is left alone.
        if ((activity as NotificationMessagesActivity?)?.isFinishing == false) if (loading != null && loading!!.isShowing) {
            loading!!.dismiss()
        }
    }


}
