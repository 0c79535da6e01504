/*
 * Checks both barcode paths. A typed code the backend doesn't know makes the scanner show its
 * refusal message. A code passed straight to onCodeScanned starts the product detail screen, whose
 * id extra must be 102.
 */
package com.lorbelia.riva.BarcodeScanner

import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerActivityTest {
    @Test
    fun aKnownBarcodeOpensItsProductAndAnUnknownOneIsRefused() {
        AppRun.returning()
        val scanner = AppRun.start(BarcodeScannerActivity::class.java)
        scanner.findViewById<EditText>(R.id.edtBarcode).setText("123")
        AppRun.click(scanner, R.id.btnScan)
        AppRun.waitForMessage(scanner, "No product has this barcode")
        scanner.onCodeScanned("6281000000102")
        // The lookup is asynchronous, so the test polls until a start is recorded. Peeking leaves
        // the intent for follow to consume.
        AppRun.waitFor { shadowOf(scanner).peekNextStartedActivity() != null }
        assertEquals("102", AppRun.follow(scanner, ProductDetailActivity::class.java).intent.getStringExtra("id"))
    }
}
