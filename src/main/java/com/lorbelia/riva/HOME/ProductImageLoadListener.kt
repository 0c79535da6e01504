/*
 * Glide listener for one product item's image: when the load ends, whether it succeeds or fails,
 * it hides and stops that holder's loading spinner.
 */
package com.lorbelia.riva.HOME

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ProductImageLoadListener(
    private val userViewHolder: StoryFragment.ProductAdapter.ItemHolder
) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        userViewHolder.spinProgress.visibility = View.GONE
        userViewHolder.spinProgress.stop()
        // Returning false lets Glide go on to deliver the image, or the error, to the target as
        // usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        userViewHolder.spinProgress.visibility = View.GONE
        userViewHolder.spinProgress.stop()
        return false
    }
}
