/*
 * Coil listener that forwards each of its four callbacks to the interface defaults and adds no
 * behaviour of its own.
 */
package com.lorbelia.riva.ProductListing

import coil.request.ImageRequest
import coil.request.ImageResult

class ItemImageListenerAlt:ImageRequest.Listener{
    override fun onCancel(request: ImageRequest) {
        super.onCancel(request)
    }

    override fun onError(request: ImageRequest, throwable: Throwable) {
        super.onError(request, throwable)
    }

    override fun onStart(request: ImageRequest) {
        super.onStart(request)
    }

    /**
     * Nothing happens on success beyond the default, so no view is updated from this listener.
     */
    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
    }
}
