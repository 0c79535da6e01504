package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Story page that can add the shown product to the cart, either through addToCart() or into the
 * local cart via Global.
 */
class StoryFragment : Fragment(), StoriesProgressView.StoriesListener  {

    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            val fragment = StoryFragment()
            val bundle = Bundle()
            // The key "post" carries the position argument, while the post argument goes under
            // "frag_post"; readers must use these keys as written.
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", first)
            bundle.putString("image", img)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mActivity: Activity? = null
    private var relMain: RelativeLayout? = null
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var helper: Helper? = null
    var model: ProductDetailData? = null

    private var strProductName = "";
    private var strProductId = "";
    private var strAttributeId = "";
    private var strOptionId = "";
    private var strConfigProdId = "";
    private var intRmngQty = 1
    private var btmSheetConfig: BottomSheetDialog? = null

    internal var strConfigImage = ""
    internal var arrListValues: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    private var strParentId = ""

    /**
     * Shows one snackbar for each outcome: no product data, not saleable, or added.
     */
    private fun showConfig(view: View) {
        if (model != null) {
            if (model!!.is_saleable() == 1) {
                if (model!!.getProduct_type().equals("configurable", true))
                    model!!.setEntity_id(strConfigProdId)
                var strComb = ""
                // arrListType must be at least as long as arrListValues. Example: types [Color,
                // Size] and values [Red, M] give "Color : Red,Size : M," with a trailing comma.
                if (arrListValues!!.size > 0) for (i in arrListValues!!.indices) {
                    strComb += arrListType!![i] + " : " + arrListValues!![i] + ","
                }
                model!!.setDbOptions(strComb)
                if (strUserId != "") {
                    if (cd!!.isConnectingToInternet) {
                        strProductId =
                            if (model?.getProduct_type()
                                    .equals("configurable", true)
                            ) strConfigProdId else (model?.getEntity_id()
                                ?: "")
                        addToCart()
                    } else {
                        Snackbar.make(
                            relMain!!, resources.getString(R.string.plz_chk_internet),
                            Snackbar.LENGTH_LONG
                        ).setAction("Action", null)
                            .show()
                    }
                } else {
                    // No user id: the item goes into the local cart
                    val strConfigOptionId =
                        globalClass!!.removeLastCharacter(strOptionId).split(",")
                    val strOptionId1 = strConfigOptionId[0].trim()

                    val strConfigAttrId =
                        globalClass!!.removeLastCharacter(strAttributeId).split(",")

                    val strAttrId = strConfigAttrId[0].trim()
                    if (model!!.getProduct_type().equals("configurable", true))
                        model!!.setEntity_id(strConfigProdId)
                    model!!.setRemaining_quantity(intRmngQty)
                    model!!.setImage_url(strConfigImage)
                    globalClass!!.insertUpdateCart(helper!!, model!!, strParentId, "$strOptionId1,$strAttrId")
                    // Throws if the bottom sheet was never created.
                    btmSheetConfig!!.dismiss()
                    // A missing price is sent as 0.0 here. In the next call, String.valueOf on a
                    // null Double sends the text "null".
                    Global.itemAddedToCartInsider(
                        model?.getEntity_id()?:"", strProductName, model?.getFinal_price_with_tax()?:0.0, AppController.getInstance().getCurrencyCode(), java.lang.String.valueOf(model?.getImage_url())
                    )
                    Global.productAddedInsider(
                        model?.getEntity_id()?:"", strProductName,  java.lang.String.valueOf(model?.getFinal_price_with_tax()), "", "", 1
                    )
                    // Backticks are needed because object is a Kotlin keyword.
                    val `object` = BranchUniversalObject()
                        .setContentMetadata(
                            ContentMetadata()
                                .setProductName(strProductName)
                                .setSku(model!!.getSku())
                                .setPrice(
                                    model!!.getFinal_price_with_tax(),
                                    AppController.getInstance().getCurrencyType()
                                )
                                .setQuantity(1.0)
                        )
                        .setTitle(strProductName)
                        .setCanonicalIdentifier("item/" + model!!.getEntity_id())
                    BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .addContentItems(`object`)
                        .logEvent(mActivity)


                    continueShopping()

                }
                // Runs after both the signed-in and the local branch.
                Snackbar.make(
                    relMain!!, resources.getString(R.string.product_added_cart),
                    Snackbar.LENGTH_LONG
                ).setAction("Action", null)
                    .show()

            } else {
                Snackbar.make(
                    relMain!!, resources.getString(R.string.out_stock),
                    Snackbar.LENGTH_LONG
                ).setAction("Action", null)
                    .show()

            }
        } else {
            Snackbar.make(
                relMain!!, resources.getString(R.string.error_dialog),
                Snackbar.LENGTH_LONG
            ).setAction("Action", null)
                .show()
        }

    }

    private fun loadProductDetail(strProductId: String) {
        val requestInterface = RequestInterface.create()
        // Builds <domain>productdetails/<id>/store/<store code> followed by Global.MAGENTO_TOKEN.
        val strUrl = globalClass!!.getDOMAIN() + "productdetails/" + strProductId +
                "/store/" + AppController.getInstance().getStoreCode() +
                Global.MAGENTO_TOKEN
        // clear() disposes any earlier detail request, so its response can't arrive after this
        // one, and the container stays usable.
        mCompositeDisposable?.clear()
        // If the container is null, the safe call skips this argument, so the request is never
        // subscribed.
        mCompositeDisposable?.add(
            requestInterface.getProductDetail(strUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { list -> onProductDetailLoaded(list) },
                    { e -> onProductDetailError(e) }
                ))
    }
}
