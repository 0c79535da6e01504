/*
 * Coil request listener for the header banner image: once the image loads, it hides and stops the
 * header holder's camolineBanner view. The cancel, error and start callbacks only defer to the
 * interface defaults.
 */
package com.lorbelia.riva.ProductListing

import android.view.View

import coil.request.ImageRequest
import coil.request.ImageResult

class BannerImageListener(private val headerHolder: ProductListingActivity.ProductListAdapter.HeaderViewHolder):ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, throwable: Throwable) {
        super.onError(request, throwable)
    }

    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
        // This runs only on success, so after an error or a cancel camolineBanner stays visible
        // and is not stopped.
        headerHolder.camolineBanner.visibility = View.GONE
        headerHolder.camolineBanner.stop()
    }
}
