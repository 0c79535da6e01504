package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.WheelView
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WishListFragment : Fragment(), OnWishlistClickListener {
    private var globalClass: Global? = null


    private lateinit var mActivity: Activity

    private var wishListItem: ArrayList<Item>? = null
    private var adapter: WishListAdapter? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    override fun OnQuantityClicked(item: Item, position: Int) {
        // The quantity picker opens only when is_saleable is the string "1" and qty_available is
        // non-null and non-zero. Otherwise a snackbar is shown instead.
        if (item.is_saleable == "1" && item.qty_available != null && item.qty_available != 0) {

            val mView = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
            val mBottomSheetDialog = BottomSheetDialog(mActivity)
            mBottomSheetDialog.setContentView(mView)
            // Touching outside or pressing back does not close the sheet, so it closes only
            // through Done or Cancel.
            mBottomSheetDialog.setCanceledOnTouchOutside(false)
            mBottomSheetDialog.setCancelable(false)

            val wheelView: WheelView = mView.findViewById(R.id.wheelView)
            val txtDone: TextView= mView.findViewById(R.id.txtDone)
            val txtCancel: TextView= mView.findViewById(R.id.txtCancel)
            txtCancel.typeface=AppController.getInstance().boldFont
            txtDone.typeface=AppController.getInstance().boldFont
            // The wheel lists "1" up to qty_available. For example, a qty_available of 3 gives
            // "1", "2", "3".
            val items = ArrayList<String>()
            // one entry per unit that can still be ordered
            for (j in 1 until (item.qty_available!!+1)) {
                items.add("" + j)
            }
            wheelView.setItems(items)
            // The wheel index is quantity minus one, so a quantity of 2 selects index 1. A
            // quantity of 0 selects the first entry, and a null quantity leaves the wheel's own
            // default.
            if (item.quantity != 0) {
                if (item.quantity != null)
                    wheelView.setSeletion(item.quantity!!.minus(1))
            } else
                wheelView.setSeletion(0)
            txtCancel.setOnClickListener { mBottomSheetDialog.dismiss() }
            txtDone.setOnClickListener {
                mBottomSheetDialog.dismiss()

                // This checks that the selected index is inside the list before reading from it.
                if (items.size != 0 && wheelView.getSeletedIndex() < items.size) {
                    val addedQty = items[wheelView.getSeletedIndex()]
                    // The updated item is removed and put back at the same position, so list order
                    // is kept. Only that one row is then redrawn.
                    val it = wishListItem?.get(position); it?.quantity = addedQty.toInt()
                    wishListItem?.removeAt(position)
                    if (it != null) {
                        wishListItem?.add(position, it)
                    }

                    adapter?.notifyItemChanged(position)
                }
            }
            mBottomSheetDialog.show()
        } else {
            val snackbar: Snackbar? =
                Snackbar.make(view?.findViewById(R.id.relMain), resources.getString(R.string.no_more_qnty), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
            snackbar?.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                ?.setAction("Action", null)?.show()

        }
    }



    private fun moveToCart(item: Item) {
        strParentId = item.entity_id.toString()
        showProduct(item,false);
    }
    private var txtDiscountPrice: TextView?=null
    private var txtRegularPrice: TextView?=null
    private var txtFinalPrice: TextView?=null
    private var strProductId:String? =""
    private var strParentId:String? =""
    private var boolSwiped=false
    private var txtSoldOut: TextView?=null
    private var boolView=false
    private var txtCart: TextView?=null
    internal var pager: AutoScrollViewPager? = null
    internal var viewPagerIndicator: InstaDotView? = null
    private var relLoading: RelativeLayout? = null
    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var pressTime= 0L
    private  fun showProduct(timeModel: Item, showBack: Boolean) {
        // The product sheet is built only while boolView is false, and this block sets it to true.
        // Repeated calls are ignored after that.
        if (!boolView) {
            var imgProductShow: ImageView

            boolSwiped=true
            boolView=true
          val  mView = layoutInflater.inflate(R.layout.dialog_product, null)
             btmSheetProduct = BottomSheetDialog(mActivity)
            btmSheetProduct?.setContentView(mView)
            btmSheetProduct?.setCanceledOnTouchOutside(true)
            btmSheetProduct?.setCancelable(true)

            (mView.parent as View).setBackgroundColor(Color.TRANSPARENT)
            val behavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(mView.parent as View)
            // Setting peekHeight to the screen height makes the sheet open at its full height
            // instead of half-collapsed.
            behavior.peekHeight = screenHeight
            pressTime = System.currentTimeMillis()
            val layout: RelativeLayout = mView.findViewById(R.id.relProduct)
            layout.visibility = View.VISIBLE



            imgProductShow = mView.findViewById(R.id.imgProduct)
            txtFinalPrice = mView.findViewById(R.id.txtFinalPrice)
            txtRegularPrice = mView.findViewById(R.id.txtRegularPrice)
            txtDiscountPrice = mView.findViewById(R.id.txtDiscountRate)
            val txtName: TextView = mView.findViewById(R.id.txtName)
            val imgBack: ImageView =mView.findViewById(R.id.imgBack)
            val imgClose: ImageView =mView.findViewById(R.id.imgClose)
            val txtDetails: TextView = mView.findViewById(R.id.txtDetails)
            // Image sizes scale with the screen width. A 1080 px width gives a width of 130 + 270
            // = 400 and a height of 560. The loading area is then 680 tall, and the pager is 1080
            // by 560.
            val productWidth=  130 + screenWidth / 4
            val finalHeight = (productWidth * 1.4).toInt()
            if (showBack) {
                imgBack.visibility = View.VISIBLE
            } else imgBack.visibility = View.INVISIBLE
            txtSoldOut =mView.findViewById(R.id.txtSoldOut)
            txtCart =mView.findViewById(R.id.txtCart)
            pager = mView.findViewById(R.id.pager)
            viewPagerIndicator =mView.findViewById(R.id.viewPagerIndicator)
            relLoading =mView.findViewById(R.id.relLoading)
            val layoutProduct: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(screenWidth, 120+finalHeight)
            relLoading!!.setLayoutParams(layoutProduct)
            val layoutProductPager: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(screenWidth, finalHeight)
            layoutProductPager.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.setLayoutParams(layoutProductPager)
            val layoutImg: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(productWidth, finalHeight)
            layoutImg.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgProductShow.setLayoutParams(layoutImg)
            strProductId = timeModel.entity_id.toString()
            strParentId = timeModel.entity_id.toString()
           loadProductDetail(timeModel.entity_id.toString())
          showConfig(timeModel)
            txtName.text = timeModel.name
            txtName.isAllCaps = true
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtName.typeface = AppController.getInstance().semiBold
            txtRegularPrice!!.typeface = AppController.getInstance().semiBold
            txtDiscountPrice!!.typeface = AppController.getInstance().semiBold
            txtFinalPrice!!.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont
            txtDetails.typeface = AppController.getInstance().buttonFont
            txtSoldOut!!.typeface = AppController.getInstance().buttonFont
            Glide.with(mActivity)
              .load(if (timeModel.image_url!=null && timeModel.image_url != "") "http:" + timeModel.image_url else Global.strNoImage)

                    .override(productWidth, finalHeight)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide handle the failure itself.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide set the loaded image on the view itself.
                            return false
                        }
                    })
                    .into(imgProductShow)
            // This relies on btmSheetConfig having been assigned beforehand. If it is still null,
            // the !! throws when the button is tapped.
            txtCart!!.setOnClickListener { view: View? ->
               btmSheetConfig!!.show()
            }
            imgProductShow.setOnClickListener { view: View? ->
                     }
            imgBack.setOnClickListener { view: View? ->
                btmSheetProduct!!.dismiss()
            }
        }
    }
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private fun loadProductDetail(strProductId: String) {
        val ri =
                RequestInterface.create()

        // The token is appended directly after the store code, with no separator added.
        val str_URL = globalClass!!.DOMAIN + "productdetails/" + strProductId + "/store/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN

        // Clearing disposes any earlier detail request, so an older response cannot overwrite the
        // newer product. If mCompositeDisposable is null, no request is made.
        mCompositeDisposable?.clear()
        mCompositeDisposable?.add(
            ri.getProductDetail(str_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { products ->
                        hideProgress()
                        handleFetchDetailResponse(products)
                    },
                    { throwable ->
                        AppController.getInstance().showToast("Error ${throwable.localizedMessage}")
                    }
                )

        )

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WishListFragment().apply {
                    // The arguments are stored under the keys "param1" and "param2".
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }


}
