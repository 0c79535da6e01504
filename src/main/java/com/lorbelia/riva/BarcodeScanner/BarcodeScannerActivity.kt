/*
 * Turns a barcode sent with the button into a product lookup on the shop server, and opens the
 * product's detail page on a hit. onCodeScanned builds the request URL, runs the request on an IO
 * thread and handles the answer on the main thread. The subscription lives in a
 * CompositeDisposable that onDestroy clears, so a late reply never reaches a finished activity.
 */
package com.lorbelia.riva.BarcodeScanner

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Finds the product of a scanned barcode and opens it. The camera is a device this host lacks: the
 * code field and button of the layout stand in for the camera preview, handing the code on as a
 * scan would.
 */
class BarcodeScannerActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanner)
        findViewById<Button>(R.id.btnScan).setOnClickListener {
            // Trimmed so that leading or trailing spaces from the field do not end up in the URL
            // path.
            onCodeScanned(findViewById<EditText>(R.id.edtBarcode).text.toString().trim())
        }
    }

    fun onCodeScanned(code: String) {
        // The URL is domain + "barcode/" + code + "/store/" + store code + the token suffix. For
        // example, code 123 with store code en gives …barcode/123/store/en followed by the token.
        val url = Global(this).getDOMAIN() + "barcode/" + code + "/store/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN
        // subscribeOn puts the request on the IO scheduler wherever it sits in the chain, and
        // observeOn moves the result back to the main thread.
        disposables.add(RequestInterface.create().getProductByBarcode(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                val product = response.data.products.firstOrNull()
                // Only the first product in the list is opened. A 200 status with an empty product
                // list falls through to the snackbar showing the server's message.
                if (response.status == 200 && product != null) {
                    startActivity(Intent(this, ProductDetailActivity::class.java)
                        .putExtra("id", product.entity_id).putExtra("name", product.name).putExtra("cat_id", "-1"))
                    // Finishing removes this screen, so pressing back on the detail page returns
                    // to the screen before the scanner.
                    finish()
                } else Global.showSnackbar(findViewById(R.id.btnScan), response.message)
            }, { Global.showSnackbar(findViewById(R.id.btnScan), getString(R.string.error_dialog)) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
