package com.lorbelia.riva.ProductListing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.adapter.AssociateProductsAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

class ProductListingActivity : BaseActivity() {
    /**
     * Shows each product's colour thumbnails in a horizontal strip. Empty entries are skipped, and
     * their views keep whatever image they had.
     */
    class ColorSwatchAdapter(internal var mContext: Context, internal var arrColorThumbnails: ArrayList<String>) :
        RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            val v = View.inflate(parent.context, R.layout.list_item_color_swatch, null)
            return ColorHolder(v)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            if (!arrColorThumbnails[position].isNullOrEmpty()) {
                Global.loadImagesRoundedLogo(mContext, arrColorThumbnails[position], holder.imgColor, 0)
            }
        }

        override fun getItemCount(): Int {
            return if (arrColorThumbnails.isEmpty()) 0 else arrColorThumbnails.size
        }

        inner class ColorHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            internal var imgColor: ImageView = itemView.findViewById(R.id.imgColor)

            init {
                imgColor.setOnClickListener {
                    // Tapping a swatch shows its adapter position as a toast.
                    Toast.makeText(mContext, "$adapterPosition", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
