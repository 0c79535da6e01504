package com.lorbelia.riva.Wishlist

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.ProportionalImageView
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.util.ArrayList

/**
 * This activity receives move-to-bag clicks from the wishlist rows through
 * OnWishlistClickListener.
 */
class WishlistActivity : BaseActivity(), OnWishlistClickListener {


    private var adapter: WishListAdapter? = null
    private var listPosition: Int = 0

    private var globalClass: Global? = null
    private var isFromRefresh: Boolean? = false
    private var txtRegularPrice: TextView? = null
    private var txtFinalPrice: TextView? = null

    private var screenWidth: Int = 0

    private var strUserId: String = ""
    private var strProductName: String = ""
    private var strParentId: String = ""

    /**
     * Each page shows one image from the list, and tapping it opens the product detail for
     * strParentId.
     */
    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        private val inflater: LayoutInflater
        var imgWidth = 0
        var imgHeight = 0

        init {
            this.inflater = layoutInflater
            // Page size scales with the screen width, and the height is always 1.4 times the
            // width. For example, a 1080 px width gives 540 + 130 = 670 px wide and 938 px high.
            imgWidth = screenWidth / 2 + 130
            imgHeight = (imgWidth * 1.4).toInt()
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * This removes the page view that instantiateItem returned as its key.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun instantiateItem(view: View, position: Int): Any {
            // The page is inflated without a parent and then added to the pager below.
            val itemView = inflater.inflate(R.layout.view_detail_image, null)

            val spin = itemView.findViewById<View>(R.id.spin) as CamomileSpinner
            val imgImage = itemView.findViewById<View>(R.id.imgImage) as ImageView

            val frameParam = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            frameParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
            frameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgImage.layoutParams = frameParam
            var strMainImage: String? = Global.strNoImage
            // A null or empty URL falls back to the no-image placeholder.
            if (images[position] != null && images[position] != "") {
                strMainImage = images[position]
            }
            spin.start()
            Glide.with(this@WishlistActivity).load(strMainImage).override(imgWidth, imgHeight).into(imgImage)

            val activity = this@WishlistActivity

            imgImage.setOnClickListener {

                val myIntent = Intent(activity, ProductDetailActivity::class.java)
                myIntent.putExtra("id", strParentId)
                myIntent.putExtra("cat_id", "765")
                myIntent.putExtra("name", strProductName)
                myIntent.putExtra("size_guide", "")
                startActivity(myIntent)

            }

            (view as ViewPager).addView(itemView)
            return itemView
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // A page's key is its own view, so this is a plain identity check.
            return view == `object`
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * No pager state is saved, so pages are rebuilt from the image list.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun startUpdate(container: View) {

        }

        override fun finishUpdate(container: View) {

        }
    }

    // <editor-fold desc="Wishlist Adapter" defaultstate="collapsed">
    inner class WishListAdapter(private val mContext: Context, private var wishListItem: ArrayList<Item>, private var inWishListClicked: OnWishlistClickListener) : RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {
        private var productWidth = 0
        private var productheight = 0
        private var screenHeight = 0
        private var screenWidth = 0


        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
         * an item.

         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.

         * The new ViewHolder will be used to display items of the adapter using
         * [.onBindViewHolder]. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary [findViewById] calls.

         * @param parent The ViewGroup into which the new View will be added after it is bound to
         * *               an adapter position.
         * *
         * @param viewType The view type of the new View.

         * @return A new ViewHolder that holds a View of the given view type.
         * *
         * @see .getItemViewType
         * @see .onBindViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            /**
             * attachToRoot is false because RecyclerView adds the row to the parent itself.
             */
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.wishlist_items, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * @param holder   The {@link MyViewHolder} to bind
         * @param position The {@link MyViewHolder} position
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val mContext = mContext

            val dm = mContext!!.resources.displayMetrics

            holder.itemView.setOnClickListener(View.OnClickListener {
                // The listener keeps the position from bind time. The size check stops a stale
                // click from indexing past the end after the list has shrunk.
                if (wishListItem.size > position) {
                    val myIntent = Intent(mContext, ProductDetailActivity::class.java)
                    myIntent.putExtra("id", wishListItem[position]?.entity_id)
                    myIntent.putExtra("cat_id", "-1")
                    myIntent.putExtra("name", wishListItem[position]?.name)
                    mContext.startActivity(myIntent)

                }
            })

            // Fonts are set again on every bind, because recycled rows may come from any item.
            holder.itemView.findViewById<TextView>(R.id.txtTitle).typeface = AppController.instance.getBoldFont()
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).typeface = AppController.instance.getBoldFont()
            holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtQuantity).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).typeface = AppController.instance.getSemiBold()
            holder.itemView.findViewById<TextView>(R.id.txtSold).typeface = AppController.instance.getSemiBold()

            val txtFinalPrice = mContext.resources.getColor(R.color.price_black_color)
            val txtRegularPrice = mContext.resources.getColor(R.color.strike_out_text_color)

            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = wishListItem[position]?.name

            try {
                if (wishListItem[position]?.final_price != null) {
                    val productPrice = wishListItem[position]?.final_price
                    if (productPrice != null && productPrice.length > 0) {
                        // Normalise the price text: Arabic decimal separator, thousands separators and currency sign
                        var strFinalPrice: String? = wishListItem[position]?.final_price?.replace("٫", ".")
                        strFinalPrice = strFinalPrice?.trim()
                        strFinalPrice = strFinalPrice?.replace(",", "")?.trim()
                        strFinalPrice = strFinalPrice?.replace("$", "")?.trim()
                        // The cleaned text is written back into the item, so later binds format
                        // the stored value. Stripping it again does nothing, because the cleaned
                        // text has no separators or sign left. For example, "1,234٫50 $" becomes
                        // "1234.50".
                        wishListItem[position]?.final_price = strFinalPrice
                    }
                }
                // If formatting throws, the exception is only logged and the price view keeps its
                // previous text.
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.final_price)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Regular price and discount are always hidden in this list, whatever the item holds.
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.GONE

            holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).start()

            // Items with a null or empty image URL show the shared no-image placeholder.
            var imageUrl: String? = Global.strNoImage
            if (wishListItem[position]?.image_url != null && wishListItem[position]?.image_url != "") {
                imageUrl = wishListItem[position]?.image_url
            }

            Glide.with(mContext).load(imageUrl).listener(object : RequestListener<Drawable> {
                // Returning false lets Glide go on with its normal failure handling on the target.
                // The spinner is hidden either way.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                    return false
                }

                // Returning false lets Glide put the drawable into the image view itself.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                    return false
                }
            }).into(holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct))

            // The flag is OR-ed in, so rebinding the same view leaves it set only once.
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            screenWidth = dm.widthPixels
            // This is integer division, so widths under 320 px give 0 and so a height of 0. For
            // example, 1080 / 320 = 3, so productheight = 3 * 510 / 2 = 765.
            val adjustwidth = screenWidth / 320

            productWidth = screenWidth
            productheight = adjustwidth * 510 / 2

            screenHeight = productheight / 2

            val frameParam = RelativeLayout.LayoutParams(productWidth, productheight)
            frameParam.addRule(RelativeLayout.CENTER_HORIZONTAL)

            // The sold overlay is drawn at 70% opacity over the row.
            holder.itemView.findViewById<RelativeLayout>(R.id.relSold).alpha = 0.7f
            holder.itemView.findViewById<ImageView>(R.id.imgDelete).setColorFilter(this@WishlistActivity.resources.getColor(R.color.black))
            val activity = this@WishlistActivity
            holder.itemView.findViewById<RelativeLayout>(R.id.relDelete).setOnClickListener { v ->

                var inflater: LayoutInflater? = null

                inflater = LayoutInflater.from(mContext)

                val view = inflater!!.inflate(R.layout.custom_alert, null)
                val alertDialog = AlertDialog.Builder(mContext!!)
                alertDialog.setView(view)

                var alert: AlertDialog? = null
                alert = alertDialog.show()
                // After this, only the two buttons can close the dialog.
                alert!!.setCancelable(false)

                alert.findViewById<TextView>(R.id.txtAlert)!!.text = activity!!.resources.getString(R.string.are_you_sure)
                alert.findViewById<TextView>(R.id.txtAlertMsg)!!.text = activity!!.resources.getString(R.string.remove_from_wishlist)
                alert.findViewById<Button>(R.id.btnViewCart)!!.text = activity!!.resources.getString(R.string.no)
                alert.findViewById<Button>(R.id.btnContinue)!!.text = activity!!.resources.getString(R.string.yes)

                alert.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.instance.getNormalFont()
                alert.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.instance.getBoldFont()
                alert.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.instance.getBoldFont()
                alert.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.instance.getBoldFont()

                alert.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
                    try {

                        strUrl = globalClass!!.DOMAIN + "customer/deletewishlistproduct" + Global.MAGENTO_TOKEN
                        strItemId = wishListItem[position]?.item_id.toString()

                        // The refresh flag is set before the delete call runs.
                        isFromRefresh = true
                        // The delete is sent only when the item and its entity id are present.
                        // Otherwise the dialog just closes.
                        if (wishListItem[position] != null && wishListItem[position]!!.entity_id != null) {
                            deleteFromWishList(strUserId, strItemId, wishListItem[position]!!.entity_id!!, position)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The dialog is dismissed even when the delete attempt throws.
                    alert.dismiss()
                }

                alert.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener { alert.dismiss() }
            }

            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).setOnClickListener {
                // Moving to the bag happens only when is_saleable() returns "1". For any other
                // value the tap does nothing.
                if (wishListItem[position]?.is_saleable() != null && wishListItem[position]?.is_saleable() == "1") {
                    if (wishListItem[position] != null) {
                        // The chosen item is handed to the listener given to the adapter.
                        inWishListClicked.OnWishlistClicked(wishListItem[position]!!)
                    }
                }
            }
        }

        fun removeItem(position: Int) {
            // ArrayList.removeAt throws for a position outside the list.
            wishListItem.removeAt(position)

            adapter!!.notifyItemRemoved(listPosition)
            // Rows from the removed position onward are rebound, so their click listeners pick up
            // their new positions.
            adapter!!.notifyItemRangeChanged(position, wishListItem.size)
        }

        /**
         * Returns the total number of items in the data set held by the adapter.

         * @return The total number of items in this adapter.
         */
        override fun getItemCount(): Int {
            return wishListItem.size
        }
    }
    // </editor-fold>

}
