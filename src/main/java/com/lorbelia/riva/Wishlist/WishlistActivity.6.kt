package com.lorbelia.riva.Wishlist

import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Wishlist.Model.ItemOffsetDecoration
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var adapter: WishListAdapter? = null
    private var helper: Helper? = null
    private var intRmngQty: Int = 1

    private var isFromRefresh: Boolean? = false
    private var itemDecoration: ItemOffsetDecoration? = null
    private var loadingView: LoadingView? = null
    private var listPosition: Int = 0
    private var globalClass: Global? = null
    private var strUserId = ""
    private var cd: ConnectionDetector? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var progressBarStatic: ProgressBar? = null
    private var progressBar: ProgressBar? = null

    private var boolView: Boolean = false
    private var strConfigImage: String = ""
    private var linCustomOpt: LinearLayout? = null
    private var txtAddToCart: TextView? = null
    private var txtOverlay: TextView? = null
    private var shakeAnim: Animation? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListValues: ArrayList<String>? = null
    private var strProductId: String = ""
    private var model: ProductDetailData? = null
    private var strConfigProdId = ""
    private var strProductName = ""

    private var strAttributeId = ""
    private var strOptionId = ""
    private var strParentId = ""

    /**
     * All three lists are indexed by the text-view count, so mConfigType and mLayoutList must be
     * at least as long as mTextViewList or this throws.
     */
    private fun resetToDisableConfigViews(
        mTextViewList: ArrayList<TextView>,
        mConfigType: ArrayList<String>,
        mLayoutList: ArrayList<LinearLayout>
    ) {
        val length = mTextViewList.size
        if (length > 0) {
            for (i in 0 until length) {
                setDisableState(mTextViewList[i], mConfigType[i], mLayoutList[i])
            }
        }
    }

    private fun showConfig(item: Item) {
        val sheetView = this@WishlistActivity.layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(this@WishlistActivity)
        btmSheetConfig!!.setContentView(sheetView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)

        btmSheetConfig?.show()

        shakeAnim = AnimationUtils.loadAnimation(this@WishlistActivity, R.anim.shake_anim)
        linCustomOpt = sheetView.findViewById<View>(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = sheetView.findViewById<View>(R.id.txtAddBag) as TextView
        progressBarStatic = sheetView.findViewById<View>(R.id.progressBarStatic) as ProgressBar?
        txtOverlay = sheetView.findViewById<View>(R.id.txtOverlay) as TextView
        progressBar = sheetView.findViewById<View>(R.id.progressBar) as ProgressBar?

        txtAddToCart!!.setTypeface(AppController.getInstance().buttonFont)
        txtOverlay!!.setTypeface(AppController.getInstance().buttonFont)

        // Shake the options block to draw attention to it while the add button is hidden
        txtOverlay!!.setOnClickListener {
            linCustomOpt!!.startAnimation(shakeAnim)
        }

        // The sheet opens with the add button hidden and the overlay shown in its place, so a tap
        // there only shakes the options block.
        txtAddToCart?.visibility = View.GONE
        txtOverlay?.visibility = View.VISIBLE

        txtAddToCart?.setOnClickListener {

            if (getModel() != null) {
                if (getModel()!!.is_saleable == 1) {
                    if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                        // For configurable products the shared model's entity_id is overwritten
                        // with the chosen child id, so later reads of the model see the child, not
                        // the parent.
                        getModel()!!.entity_id = strConfigProdId
                    }

                    var strDbOptions = ""
                    val intMax = arrListValues!!.size
                    if (intMax > 0) {
                        for (k in 0 until intMax) {
                            // Builds "type : value," pairs with a trailing comma, e.g. types
                            // [Color, Size] and values [Red, M] give "Color : Red,Size : M,". The
                            // loop runs over arrListValues, so arrListType must be at least that
                            // long.
                            strDbOptions = strDbOptions + arrListType!![k] + " : " + arrListValues!![k] + ","
                        }
                    }
                    getModel()!!.dbOptions = strDbOptions

                    // A non-empty user id means a logged-in user, whose add goes through addToCart
                    // with strProductId set just before the call.
                    if (strUserId != "") {
                        if (cd!!.isConnectingToInternet()) {
                            if (getModel()?.product_type.equals("configurable", ignoreCase = true)) {
                                strProductId = strConfigProdId
                            } else {
                                strProductId = getModel()?.entity_id ?: ""
                            }
                            addToCart(item)
                        } else {
                            Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG).setAction("Action", null).show()

                        }
                    } else {
                        // Guest user: the item goes into the local cart
                        var strGroupId = globalClass?.removeLastCharacter(strOptionId)?.split(",")?.get(0)?.trim()

                        // Only the first comma-separated entry of each id string is kept. If
                        // globalClass is null both become null and the key below is the literal
                        // text "null,null".
                        var strCustomId = globalClass?.removeLastCharacter(strAttributeId)?.split(",")?.get(0)?.trim()

                        if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                            getModel()!!.entity_id = strConfigProdId
                        }
                        // Guest cart rows take intRmngQty, which is 1 unless changed, and the
                        // image of the selected configuration.
                        getModel()!!.remaining_quantity = intRmngQty
                        getModel()!!.image_url = (strConfigImage)
                        globalClass!!.insertUpdateCart(helper!!, getModel()!!, strParentId, "$strGroupId,$strCustomId") // Adds or updates to cart
                        btmSheetConfig!!.dismiss()

                        val buo = BranchUniversalObject()
                        val contentMetadata = ContentMetadata()
                            .setProductName(strProductName)
                            .setSku(getModel()!!.sku)
                            .setPrice(getModel()!!.final_price_with_tax, AppController.getInstance().currencyType)
                            .setQuantity(1.0)
                        buo.setContentMetadata(contentMetadata)
                        buo.setTitle(strProductName)
                        buo.setCanonicalIdentifier("item/" + getModel()!!.entity_id)
                        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(buo).logEvent(this@WishlistActivity)

                        continueShopping()
                    }
                    // Shown for both paths right after addToCart or the local insert returns, not
                    // after any later result.
                    Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG).setAction("Action", null).show()

                } else {
                    Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                }
            } else {
                Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.error_dialog), Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        }

        // Any dismissal, including touch outside or back, clears boolView.
        btmSheetConfig?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                boolView = false
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must close it.
     */
    private fun continueShopping() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        val mBuilder = AlertDialog.Builder(this@WishlistActivity).setView(dialogView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.setCancelable(false)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.setText(resources.getString(R.string.the_item_is_now_in_your_bag))
        // The ids and labels are crossed: btnViewCart reads "continue shopping" and only
        // dismisses, while btnContinue reads "view cart" and opens CartActivity.
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setText(resources.getString(R.string.continue_shopping))
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setText(resources.getString(R.string.view_cart))
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.setTypeface(AppController.getInstance().normalFont)
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
            val intent = Intent(this@WishlistActivity, CartActivity::class.java)
            startActivity(intent)
            mAlertDialog.dismiss()
        }
    }

    /**
     * Only the sheet and progress are closed; the list shown before stays as it was.
     */
    private fun handleWishlistError(throwable: Throwable) {
        if (btmSheetConfig != null)
            if (btmSheetConfig != null) btmSheetConfig!!.dismiss()

        dismissProgress()
    }

    private fun handleResponse(homeList: WIshListtemData?) {
        if (btmSheetConfig != null) if (btmSheetConfig != null) btmSheetConfig!!.dismiss()
        if (loadingView != null) loadingView!!.hide()

        if (homeList != null) {

            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE

            helper = Helper(this@WishlistActivity)
            // The local wishlist table is cleared on every non-null response and rebuilt from the
            // server list, so it mirrors the last reply.
            helper!!.deleteAll("wishlist")
            // A null or empty item list shows the empty state, with the local table already
            // cleared.
            if (homeList.items == null || homeList.items!!.size == 0) {
                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE
                val intMax = homeList.items!!.size
                if (intMax > 0) {
                    for (i in 0 until intMax) {
                        // Stores each item_id with its entity_id so wishlist entries can be
                        // matched to products locally.
                        helper!!.insertProductsToWishlist(homeList.items!![i]?.item_id, homeList.items!![i]?.entity_id)
                    }
                }
                adapter = WishListAdapter(this@WishlistActivity, homeList.items, this)
                // Two-column grid.
                val mLayoutManager = GridLayoutManager(this@WishlistActivity, 2)
                val largePadding = resources.getDimensionPixelSize(R.dimen.five_dp)
                // The decoration is replaced only on a full load; the old one is removed first so
                // spacing does not stack on each reload. A refresh keeps the existing decoration.
                if (!isFromRefresh!!) {
                    if (itemDecoration != null) {
                        findViewById<RecyclerView>(R.id.rcyWishList).removeItemDecoration(itemDecoration!!)
                    }
                    itemDecoration = ItemOffsetDecoration(this@WishlistActivity, largePadding)
                    findViewById<RecyclerView>(R.id.rcyWishList).addItemDecoration(itemDecoration!!)
                }
                findViewById<RecyclerView>(R.id.rcyWishList).setLayoutManager(mLayoutManager)
                adapter!!.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rcyWishList).setAdapter(adapter)
                if (isFromRefresh!!) {
                    // After a refresh the saved position moves back by one, never below 0.
                    if (listPosition != 0) {
                        listPosition = listPosition - 1
                    }
                }
            }
            dismissProgress()
        } else {
            dismissProgress()
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
        // Cleared on every response so the next load is treated as a full load unless a refresh
        // sets it again.
        isFromRefresh = false
    }

    fun handleError(error: Throwable) {
        if (loadingView != null) {
            loadingView!!.hide()
        }
        dismissProgress()

        // The snackbar is shown only for errors with a non-empty message; the empty state is shown
        // either way.
        if (error.localizedMessage != null && error.localizedMessage!!.length != 0) {
            Global.showErrorSnackbar(findViewById(R.id.relMain))
        }
        findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
    }
}
