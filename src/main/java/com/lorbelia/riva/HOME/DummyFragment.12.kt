package com.lorbelia.riva.HOME

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.login.LoginActivity
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    private var bool_view = false
    private lateinit var helper: Helper
    private var length = 0f
    @JvmField
    var listener: View.OnTouchListener? = null
    private lateinit var relImage: RelativeLayout
    private lateinit var relMain: RelativeLayout
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice: String? = ""

    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): DummyFragment {
            val bundle = Bundle()
            // The "post" key receives the position argument, while the post argument goes under
            // "frag_post".
            bundle.putInt("post", position)
            // The list is stored with putSerializable, so every TimeLineModel in it must be
            // Serializable when the fragment state is written out.
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", first)
            bundle.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /** Adapter that bridges a collection of items with views  */
    inner class ProductAdapter(
        private val mContext: Context,
        var productArrList: ArrayList<TimeLineProduct>?,
        private val typeMedium: Typeface,
        private val typeSemibold: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var VIEW_TYPE_ITEM = 0
        private var strUserId: String
        private val helper: Helper
        private val globalClass: Global
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val margin3: Int
        private val gridWidth: Int
        private val grideHeight: Int
        private var amazingPrice: Double
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0

        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtRegularPrice: TextView
            val relMain: RelativeLayout
            val relImage: RelativeLayout
            val rltMain: RelativeLayout
            val relText: RelativeLayout
            val spinProgress: CamomileSpinner
            internal val togWishList: ToggleButton

            init {
                imgProduct = itemView.findViewById<View>(R.id.imgProduct) as ImageView
                txtProductName = itemView.findViewById<View>(R.id.txtProductName) as TextView
                txtProductPrice = itemView.findViewById<View>(R.id.txtProductPrice) as TextView
                txtRegularPrice = itemView.findViewById<View>(R.id.txtRegularPrice) as TextView
                relMain = itemView.findViewById<View>(R.id.linMainLayout) as RelativeLayout
                relImage = itemView.findViewById<View>(R.id.relImage) as RelativeLayout
                rltMain = itemView.findViewById<View>(R.id.rltmain) as RelativeLayout
                relText = itemView.findViewById<View>(R.id.relText) as RelativeLayout
                spinProgress = itemView.findViewById<View>(R.id.spin) as CamomileSpinner
                togWishList = itemView.findViewById<View>(R.id.togWishList) as ToggleButton
            }
        }

        init {
            strUserId = ""
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val displayMetrics = mContext.getResources().getDisplayMetrics()
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            // Half the screen minus ten_dp, e.g. 1080 px wide at 3x density gives 540 - 30 = 510.
            textWidth = (screenWidth / 2 - mContext.getResources()
                .getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.getResources()
                .getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.getResources()
                .getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.getResources()
                .getDimension(R.dimen.ten_dp).toInt()
            // margin3 takes its value from the corner_radius dimension.
            margin3 = mContext.getResources()
                .getDimension(R.dimen.corner_radius).toInt()
            // Two columns: e.g. 1080 px wide with seven_dp = 21 px gives 519 px wide and (519 *
            // 1.4).toInt() = 726 px tall.
            gridWidth = screenWidth / 2 - margin7
            grideHeight = (gridWidth * 1.4).toInt()
            // Read once when the adapter is built, so a later change is not picked up by existing
            // rows.
            amazingPrice = AppController.getInstance().getAmazingPrice()
            colorFinalPrice = mContext.getResources().getColor(R.color.primary_text)
            colorRegularPrice =
                mContext.getResources().getColor(R.color.regular_price)
            colrAmazingPrice = mContext.getResources().getColor(R.color.final_price)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(
                R.layout.item_timeline_product, parent,
                false
            )
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // getItemViewType always returns VIEW_TYPE_ITEM itself, so this branch is always
            // taken, even if VIEW_TYPE_ITEM is reassigned.
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                val holderItem = holder as ItemHolder
                // productArrList must be non-null here and in getItemCount, or the !! throws.
                val product = productArrList!![position]

                //Image settings and loading
                holderItem.spinProgress.start()
                holderItem.spinProgress.recreateWithParams(
                    mContext, DialogUtils.getColor(
                        mContext,
                        R.color.black
                    ), 120, true
                )
                // One LayoutParams instance is shared by the image and its container, so both get
                // the same grid size.
                val mLayoutParams = RelativeLayout.LayoutParams(gridWidth, grideHeight)

                //RelativeLayout for Image and name
                val mrelParams = RelativeLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                mrelParams.bottomMargin = margin5

                // In Arabic the outer margin goes on the left, otherwise on the right.
                if (appController.isLangArebic()) {
                    mrelParams.leftMargin = margin10
                } else {
                    mrelParams.rightMargin = margin10
                }

                holderItem.rltMain.layoutParams = mrelParams
                holderItem.imgProduct.layoutParams = mLayoutParams
                holderItem.relImage.layoutParams = mLayoutParams

                holderItem.txtProductName.setText(product.name)

                // When final_price is null or empty the text is left as is, so a recycled row
                // keeps its previous value.
                if (product.final_price != null && product.final_price.isNotEmpty()) {
                    holderItem.txtProductPrice.setText(
                        AppController.getInstance()
                            .getPriceFormatted(product.final_price)
                    )
                }

                if (product.regular_price != null && product.regular_price.isNotEmpty()) {
                    holderItem.txtRegularPrice.setText(product.regular_price)
                }

                holderItem.txtRegularPrice.visibility = View.VISIBLE
                holderItem.txtProductPrice.typeface = typeSemibold
                if (product.final_price != null && product.final_price.isNotEmpty() && product.final_price.toDouble() <= amazingPrice) {
                    holderItem.txtProductPrice.setTextColor(colrAmazingPrice)
                } else {
                    holderItem.txtProductPrice.setTextColor(colorFinalPrice)
                }
                // OR-ing the flag keeps the other paint flags, and repeating it on rebind has no
                // extra effect.
                holderItem.txtRegularPrice.setPaintFlags(holderItem.txtRegularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

                val imgProduct = holder.itemView.findViewById<ImageView>(R.id.imgProduct)
                if (imgProduct != null) {

                    // The stored image value is prefixed with "http:", so it must begin with "//"
                    // to form a valid URL.
                    val imgURL = if (product.image != null && product.image != "") {
                        "http:" + product.image
                    } else Global.strNoImage

                    imgProduct.load(imgURL) {
                        crossfade(true)
                        // The image is requested at twenty_five_dp pixels in both dimensions.
                        size(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        // Stop the loading spinner once the image request finishes
                        listener(object : ImageRequest.Listener {
                            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                holderItem.spinProgress.stop()
                            }

                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                holderItem.spinProgress.stop()
                            }
                        })
                    }

                }

                holderItem.togWishList.setChecked(product.is_wishList)
                holderItem.togWishList.setOnClickListener {
                    // The tapped product's price and id go into fragment fields before
                    // adddelWishlist is called, and each tap overwrites the previous values.
                    strWishFinalPrice = product.final_price
                    strWishProductID = product.product_id.toString()
                    if (AppController.getInstance().isLoggedIn) {
                        if (product.is_wishList) {
                            // Deleting needs the wish list item id, which is looked up locally
                            // from the product id.
                            val temp = helper.getItemIdFromWishList(
                                product.product_id.toString()
                            )
                            strWishItemID = temp
                            adddelWishlist("Delete")
                            // The local flag and toggle change right away, whatever the add/delete
                            // call returns; notifyDataSetChanged then rebinds every row from
                            // is_wishList.
                            holderItem.togWishList.setChecked(false)
                            product.is_wishList = false
                            notifyDataSetChanged()
                        } else {
                            adddelWishlist("Add")
                            holderItem.togWishList.setChecked(true)
                            product.is_wishList = true
                            notifyDataSetChanged()
                        }
                    } else {
                        // ToggleButton has already flipped its checked state before this listener
                        // runs, so a signed-out tap is reverted here before opening login.
                        holderItem.togWishList.setChecked(false)
                        val intent = Intent(mContext, LoginActivity::class.java)
                        mContext.startActivity(intent)
                    }
                }

                holderItem.itemView.setOnClickListener {
                    // bool_view is reset before showProduct is called.
                    bool_view = false
                    showProduct(product, true)
                }

            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            return productArrList!!.size
        }
    }

}
