package com.lorbelia.riva.HOME

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.login.LoginActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils

class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var relImage: RelativeLayout? = null
    private var bool_view: Boolean = false
    private var screenWidth: Int = 0
    private var length: Float = 0.toFloat()
    private var relMain: RelativeLayout? = null
    lateinit var listener: View.OnTouchListener

    private var txtRegularPrice: TextView? = null

    private var position = 0
    private var mActivity: Activity? = null
    private var helper: Helper? = null
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strProductName = ""
    private var strWishFinalPrice: String? = ""
    private var strParentId = ""

    companion object {
        /**
         * Bundle key "post" holds position and "frag_post" holds post, so readers must not swap
         * the two keys. The list goes in as Serializable, so it needs TimeLineModel to be
         * Serializable.
         */
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            val frag = StoryFragment()
            val b = Bundle()
            b.putInt("post", position)
            b.putSerializable("arrList", arrList)
            b.putSerializable("frag_post", post)
            b.putBoolean("first", first)
            b.putString("image", img)
            frag.arguments = b
            return frag
        }
    }

    inner class ImagePagerAdapter(private val images: ArrayList<String?>) : PagerAdapter() {
        private val inflater: LayoutInflater = layoutInflater
        /**
         * Sized from the fragment's screenWidth when the adapter is built, so later width changes
         * don't resize it. For example, screenWidth 1080 gives 670 x 938.
         */
        private var imgWidth: Int = screenWidth / 2 + 130
        private var imgHeight: Int = (imgWidth * 1.4).toInt()

        override fun getCount(): Int {
            return images.size
        }

        /**
         * The inflated layout itself is the page key returned by instantiateItem, so an identity
         * check is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun finishUpdate(container: View) {}

        /**
         * Removes the same layout that instantiateItem added to the pager.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun instantiateItem(container: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val spinImage = imageLayout.findViewById<CamomileSpinner>(R.id.spin)
            val imgIcon = imageLayout.findViewById<ImageView>(R.id.imgImage)
            val lp = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgIcon.layoutParams = lp

            spinImage.start()
            // A null or empty image URL falls back to Global.strNoImage.
            Global.loadImagesUsingCoilWithSize(
                mActivity!!,
                if (images[position] != null && images[position] != "")
                    images[position]!!
                else
                    Global.strNoImage,
                imgIcon, imgWidth, imgHeight
            )
            // strParentId and strProductName are read when the image is tapped, not when the page
            // is built.
            imgIcon.setOnClickListener {
                val intent = Intent(mActivity!!, ProductDetailActivity::class.java)
                intent.putExtra("id", strParentId)
                intent.putExtra("cat_id", "765")
                intent.putExtra("name", strProductName)
                intent.putExtra("size_guide", "")
                startActivity(intent)
            }

            (container as ViewPager).addView(imageLayout)
            return imageLayout
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        /**
         * No pager state is kept, so restoreState has nothing to read back.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun startUpdate(container: View) {}

    }

    inner class ProductAdapter(
        private val mContext: Context, var productArrList: ArrayList<TimeLineProduct>?,
        private val typeMedium: Typeface,
        private val typeSemibold: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val helper: Helper
        private val globalClass: Global
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val margin3: Int
        private val gridWidth: Int
        private val grideHeight: Int
        private var amazingPrice: Double = 0.toDouble()
        internal var appController: AppController
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private var strUserId: String = ""
        var VIEW_TYPE_ITEM: Int = 0

        /**
         * There is one view type, so every row takes the VIEW_TYPE_ITEM branch in
         * onBindViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        init {
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val metrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            this.screenWidth = metrics.widthPixels
            // This is half the screen minus ten_dp, in pixels.
            this.textWidth =
                (this.screenWidth / 2 -
                        mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            margin3 = mContext.resources.getDimension(R.dimen.corner_radius).toInt()

            // Cells are half the screen minus seven_dp wide, with a 1.4 height ratio. For example,
            // 1080 px with a 21 px margin gives 519 x 726.
            gridWidth = screenWidth / 2 - margin7
            grideHeight = (gridWidth * 1.4).toInt()
            // The threshold is read once, so rows use the value from when the adapter was built.
            amazingPrice = AppController.getInstance().getAmazingPrice()

            colorFinalPrice = mContext.resources.getColor(R.color.primary_text)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_timeline_product, parent, false)
            return ItemHolder(view)
        }

        @SuppressLint("NewApi")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                val holderItem = holder as ItemHolder
                val product = productArrList!![i]

                holderItem.spinProgress.start()
                // The spinner is rebuilt on each bind because recycled holders may have stopped
                // and hidden it.
                holderItem.spinProgress.recreateWithParams(
                    mContext,
                    DialogUtils.getColor(mContext, R.color.black),
                    120,
                    true
                )
                val imgLayoutParams = RelativeLayout.LayoutParams(gridWidth, grideHeight)
                val lp = RelativeLayout.LayoutParams(gridWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)

                lp.bottomMargin = margin5

                // In Arabic the gap goes on the left so the grid mirrors for right-to-left layout.
                if (appController.isLangArebic()) {
                    lp.leftMargin = margin10
                } else {
                    lp.rightMargin = margin10
                }
                holderItem.rltMain.layoutParams = lp

                holderItem.imgProduct.layoutParams = imgLayoutParams
                holderItem.relImage.layoutParams = imgLayoutParams

                holderItem.txtProductName.text = product.name

                // Price text is set only when final_price is non-empty.
                if (product.final_price != null && product.final_price!!.length != 0) {
                    holderItem.txtProductPrice.text = AppController.getInstance()
                        .getPriceFormatted(product.final_price)
                }

                if (product.regular_price != null && product.regular_price!!.length != 0) {
                    holderItem.txtRegularPrice.text =
                        AppController.getInstance().getPriceFormatted(product.regular_price)
                }

                holderItem.txtRegularPrice.visibility = View.VISIBLE
                holderItem.txtProductPrice.typeface = typeSemibold
                // A final price at or below amazingPrice gets the final_price color. A non-empty
                // final_price that isn't numeric makes parseDouble throw NumberFormatException.
                if (product.final_price != null && product.final_price!!.length != 0
                    && java.lang.Double.parseDouble(product.final_price) <= amazingPrice
                ) {
                    holderItem.txtProductPrice.setTextColor(colrAmazingPrice)
                } else {
                    holderItem.txtProductPrice.setTextColor(colorFinalPrice)
                }
                // Strike-through is added to the existing paint flags so the other flags are kept.
                holderItem.txtRegularPrice.setPaintFlags(holderItem.txtRegularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

                var imgUrl = Global.strNoImage
                if (product.image != null && product.image != "") {
                    // This expects image to be scheme-relative ("//host/path"), so prefixing
                    // "http:" makes a full URL.
                    imgUrl = "http:" + product.image
                }
                Glide.with(mContext)
                    .load(imgUrl)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide still place the drawable into the ImageView.
                        // The spinner is hidden on both success and failure.
                        override
                        fun onResourceReady(
                            resource: Drawable?, model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            holderItem.spinProgress.stop()
                            holderItem.spinProgress.visibility = View.GONE
                            return false
                        }

                        override
                        fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: Target<Drawable>?, isFirstResource: Boolean
                        ): Boolean {
                            holderItem.spinProgress.stop()
                            holderItem.spinProgress.visibility = View.GONE
                            return false
                        }
                    })
                    .into(holder.itemView.findViewById(R.id.imgProduct) as ImageView)

                holderItem.togWishList.isChecked = product.is_wishList
                holderItem.togWishList.setOnClickListener { view ->
                    strWishFinalPrice = product.final_price
                    strWishProductID = product.product_id.toString()
                    if (AppController.getInstance().isLoggedIn()) {
                        if (product.is_wishList) {
                            // Removal needs the wishlist item id, which is looked up before the
                            // delete request.
                            val itemId = helper.getItemIdFromWishList(product.product_id.toString())
                            strWishItemID = itemId
                            adddelWishlist("Delete", strWishProductID, product.name, product.final_price)
                            holderItem.togWishList.isChecked = false
                            product.is_wishList = false
                            // This rebinds every row so each toggle matches its product's
                            // is_wishList.
                            notifyDataSetChanged()
                        } else {
                            adddelWishlist("Add", strWishProductID, product.name, product.final_price)
                            holderItem.togWishList.isChecked = true
                            product.is_wishList = true
                            notifyDataSetChanged()
                        }
                    } else {
                        // Guests are sent to login instead of changing the wishlist
                        holderItem.togWishList.isChecked = false
                        val intent = Intent(mContext, LoginActivity::class.java)
                        mContext.startActivity(intent)
                    }
                }

                holderItem.itemView.setOnClickListener {
                    // bool_view is reset before showProduct opens the product.
                    bool_view = false
                    showProduct(product, true)
                }
            }
        }

        override fun getItemCount(): Int {
            return productArrList!!.size
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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

                imgProduct = itemView.findViewById(R.id.imgProduct)
                txtProductName = itemView.findViewById(R.id.txt_product_name)
                txtProductPrice = itemView.findViewById(R.id.txt_product_price)
                txtRegularPrice = itemView.findViewById(R.id.txt_regular_price)
                relMain = itemView.findViewById(R.id.linMainLayout)
                relImage = itemView.findViewById(R.id.rel_image)
                rltMain = itemView.findViewById(R.id.rltmain)
                relText = itemView.findViewById(R.id.rel_text)
                spinProgress = itemView.findViewById(R.id.spin)
                togWishList = itemView.findViewById(R.id.toggWishList)
            }
        }

    }

}
