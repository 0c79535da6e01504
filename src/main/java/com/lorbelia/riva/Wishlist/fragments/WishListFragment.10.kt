package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Authenticate
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.ProportionalImageView
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.math.RoundingMode

class WishListFragment : Fragment(), OnWishlistClickListener {
    private lateinit var mActivity: Activity
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private lateinit var txtFinalPrice: TextView
    private lateinit var txtRegularPrice: TextView
    private var typeSemiBold: Typeface? = null
    private lateinit var wishListItem: ArrayList<Item>

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): WishListFragment =
            WishListFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Binds wishlist rows from a list whose entries may be null. Quantity taps go to
     * inWishListClicked, while row taps open the product detail screen.
     */
    inner class WishListAdapter(
        private val mContext: Context,
        private var wishListItem: ArrayList<Item?>,
        private var inWishListClicked: OnWishlistClickListener
    ) : RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {
        private var productWidth: Int = 0
        private var productheight: Int = 0
        private var screenHeight: Int = 0
        private var screenWidth: Int = 0

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = wishListItem.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishListAdapter.MyViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.wishlist_items, parent, false)
            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val displayMetrics = mContext.resources.displayMetrics
            holder.itemView.setOnClickListener{
                // The size check stops an out-of-range read if the list has shrunk since this row
                // was bound.
                if (wishListItem.size > position){
                    val i = Intent(mContext, ProductDetailActivity::class.java)
                    i.putExtra("id",wishListItem[position]?.entity_id)
                    i.putExtra("cat_id", "-1")
                    i.putExtra("name",wishListItem[position]?.name)
                    i.putExtra("image",wishListItem[position]?.image_url)

                    // The shared-element transition is used only on API 21 and up. The same
                    // transition name is set on the image and passed to
                    // makeSceneTransitionAnimation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct).setTransitionName("imageproduct")
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct), "imageproduct")
                        mContext.startActivity(i, options.toBundle())

                    } else {
                        mContext.startActivity(i)
                    }
                }
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).setOnClickListener {
                inWishListClicked.OnQuantityClicked(wishListItem[position] as Item, position)
            }
            holder.itemView.findViewById<TextView>(R.id.txtTitle).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.normalFont
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtSold).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtSelectedQty).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtQuantity).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).typeface = AppController.instance.semiBold


            val colorBlack = mContext.resources.getColor(R.color.brown_text_color)
            val colorGray = mContext.resources.getColor(R.color.regular_price)
            val colorAccent = mContext.resources.getColor(R.color.final_price)

            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = wishListItem[position]?.name

            // A parse or arithmetic failure in this block is printed and binding carries on. In
            // that case txtDiscount keeps whatever text the recycled view already held.
            try {
                if (wishListItem[position]?.final_price != null && (wishListItem[position]?.final_price?.isNotEmpty() == true)) {
                    // final_price is normalized in place, so later binds of this item see the
                    // cleaned value. The Arabic decimal separator becomes '.', and commas and '$'
                    // are removed. For example, "$1,234.50" becomes "1234.50".
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace("\u066B", ".")?.trim()
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace(",", "")?.trim()
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace("$", "")?.trim()
                }

                holder.itemView.findViewById<TextView>(R.id.txtSelectedQty).text = "${wishListItem[position]?.quantity}"
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.final_price)
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.regular_price)

                // The discount is (regular - final) / regular, rounded HALF_UP to two places and
                // then multiplied by 100, so the result is a whole percent. For example, 200 and
                // 150 give 0.25, so "(25%)". 300 and 200 give 0.333, which rounds to 0.33, so
                // "(33%)". A zero regular price throws ArithmeticException and is caught below.
                val val_on = BigDecimal(wishListItem[position]?.regular_price).subtract(BigDecimal(wishListItem[position]?.final_price)).divide(BigDecimal(wishListItem[position]?.regular_price), 2, RoundingMode.HALF_UP).multiply(BigDecimal(100))
                holder.itemView.findViewById<TextView>(R.id.txtDiscount).text = "(" + val_on.toInt() + "%)"

                //calculate percent

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // log the exception
            }

            // The struck-through regular price and the discount show only when regular > final.
            // Equal or lower regular prices hide both. Both checks are needed because a recycled
            // row may carry visibility from a previous item.
            if (wishListItem[position]?.regular_price != null && wishListItem[position]?.final_price != null) {
                if (wishListItem[position]?.regular_price?.isEmpty() == false && wishListItem[position]?.final_price?.isEmpty() == false) {
                    if (wishListItem[position]?.regular_price!!.toDouble() > wishListItem[position]?.final_price!!.toDouble()) {
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.boldFont
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorBlack)
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(colorGray)
                        holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorBlack)
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = typeSemiBold
                    }
                }
            }

            // This runs after the block above, so a final price at or below amazingPrice overrides
            // the black set there with the accent color.
            if (wishListItem[position]!!.final_price?.isNotEmpty() == true) {
                if (wishListItem[position]!!.final_price!!.toDouble() <= AppController.instance.amazingPrice) {
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorAccent)
                }
            }

            // The spinner starts before every load. Both listener callbacks hide it. Returning
            // false lets Glide still put the result or error drawable into the target.
            holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).start()
            Glide.with(mContext)
                .load(
                    if (wishListItem[position]?.image_url != null)
                        if (wishListItem[position]?.image_url != "") wishListItem[position]?.image_url else Global.strNoImage
                    else
                        Global.strNoImage
                )
                .listener(object : RequestListener<Drawable> {
                    // hide the progress spinner once the image request finishes
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                        return false
                    }
                })
                .into(holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct))

            // OR-ing keeps the view's existing paint flags and adds the strike-through.
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            screenWidth = displayMetrics.widthPixels
            // This is integer division. A width of 1080 gives 3, so productheight is 510*3/2 = 765
            // and screenHeight is 382. Widths under 320 give 0.
            val deviated_times = screenWidth / 320
            productWidth = screenWidth
            productheight = (510 * deviated_times) / 2
            screenHeight = productheight / 2

            var relativeSpinner = RelativeLayout.LayoutParams(productWidth, productheight)
            relativeSpinner.addRule(RelativeLayout.CENTER_HORIZONTAL)

            holder.itemView.findViewById<RelativeLayout>(R.id.relSold).alpha = 0.7f

            holder.itemView.findViewById<ImageView>(R.id.imgDelete).setColorFilter(resources.getColor(R.color.black))

            // Only is_saleable == "1" counts as saleable. Null or any other value shows the
            // out-of-stock overlay and the disabled button background. The quantity controls are
            // hidden in both branches.
            if (wishListItem[position]?.is_saleable != null && (wishListItem[position]?.is_saleable ?: "") == "1") {
                holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).background = ContextCompat.getDrawable(mContext,R.drawable.bg_button_wishlist)
                holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relSold).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).background = ContextCompat.getDrawable(mContext,R.drawable.bg_wishlist_btn_disabled)
                holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.relSold).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).visibility = View.GONE
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.relDelete).setOnClickListener{
                val view = LayoutInflater.from(mContext).inflate(R.layout.custom_alert, null)
                val builder = AlertDialog.Builder(mContext).setView(view)
                // With cancel disabled, back presses and outside taps do nothing. Only the two
                // buttons act on the dialog.
                val dialog = builder.show()
                dialog.setCancelable(false)

                (dialog.findViewById(R.id.txtAlert) as TextView).text = resources.getString(R.string.are_you_sure)
                (dialog.findViewById(R.id.txtAlertMsg) as TextView).text = resources.getString(R.string.remove_from_wishlist)
                (dialog.findViewById(R.id.btnViewCart) as Button).text = resources.getString(R.string.no)
                (dialog.findViewById(R.id.btnContinue) as Button).text = resources.getString(R.string.yes)

                (dialog.findViewById(R.id.txtAlertMsg) as TextView).typeface = AppController.instance.normalFont
                (dialog.findViewById(R.id.txtAlert) as TextView).typeface = AppController.instance.boldFont
                (dialog.findViewById(R.id.btnViewCart) as Button).typeface = AppController.instance.boldFont
                (dialog.findViewById(R.id.btnContinue) as Button).typeface = AppController.instance.boldFont

                (dialog.findViewById(R.id.btnContinue) as Button).setOnClickListener {
                    // The snackbar is shown only while the fragment still has a view.
                    val main_view = this@WishListFragment.view
                    if (main_view != null) {
                        Snackbar.make(main_view, resources.getString(R.string.item_removed), Snackbar.LENGTH_LONG).show()
                    }

                    // The entry is removed by the position captured at bind time. When the list
                    // becomes empty, the dialog stays open and the yes button is rebound. Its next
                    // tap dismisses the dialog and, if the user is logged in and online, hides the
                    // RecyclerView.
                    wishListItem.removeAt(position)
                    if (wishListItem.size == 0) {
                        (dialog.findViewById(R.id.btnContinue) as Button).setOnClickListener() {
                            dialog.dismiss()
                            if(Authenticate.isLoggedIn())
                            {
                                if (view != null) {
                                    if(AppController.instance.isNetworkAvailable(mContext))
                                    {
                                        this@WishListFragment.view?.findViewById<RecyclerView>(R.id.rvWishList)?.visibility = View.GONE
                                    }
                                }
                            }
                        }

                    } else {
                        dialog.dismiss()
                    }

                }

                (dialog.findViewById(R.id.btnViewCart) as Button).setOnClickListener{
                    dialog.dismiss()
                }

            }

            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).setOnClickListener{
                if (wishListItem[position]?.is_saleable != null && (wishListItem[position]?.is_saleable ?: "0") == "1") {
                }
            }
        }

    }
}
