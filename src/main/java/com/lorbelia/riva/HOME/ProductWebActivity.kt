/*
 * Shows a tile's link in a WebView, and on the continue button opens either the product or its
 * listing.
 */
package com.lorbelia.riva.HOME

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.BaseActivity

/**
 * The terms page of a tile that has terms (extras model, banner_height), and the way on to its
 * products: the listing of a collection, or the product itself.
 */
class ProductWebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_web)
        // The model extra is required: without it the cast fails and the screen crashes on open.
        val model = intent.getSerializableExtra("model") as CollectionListItemModel
        title = model.title
        findViewById<WebView>(R.id.webView).loadUrl(model.link ?: "")
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            // Only type "P" opens product detail, keyed by type_id. Every other type opens the
            // listing with the whole model and banner_height, which defaults to 0.
            if (model.type == "P") {
                startActivity(Intent(this, ProductDetailActivity::class.java)
                    .putExtra("id", model.type_id).putExtra("name", model.title).putExtra("image", model.image))
            } else {
                startActivity(Intent(this, ProductListingActivity::class.java)
                    .putExtra("banner_height", intent.getIntExtra("banner_height", 0)).putExtra("model", model))
            }
        }
    }
}
