/*
 * A Glide RequestListener that only observes: neither callback claims the event, so loading
 * behaves as if no listener were attached, apart from one warning log line per failure.
 */
package com.lorbelia.riva.HOME

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches the product picture of a story's product sheet: a failed load is logged, and Glide goes
 * on to show the picture or its error drawable itself.
 */
class ShowProductImageListener : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        Log.w("ShowProductImage", "product image failed: $model", e)
        // Returning false leaves failure handling to Glide; returning true would stop Glide from
        // updating the target.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false
}
