/*
 * Shows the sub-categories of the serialized CollectionListItemModel extra in a bare RecyclerView
 * through ExpandableCaSubCattAdapter. A category tap posts CategoryCollectionData on EventBus.
 * This activity catches that event and opens ProductListingActivity with the event's model and
 * banner height.
 */
package com.lorbelia.riva.Category

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Category.Algolia.ExpandableCaSubCattAdapter
import com.lorbelia.riva.Category.model.CategoryCollectionData
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The sub-categories of a category (extra model), opening onto theirs; a category without any
 * opens its product list.
 */
class ExtendedCategoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required: if it is missing or of another type, this cast throws.
        val model = intent.getSerializableExtra("model") as CollectionListItemModel
        // Uses the model's title, falling back to its name when the title is null.
        title = model.title ?: model.name
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@ExtendedCategoryActivity)
            adapter = ExpandableCaSubCattAdapter(this@ExtendedCategoryActivity, model.subcategories,
                AppController.getInstance().semiBold, AppController.getInstance().normalFont, true)
        })
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so only the visible screen reacts to the event.
        // CategoryFragment subscribes to the same event type under the same rule.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openProductList(collectionData: CategoryCollectionData) {
        // A null height is sent as a banner height of 0.
        startActivity(Intent(this, ProductListingActivity::class.java)
            .putExtra("banner_height", collectionData.height ?: 0)
            .putExtra("model", collectionData.collectionItemModel))
    }
}
