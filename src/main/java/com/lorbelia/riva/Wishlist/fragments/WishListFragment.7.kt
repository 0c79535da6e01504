/*
 * Shows the user's wishlist and reacts to taps on its rows: continuing to shop, moving an item to
 * the cart, or removing it. A tap routes through onClick, which reads the row position from the
 * view's tag and picks one of three paths. A logged-in user sends a server request, a guest writes
 * to the local cart, and a product that is not simple opens its product detail. showConfig keeps a
 * local database in step with the wishlist list and builds a bottom sheet for picking attributes,
 * whose size and color cells are styled by the three state helpers.
 */
package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.MoveToCartRequest
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Receives row clicks from the wishlist adapter through OnWishlistClickListener; the list, user id
 * and helper objects must be set before any click arrives, because onClick dereferences them with
 * !!.
 */
class WishListFragment : Fragment(), OnWishlistClickListener {

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mActivity: Activity
    private var globalClass: Global? = null
    private var cd: ConnectionDetector? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var helper: Helper? = null
    private var wishListAdaper: WishListAdaper? = null
    /**
     * Wishlist rows indexed by adapter position; each button's tag holds an index into this list,
     * so the list must match what the adapter shows.
     */
    private var arrListWishListItems: ArrayList<Item>? = null
    private var progressDialog: Dialog? = null
    /**
     * An empty value marks a guest; onClick then writes to the local cart instead of calling the
     * server.
     */
    private var strUserId: String = ""

    var model: ProductDetailData? = null
    private var arrListAttributes: ArrayList<Attributes>? = null
    private var arrListValues: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var boolView: Boolean = false
    private var strConfigProdId: String = ""
    private var strConfigImage: String = ""
    private var strProductName: String = ""
    private var strProductId: String = ""
    /**
     * Starts at 1 and is not changed anywhere in the code shown.
     */
    private var intRmngQty: Int = 1
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    private var strParentId: String = ""
    /**
     * Set to true by addToCart before the request goes out.
     */
    private var isAddToCart: Boolean = false
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btnShopping -> {
                continueShopping()
            }
            R.id.btnAddToCart -> {
                // The adapter stores the row position as an Int tag, so any other tag type throws
                // a ClassCastException here.
                val pos = view.tag as Int
                val item = arrListWishListItems?.get(pos)!!
                // Out-of-stock items stop here with a snackbar, and nothing is written to the cart
                // or sent to the server.
                if (!item.isIs_in_stock())
                {
                    val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG)
                    snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                    snackBar.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                    snackBar.setAction("Action", null).show()
                }
                else {
                    if (TextUtils.isEmpty(item.getEntity_id())) {
                        strParentId = item.getEntity_id()!!
                    } else strParentId = item.getEntity_id()!!
                    // Product type is compared ignoring case, so "Simple" and "simple" both take
                    // the direct add-to-cart path; other types go to the product detail branch
                    // below.
                    if (item.getProduct_type().equals("simple", ignoreCase = true)) {
                        // A non-empty user id means a server call, which also needs a network
                        // connection; otherwise the item is added to the local cart.
                        if (!strUserId.equals("")) {
                            if (cd!!.isConnectingToInternet()) {
                                strProductId = item.getEntity_id()!!
                                addToCart(item)
                            } else {
                                val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG)
                                snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                                snackBar.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                                snackBar.setAction("Action", null).show()
                            }
                        } else {
                            var intQty: Int? = 0
                            // Here the field product type must equal "simple" exactly, case
                            // included. Example: a "simple" field type gives a quantity of 1,
                            // while any other type uses the item's stored quantity, say 3.
                            if (item.getField_product_type().equals("simple"))
                                intQty = 1
                            else
                                intQty = item.getField_product_quantity()
                            // The item id is passed twice, as the first and last arguments; the
                            // price is turned into a string before it is stored.
                            globalClass!!.insertUpdateCart(
                                    helper!!, item.getItem_id().toString(),
                                    item.getSku(), item.getName(), item.getImage(),
                                    item.getSpecial_price().toString() + "", intQty!!,
                                    item.getItem_id().toString()
                            )
                            val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG)
                            snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.brown_button_color))
                            snackBar.setAction("Action", null).show()
                        }
                    } else {
                        // Progress is shown before the detail load starts; the url path is passed
                        // without its last character.
                        showProgress()
                        showProductDetail(
                                globalClass!!.removeLastCharacter(item.getUrl_path()!!)!!, view
                        )
                    }
                }
            }
            R.id.btnRemoveFromCart -> {
                val pos = view.tag as Int
                // A missing quantity counts as 1 and a missing type as an empty string, so the
                // database insert always gets non-null values for both.
                var intQuantity = 1
                if (arrListWishListItems!!.get(pos).getQty() != null)
                    intQuantity = arrListWishListItems!!.get(pos).getQty()!!
                var itemType = ""
                if (arrListWishListItems!!.get(pos).getField_product_type() != null)
                    itemType = arrListWishListItems!!.get(pos).getField_product_type()!!
                // The row is copied into the app database before deleteCartItem removes it at the
                // same position, so the copy still reads the row's current data.
                globalClass!!.insertIntoAppDb(
                        helper.toString(),
                        arrListWishListItems!!.get(pos).getUrl_path(),
                        arrListWishListItems!!.get(pos).getImage(),
                        arrListWishListItems!!.get(pos).getName(),
                        arrListWishListItems!!.get(pos).getSpecial_price().toString(),
                        intQuantity, arrListWishListItems!!.get(pos).getProduct_id().toString(), itemType
                )
                deleteCartItem(pos, view)
            }
        }
    }
    /**
     * Syncs the local database with the wishlist, then builds the attribute-picker sheet. Example:
     * the database holds A, B, C and the wishlist holds B, D. D is inserted; the snapshot [A, B,
     * C] loses B, leaving [A, C], and only A is deleted from the database.
     */
    private fun showConfig(item: Item) {
        boolView = true
        val dbHandler = DataBaseHelper(mActivity)
        var isInWishList: Boolean? = null
        var dbCount = 0
        // The snapshot is read once, before any insert, so rows inserted by the loop below are not
        // in it.
        val arrListData = dbHandler.getAllComments(mActivity)
        if (arrListData.size != null)
            dbCount = arrListData.size
        var i = 0
        // A manual index loop lets rows already in the snapshot be skipped by matching product_id
        // as a string.
        while (i < (arrListWishListItems?.size ?: 0)) {
            if (arrListData.any { it.product_id.toString().equals(arrListWishListItems?.get(i)!!.getProduct_id().toString()) }) {
                i++
                continue
            }
            var itemType = ""
            if (arrListWishListItems?.get(i)!!.getField_product_type() != null){
                itemType = arrListWishListItems?.get(i)!!.getField_product_type()!!
            }
                    dbHandler.insertIntoDb(
                            arrListWishListItems?.get(i)!!.getUrl_path(),
                            arrListWishListItems?.get(i)!!.getImage(),
                            arrListWishListItems?.get(i)!!.getName(),
                            arrListWishListItems?.get(i)!!.getSpecial_price().toString(),
                            arrListWishListItems?.get(i)!!.getQty() ?: 1,
                            arrListWishListItems?.get(i)!!.getProduct_id().toString(), itemType
                    )
            i++
        }
        try {
            dbCount = arrListWishListItems!!.size
            if (arrListData != null)
                // Walks the snapshot backwards, so removeAt(i) shifts only entries already
                // visited. After this loop, the snapshot holds only database rows whose product is
                // not in the wishlist.
                for (i in arrListData.size - 1 downTo 0) {
                    for (j in 0 until arrListWishListItems!!.size) {
                        if (arrListData.get(i).product_id.toString().equals(arrListWishListItems!!.get(j).getProduct_id().toString())) {
                            arrListData.removeAt(i)
                            break
                        } else {
                            isInWishList = false
                        }
                    }
                }
            // Only the first leftover row is deleted from the database on each call; any others
            // stay until later calls.
            if (arrListData.isNotEmpty()) {
                dbHandler.deleteFromDb(arrListData.get(0).product_id!!)
                arrListData.removeAt(0)
            }
        } catch (ex: java.lang.Exception) {
            // Any failure in the sync is shown as a snackbar, and the sheet is still built below.
            Snackbar.make(this.view!!, ex.message ?: ex.toString(), Snackbar.LENGTH_LONG).show()
        }
        // The sheet is a new dialog on each call and replaces any earlier reference held in
        // btmSheetConfig.
        btmSheetConfig = BottomSheetDialog(mActivity)
        val createView = LayoutInflater.from(mActivity).inflate(R.layout.layout_product_config, null)
        btmSheetConfig!!.setContentView(createView)
        val toolBar = createView.findViewById<Toolbar>(R.id.toolBar)
        val btnAddToCart = createView.findViewById<Button>(R.id.btnAddToCart)
        val ivProductImage = createView.findViewById<ImageView>(R.id.ivProductImage)
        val tvColor = createView.findViewById<TextView>(R.id.tvColor)
        val tvSize = createView.findViewById<TextView>(R.id.tvSize)
        val linColorGrid = createView.findViewById<LinearLayout>(R.id.linColorGrid)
        val linSizeGrid = createView.findViewById<LinearLayout>(R.id.linSizeGrid)
        val progressBar = createView.findViewById<ProgressBar>(R.id.progressBar)
        val linSupport = createView.findViewById<LinearLayout>(R.id.linSupport)
        linSupport.setBackgroundColor(resources.getColor(R.color.white))
        tvColor.text = resources.getString(R.string.color) + ":"
        tvSize.text = resources.getString(R.string.size) + ":"
        toolBar.setBackgroundColor(Color.parseColor("#f7f9fa"))

        // Adds a bottom margin below the size grid from the forty_dp dimension, in pixels, keeping
        // the other margins at zero.
        var param = linSizeGrid.layoutParams as LinearLayout.LayoutParams
        param.setMargins(0, 0, 0, resources.getDimension(R.dimen.forty_dp).toInt())
        linSizeGrid.layoutParams = param

        btnAddToCart.text = resources.getString(R.string.add_to_cart)
        btnAddToCart.setBackgroundColor(resources.getColor(R.color.brown_button_color))
        btnAddToCart.setTextColor(resources.getColor(R.color.white))

        toolBar.title = resources.getString(R.string.edit)
        toolBar.setTitleTextColor(resources.getColor(R.color.primary_text))
        AppController.getInstance().trackScreenView("Edit Product Screen")

        toolBar.findViewById<ImageView>(R.id.ivCart).imageTintList = ColorStateList.valueOf(resources.getColor(R.color.dark_gray))
        toolBar.findViewById<ImageView>(R.id.ivSettings).visibility = View.VISIBLE
        toolBar.findViewById<ImageView>(R.id.ivUser).visibility = View.GONE
        toolBar.findViewById<EditText>(R.id.etSearch).visibility = View.GONE
        toolBar.findViewById<ImageView>(R.id.ivBack).imageTintList = ColorStateList.valueOf(resources.getColor(R.color.dark_gray))

        // The add-to-cart button starts disabled; nothing in this method enables it again.
        btnAddToCart.isEnabled = false
    }
    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with its corners rounded by the
     * pixels radius.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(
                bitmap.width, bitmap
                .height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // Clears the canvas to fully transparent, so the corners outside the rounded rectangle
        // stay empty.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which crops
        // the bitmap to that shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * Only the exact string "Size" styles the text cell and disables it; any other type, such as a
     * color, changes only the background of its layout.
     */
    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.stroke_color))
            textView.setBackgroundResource(R.drawable.attributes_disable_border)
            textView.isEnabled = false
        } else
            layout.setBackgroundResource(R.drawable.attributes_disable_color_border)
    }

    /**
     * Same split as setDisableState, but it uses the unselected drawables and turns size cells
     * back on.
     */
    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.secondary_color))
            textView.setBackgroundResource(R.drawable.attributes_unsel_border)
            textView.isEnabled = true
        } else
            layout.setBackgroundResource(R.drawable.attributes_unsel_color_border)
    }

    /**
     * Same split again with the selected drawables; size text turns white to stand out on the
     * selected border.
     */
    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.white))
            textView.setBackgroundResource(R.drawable.attributes_sel_border)
            textView.isEnabled = true
        } else
            layout.setBackgroundResource(R.drawable.attribute_sel_color_border)
    }

    /**
     * Moves one wishlist item to the server cart. strProductId and strParentId must already be set
     * by onClick, because this method reads them and not the item.
     */
    private fun addToCart(item: Item) {
        isAddToCart = true
        showProgress()
        val request = RequestInterface.create()
        // Quantity is always sent as "1"; the store code comes from the app-wide controller.
        val addToCartRequest = MoveToCartRequest(strUserId, strProductId, item.getItem_id().toString(), strParentId, "1", AppController.getInstance().getStoreCode().toString())
        // No request is made when the composite disposable is null. The network call runs on the
        // io scheduler, and the response and error handlers run on the main thread.
        if (mCompositeDisposable != null) mCompositeDisposable!!.add(
                request.moveWishlistToCart(globalClass!!.DOMAIN +"customer/wishtocart", addToCartRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { homeList -> handleResponse(homeList) },
                                { error -> handleWishlistError(error) }
                        )
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): WishListFragment {
            val fragment = WishListFragment()
            val bundle = Bundle()
            bundle.putString("param1", param1)
            bundle.putString("param2", param2)
            fragment.arguments = bundle
            return fragment
        }
    }
}
