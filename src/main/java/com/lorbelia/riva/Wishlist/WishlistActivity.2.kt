package com.lorbelia.riva.Wishlist

import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Wishlist.Model.MoveToCartRequest
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var strUserId = ""
    private var strProductId = ""
    private var strParentId = ""
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null


    private fun moveToCart(timeModel: Item) {
        strParentId = timeModel.entity_id.toString()
        showProduct(timeModel, false)
    }

    private fun addToCart(timeModel: Item) {
        showProgress()

        val requestInterface = RequestInterface.create()
        // strProductId and strParentId hold whatever earlier calls last stored; moveToCart sets
        // the parent id before showing the product.
        val addToCartRequest = MoveToCartRequest(strUserId,strProductId,timeModel.item_id.toString(),strParentId,timeModel.quantity.toString(),AppController.instance.storeCode.toString())
        // When mCompositeDisposable is null, nothing subscribes and no request is sent.
        mCompositeDisposable?.add(requestInterface.moveWishlistToCart(globalClass!!.DOMAIN+"customer/wishtocart", addToCartRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleResponse(it) }
                ) { this.handleWishlistError(it) })
    }

    private fun loadProductDetail(strProductId: String) {
        val mRequestInterface = RequestInterface.create()
        val strUrl = globalClass!!.DOMAIN + "productdetails/" + strProductId + "/store/" + AppController.instance.storeCode + Global.MAGENTO_TOKEN
        // clear() disposes every pending request in the composite, including an in-flight
        // wishlist-to-cart call, so its callbacks never run; unlike dispose(), the composite stays
        // usable for the add below.
        mCompositeDisposable?.clear()
        mCompositeDisposable?.add(mRequestInterface.getProductDetail(strUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.onProductDetailLoaded(it) }) { onProductDetailError(it) })
    }

}
