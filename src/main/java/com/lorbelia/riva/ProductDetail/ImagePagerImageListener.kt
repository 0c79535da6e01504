/*
 * Coil listener that, when an image request succeeds, stops and hides the spinner and hides the
 * activity's imageProduct view; no other callback is overridden.
 */
package com.lorbelia.riva.ProductDetail

import android.view.View
import android.widget.ImageView
import coil.request.ImageRequest
import coil.request.ImageResult
import com.lorbelia.riva.R
import com.gmail.samehadar.iosdialog.CamomileSpinner

class ImagePagerImageListener(
    private val spinner: CamomileSpinner,
    private val activity: ProductDetailActivity
) : ImageRequest.Listener {

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
        super.onSuccess(request, metadata)
        spinner.stop()
        spinner.visibility = View.GONE
        // The view is looked up on each success, so the activity's layout must still contain it.
        activity.findViewById<ImageView>(R.id.imageProduct).visibility = View.GONE
    }
}
