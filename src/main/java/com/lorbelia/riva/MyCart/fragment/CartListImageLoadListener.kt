/*
 * Glide RequestListener tied to one RecyclerView holder that hides that row's spinProgress spinner
 * when an image load ends. A failed load only hides the spinner, while a successful load also
 * stops it. Both callbacks return false, so Glide still passes the result to the target itself,
 * setting either the image or the error placeholder.
 */
package com.lorbelia.riva.MyCart.fragment

import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner

class CartListImageLoadListener(val holder: RecyclerView.ViewHolder):RequestListener<Drawable>{

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility=View.GONE
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility=View.GONE
        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).stop()

        return false
    }

}
