/*
 * Shows a list of notifications passed in through the fragment arguments and, when the list is
 * empty, an empty-state panel whose icon and texts come from Global.empty_promotion. Tapping a row
 * hands a DeepLink to onNotificationClickListener. The listener copies it into a JSONObject and
 * routes on its target code to product detail, order detail, a web page or the cart. For a
 * category target it first looks up the category path with an Algolia search and then opens the
 * product listing. The loading dialog held in the loading field is shared by showProgress and
 * dismissProgress. Every activity reference is cast to NotificationMessagesActivity, so the
 * fragment works only inside that host.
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
import com.lorbelia.riva.WebPageActivity
import kotlinx.android.synthetic.main.fragment_active_coupon.*
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ActiveCouponFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var loading: Dialog? = null
    /**
     * Set only in onCreate when arguments exist, so the fragment must be built through
     * newInstance; onViewCreated reads it and throws if it was never initialized.
     */
    private lateinit var arrListActiveCoupons: ArrayList<NotificationModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is absent the getter returns null and the cast to a non-null ArrayList
            // throws.
            arrListActiveCoupons = it.getParcelableArrayList<NotificationModel>(ARG_PARAM1) as ArrayList<NotificationModel>
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_active_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onNotificationClickListener is a property initializer, so it already exists here even
        // though it is declared further down.
        val adapter = NotificationAdapter(
            arrListActiveCoupons,
            activity as NotificationMessagesActivity,
            false,
            onNotificationClickListener
        )
        rvActiveCoupons.layoutManager =
            LinearLayoutManager(activity as NotificationMessagesActivity, LinearLayoutManager.VERTICAL, false)
        rvActiveCoupons.adapter = adapter
        adapter.notifyDataSetChanged()
        // Exactly one of the list and the empty panel is visible.
        if (arrListActiveCoupons.isNotEmpty()) {
            lnrNoItems.visibility = View.GONE
            rvActiveCoupons.visibility = View.VISIBLE
        } else {
            lnrNoItems.visibility = View.VISIBLE
            rvActiveCoupons.visibility = View.GONE
        }
        // The empty panel is filled even when the list is shown, so its texts are ready if it is
        // made visible later.
        setEmptyPage()
        setTypeface()
        setOnClickListener()
    }

    private fun setEmptyPage() {
        // When Global.empty_promotion is null the whole block is skipped and the layout keeps its
        // defaults. Each of icon, title and subtitle hides its own view when it is null or empty.
        Global.empty_promotion?.apply {
            if (icon.isNullOrEmpty()) {
                imgEmptyActiveCoupon.visibility = View.GONE
            } else {
                Global.loadImagesUsingCoil(
                    activity as NotificationMessagesActivity,
                    icon,
                    imgEmptyActiveCoupon
                )
                imgEmptyActiveCoupon.visibility = View.VISIBLE
            }
            if (title.isNullOrEmpty()) {
                txtEmpty.visibility = View.GONE
            } else {
                txtEmpty.text = title
                txtEmpty.visibility = View.VISIBLE
            }
            if (subtitle.isNullOrEmpty()) {
                txtNote.visibility = View.GONE
            } else {
                txtNote.text = subtitle
                txtNote.visibility = View.VISIBLE
            }
        }
    }

    private fun setTypeface() {
        txtEmpty.typeface = AppController.instance.boldFont
        txtNote.typeface = AppController.instance.normalFont
        txtContinue.typeface = AppController.instance.semiBold
    }

    private fun setOnClickListener() {
        // The continue button on the empty page closes the screen through the host's back
        // handling.
        txtContinue.setOnClickListener {
            (activity as NotificationMessagesActivity).onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: ArrayList<NotificationModel>, param2: String) =
            ActiveCouponFragment().apply {
                arguments = Bundle().apply {
                    // The list is stored under ARG_PARAM1 and read back in onCreate; param2 goes
                    // under ARG_PARAM2.
                    putParcelableArrayList(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * These are rebuilt on every category lookup in getAlgoliaPathForPushDeeplink.
     */
    private var client: Client? = null
    private var index: Index? = null
    private var query: Query? = null

    private val onNotificationClickListener = object : OnNotificationClickListener {
        override fun onNotificationClicked(deepLink: DeepLink) {
            // org.json drops a key whose value is put as null, so a DeepLink with a null target
            // fails every has("target") test below and the tap does nothing.
            val jobj = JSONObject()
            jobj.put("target", deepLink.target)
            jobj.put("name", deepLink.name)
            jobj.put("id", deepLink.id)
            jobj.put("namear", deepLink.namear)
            jobj.put("category", deepLink.category)
            // Target codes are compared ignoring case, so "p" and "P" both open product detail.
            if (jobj.has("target") && jobj.getString("target").equals("P", true)) {
                val intent = Intent(activity as NotificationMessagesActivity, ProductDetailActivity::class.java)
                intent.putExtra("id", jobj.getString("id"))
                // In Arabic the Arabic name is sent, otherwise the default name; a missing key
                // gives an empty string.
                if (AppController.instance.lang.equals("ar")) {
                    intent.putExtra("name", if (jobj.has("namear")) jobj.getString("namear") else "")
                } else {
                    intent.putExtra("name", if (jobj.has("name")) jobj.getString("name") else "")
                }
                startActivity(intent)
            } else if (jobj.has("target") && jobj.getString("target").equals("C", true)) {
                if (AppController.instance.lang.equals("ar")) {
                    getAlgoliaPathForPushDeeplink(
                        jobj.getString("id"),
                        jobj.optString("namear")
                    )
                } else {
                    getAlgoliaPathForPushDeeplink(jobj.getString("id"), jobj.optString("name"))
                }
            } else if (jobj.has("target") && jobj.getString("target").equals("O", true)) {
                // Order targets open only for a logged-in user; otherwise the tap has no effect.
                if (AppController.instance.isLoggedIn) {
                    val intent = Intent(activity as NotificationMessagesActivity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", jobj.getString("id"))
                    if (AppController.instance.lang.equals("ar")) {
                        intent.putExtra("name", jobj.optString("namear"))
                    } else {
                        intent.putExtra("name", jobj.optString("name"))
                    }
                    startActivity(intent)
                }
            } else if (jobj.has("target") && jobj.getString("target").equals("E", true)) {
                val intent = Intent(activity as NotificationMessagesActivity, WebPageActivity::class.java)
                // For web targets the id field carries the URL that is loaded.
                intent.putExtra("url", jobj.getString("id"))
                if (AppController.instance.lang.equals("ar")) {
                    intent.putExtra("name", jobj.optString("namear"))
                } else {
                    intent.putExtra("name", jobj.optString("name"))
                }
                startActivity(intent)
            } else if (jobj.has("taget") && jobj.getString("taget").equals("CA", true)) {
                val intent = Intent(activity as NotificationMessagesActivity, CartActivity::class.java)
                startActivity(intent)
            } else if (jobj.has("target") && jobj.getString("target").equals("CA", true)) {
                // The cart opens with no extras.
                val intent = Intent(activity as NotificationMessagesActivity, CartActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun getAlgoliaPathForPushDeeplink(
        strObjectID: String,
        strName: String
    ) {
        // The dialog is not cancelable, so it closes only through dismissProgress, which always
        // runs when the search callback finishes.
        showProgress()
        // The client is created from the app id and key in string resources each time a category
        // is looked up.
        client = Client(
            resources.getString(R.string.algolia_app_id_Live), resources.getString(
                R.string.algolia_api_key_Live
            )
        )
        // The index name is built from the store code; for example, store code "en" gives
        // "magento_en_categories".
        index =
            client!!.getIndex("magento_" + AppController.instance.storeCode + "_categories")
        query = Query()
        // The filter matches a single objectID, and only the first hit is read below.
        query?.setFilters("objectID:$strObjectID")
        query?.setHitsPerPage(1000)
        index?.searchAsync(
            query
        ) { jObject, e ->

            try {
                if (jObject != null) {
                    if (e == null) {
                        val jsonObjectHits = jObject.getJSONArray("hits")
                        // An empty hits array makes this throw; the catch below handles it, and no
                        // screen opens.
                        val jObjectHits = jsonObjectHits.getJSONObject(0)
                        // Only categories at level 2 or deeper lead to a listing. For a hit at
                        // level 3 with path "A/B", level becomes 1, the path becomes "A///B" and
                        // the facet becomes "categories.level1:A///B".
                        if (jObjectHits.getInt("level") >= 2) {
                            val level = jObjectHits.getInt("level") - 2
                            // The model carries the objectID and the name twice each, plus the
                            // reformatted path and the facet filter. parseInt throws for a
                            // non-numeric objectID, which the catch below handles.
                            val model = CollectionListItemModel(
                                "",
                                "",
                                "",
                                jObjectHits.getString("objectID"),
                                strName,
                                "",
                                jObjectHits.getString("objectID"),
                                jObjectHits.getString("path")
                                    .replace("/", "///"),
                                "categories.level$level:" + jObjectHits.getString("path").replace(
                                    "/",
                                    "///"
                                ),
                                "0",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                strName,
                                Integer.parseInt(jObjectHits.getString("objectID")),
                                "",
                                "",
                                0,
                                0,
                                "",
                                ArrayList<PatternsProduct>(),
                                0,
                                "",
                                ArrayList<CollectionListItemModel>(),
                                0,
                                ArrayList(),
                                0,
                                ArrayList<TimeLineModel>(),
                                0
                            )
                            dismissProgress()
                            val intent = Intent(activity as NotificationMessagesActivity, ProductListingActivity::class.java)
                            // A banner height of 0 is passed to the listing screen.
                            intent.putExtra(
                                "banner_height",
                                0
                            )
                            intent.putExtra("model", model)
                            startActivity(intent)
                        }
                    }
                }
            } catch (e1: Exception) {
                dismissProgress()
                e1.printStackTrace()
            } finally {
                // The finally block closes the dialog on every outcome, including a hit below
                // level 2, which opens nothing.
                dismissProgress()
            }
        }
    }


    private fun showProgress(){
        // An earlier dialog that is still showing is closed before the field is replaced, so two
        // dialogs never stack.
        dismissProgress()
        // No dialog is created while the host is finishing.
        if (!(activity as NotificationMessagesActivity).isFinishing) {
            loading = Dialog(activity as NotificationMessagesActivity, R.style.TranslucentDialog)
            loading?.setContentView(R.layout.custom_loading_product)
            loading?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading?.setCancelable(false)
            loading?.setCanceledOnTouchOutside(false)
            loading?.show()
        }
    }

    private fun dismissProgress(){
        // Dismissal is skipped while the host is finishing or gone; the dialog goes with the window.
        if ((activity as NotificationMessagesActivity?)?.isFinishing == false) {
            if (loading != null && loading!!.isShowing) {
                loading?.dismiss()
            }
        }
    }

}
