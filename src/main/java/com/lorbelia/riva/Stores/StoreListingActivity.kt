/*
 * Shows the store list for the current store code. onCreate sets up the toolbar and title, fetches
 * the list over the network and, on success, hands it to StoreAdapter, which binds the name,
 * address and phone of each row. The request is held in disposables, which onDestroy clears, so an
 * answer that arrives after the screen is gone is not delivered.
 */
package com.lorbelia.riva.Stores

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The shops of the current store's country; tapping a phone number dials it. */
class StoreListingActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_listing)
        setSupportActionBar(findViewById(R.id.toolbar_actionbar))
        // These calls rely on setSupportActionBar above having installed the toolbar; moving them
        // earlier leaves supportActionBar null, and the !! would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The back arrow points right in a right-to-left layout, as on the app's other screens.
        supportActionBar!!.setHomeAsUpIndicator(if (AppController.getInstance().isLangArebic()) R.drawable.ic_arrow_right else R.drawable.ic_arrow_left)
        findViewById<TextView>(R.id.txtHead).apply {
            text = getString(R.string.our_stores)
            typeface = AppController.getInstance().boldFont
        }
        val rcyStores = findViewById<RecyclerView>(R.id.rcyStores)
        rcyStores.layoutManager = LinearLayoutManager(this)
        // The URL joins, in this order, the domain from Global, the path stores/store/, the store
        // code and Global.MAGENTO_TOKEN, with no separators added between them.
        val url = Global(this).getDOMAIN() + "stores/store/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN
        // The request runs on an io thread and the result comes back on the main thread, where the
        // adapter must be set. On failure a snackbar shows and the list stays empty.
        disposables.add(RequestInterface.create().getStoreList(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ stores -> rcyStores.adapter = StoreAdapter(stores) },
                { Global.showSnackbar(rcyStores, getString(R.string.error_dialog)) }))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    inner class StoreAdapter(private val stores: List<StoreData>) : RecyclerView.Adapter<StoreAdapter.StoreHolder>() {
        inner class StoreHolder(view: View) : RecyclerView.ViewHolder(view) {
            val txtStoreName: TextView = view.findViewById(R.id.txtStoreName)
            val txtStoreAddress: TextView = view.findViewById(R.id.txtStoreAddress)
            val txtStorePhone: TextView = view.findViewById(R.id.txtStorePhone)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            StoreHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_store_item, parent, false))
        override fun getItemCount() = stores.size
        override fun onBindViewHolder(holder: StoreHolder, position: Int) {
            val store = stores[position]
            holder.txtStoreName.text = store.store_name
            // Joins whichever of address and city are not null: both give "address, city", one
            // gives just that part, and neither gives empty text.
            holder.txtStoreAddress.text = listOfNotNull(store.address, store.city).joinToString(", ")
            holder.txtStorePhone.text = store.store_phone
            holder.txtStorePhone.setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.store_phone)))
            }
        }
    }
}
