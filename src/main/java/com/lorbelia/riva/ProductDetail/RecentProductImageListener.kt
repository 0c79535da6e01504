/*
 * Coil listener tied to one RecentProductAdapter view holder that hides and stops its progress
 * spinner after the image loads successfully; failures leave the spinner visible.
 */
package com.lorbelia.riva.ProductDetail

import android.view.View
import coil.request.ImageRequest
import coil.request.ImageResult

class RecentProductImageListener(
    private val holder: ProductDetailActivity.RecentProductAdapter.MyViewHolder
) : ImageRequest.Listener {

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
        holder.spinProgress.visibility = View.GONE
        holder.spinProgress.stop()
    }
}
