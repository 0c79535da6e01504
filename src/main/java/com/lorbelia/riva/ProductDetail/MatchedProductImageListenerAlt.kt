/*
 * Coil listener bound to one MatchedProductAdapter view holder; after a successful image load it
 * hides that holder's spinProgress and stops its animation, and does nothing on failure.
 */
package com.lorbelia.riva.ProductDetail

import android.view.View
import coil.request.ImageRequest
import coil.request.ImageResult

class MatchedProductImageListenerAlt(
    private val holder: ProductDetailActivity.MatchedProductAdapter.MyViewHolder
) : ImageRequest.Listener {

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
        holder.spinProgress.visibility = View.GONE
        holder.spinProgress.stop()
    }
}
