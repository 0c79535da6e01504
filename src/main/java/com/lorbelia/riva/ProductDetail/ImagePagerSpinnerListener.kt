/*
 * Coil listener that stops and hides the given spinner once an image request succeeds; on error or
 * cancellation this listener leaves the spinner as it is.
 */
package com.lorbelia.riva.ProductDetail

import android.view.View
import coil.request.ImageRequest
import coil.request.ImageResult
import com.gmail.samehadar.iosdialog.CamomileSpinner

class ImagePagerSpinnerListener(
    private val spinner: CamomileSpinner
) : ImageRequest.Listener {

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
        spinner.stop()
        spinner.visibility = View.GONE
    }
}
