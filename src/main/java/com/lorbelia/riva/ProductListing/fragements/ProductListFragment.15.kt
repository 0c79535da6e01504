package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.ProductListing.adapter.AssociateProductsAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.ui.MediaPlayerView
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import java.util.Locale

class ProductListFragment : Fragment() {
    inner class MultipleBannerAdapter : RecyclerView.Adapter<MultipleBannerAdapter.MultipleBannerViewHolder> {
        var mContext: Activity
        var prductArrList: ArrayList<ProductData.Data.Product>

        @Suppress("UNCHECKED_CAST")
        constructor(
            arrListProducts: ArrayList<*>?,
            mActivity: Activity?
        ) : super() {
            mContext = mActivity!!
            // The list is cast unchecked. A null list or a null activity throws on construction.
            prductArrList = arrListProducts as ArrayList<ProductData.Data.Product>
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MultipleBannerAdapter.MultipleBannerViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_multiple_banner_ll, parent, false)
            return MultipleBannerViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: MultipleBannerViewHolder,
            position: Int
        ) {
            val product = prductArrList[position]
            val model: ProductData.Data.Product = prductArrList[position]
            if (model.image_url != null && product.image_url != "") {
                setBanner(position, holder)
            }
            holder.itemView.setOnClickListener { v: View? ->
                val clickModel: ProductData.Data.Product = prductArrList[position]
                // Inside this inner class, mActivity names the fragment's field, not the
                // constructor parameter. The click is therefore routed through the fragment's
                // activity, not mContext.
                if (mActivity is HomeActivity) {
                    (mActivity as HomeActivity?)?.openNextBanner(clickModel)
                }

            }
        }

        inner class MultipleBannerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgBanner: ImageView

            init {
                imgBanner = itemView.findViewById(R.id.imgBanner)
            }
        }

        private fun setBanner(
            position: Int,
            holder: MultipleBannerViewHolder
        ) {
            try {
                Glide.with(mContext)
                    .load(prductArrList[position].image_url)
                    .apply(RequestOptions().placeholder(R.drawable.ic_placeholder))
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // isBannerLoaded is set on both failure and success, so it marks that
                            // the load finished, not that it worked.
                            homeModel?.isBannerLoaded = true
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            homeModel?.isBannerLoaded = true
                            return false
                        }
                    }).into(holder.imgBanner)
            } catch (ex: Exception) {
            }
        }

        override fun getItemCount(): Int {
            return prductArrList.size
        }
    }

    class ColorSwatchAdapter(
        private val context: Context?,
        private var aryColors: ArrayList<String>?
    ) : RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ColorSwatchAdapter.ColorHolder {
            return ColorHolder(context, LayoutInflater.from(context).inflate(R.layout.item_art_image, parent, false))
        }

        override fun onBindViewHolder(
            holderColor: ColorSwatchAdapter.ColorHolder,
            position: Int
        ) {
            // Null or empty entries hide the whole swatch cell. Any other value must parse with
            // Color.parseColor, which throws IllegalArgumentException on an unknown format.
            if (!aryColors?.get(position).isNullOrEmpty()) {
                holderColor.bgColor.visibility = View.VISIBLE
                holderColor.verticalView.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holderColor.bgColor.backgroundTintList =
                        ContextCompat.getColorStateList(context!!, R.color.gray_border)
                }
                holderColor.selectColor.setBackgroundColor(Color.parseColor(aryColors?.get(position)))
            } else {
                holderColor.bgColor.visibility = View.GONE
                holderColor.selectColor.visibility = View.GONE
                holderColor.verticalView.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            // A null colour list is treated as zero items.
            return if (aryColors == null) {
                0
            } else aryColors!!.size
        }

        inner class ColorHolder(mContext: Context?, itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var selectColor: ImageView
            var bgColor: RelativeLayout
            var verticalView: View

            init {
                selectColor = itemView.findViewById(R.id.img_color)
                bgColor = itemView.findViewById(R.id.bgColor)
                verticalView = itemView.findViewById(R.id.verticalViewRight)
            }
        }

    }

}
