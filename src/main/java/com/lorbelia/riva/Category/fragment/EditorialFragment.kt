/*
 * Loads a category's editorials from the secondary domain, reshapes each one into an
 * EditorialModel and lists them with EditorialAdapter. An editorial's products are packed into one
 * child that carries them all, and EditorialModel.childList unpacks it into rows. onDestroyView
 * clears the request, so a late reply never binds to a destroyed view.
 */
package com.lorbelia.riva.Category.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Category.Algolia.Editorials.EditorialAdapter
import com.lorbelia.riva.Category.Algolia.Editorials.Model.EditorialModel
import com.lorbelia.riva.Category.Algolia.Editorials.Model.StatusModel
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ExpandableRecyclerAdapter
import com.lorbelia.riva.HOME.Model.CollectionData
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.VideoActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * The editorials of a category inside the home tab (args id, name), as EditorialsActivity shows
 * them: a row without products opens its collection in the home stack, its product or its video.
 */
class EditorialFragment : Fragment() {
    private val disposables = CompositeDisposable()

    /**
     * Returns null when the arguments hold no name.
     */
    fun getHeader(): String? = arguments?.getString("name")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.rcyCategories; layoutManager = LinearLayoutManager(inflater.context)
            // It lies over the home feed in the same container: opaque, and taking the taps.
            setBackgroundColor(Color.WHITE); isClickable = true
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = Global(requireContext()).SECONDARY_DOMAIN + "editorials?lang=" + AppController.getInstance().getStoreCode() +
                "&category_id=" + arguments?.getString("id")
        disposables.add(RequestInterface.create().getEditorials(Global.getMOB_TOKEN(), url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ editorials -> showEditorials(view as RecyclerView, editorials) }, { }))
    }

    private fun showEditorials(rcyCategories: RecyclerView, editorials: StatusModel) {
        // Heights from the server are multiplied by screen width / 320. On a 1080 px wide screen
        // the factor is 1080/320 = 3.375.
        val widthOffset = resources.displayMetrics.widthPixels / 320.0
        val listData = ArrayList<EditorialModel>()
        for (data in editorials.data) {
            val childList = ArrayList<StatusModel.Data.EditProducts>()
            // Puts a copy of the first product, carrying the full list in its products field, as
            // the only child; EditorialModel.childList expands it into every product. An editorial
            // with no products gets an empty childList.
            if (data.products.isNotEmpty()) childList.add(data.products[0].copy(products = data.products))
            // toInt truncates: 200 × 3.375 = 675.0 gives 675, and 199 × 3.375 = 671.625 gives 671.
            listData.add(EditorialModel(data.id, (data.image_height * widthOffset).toInt(), data.image, data.media_file,
                data.media_type, data.media_thumbnail, data.type, data.category_id, data.name, data.category_path,
                data.category_level, data.product, childList))
        }
        val adapter = EditorialAdapter(requireContext(), listData, AppController.getInstance().semiBold, AppController.getInstance().normalFont)
        adapter.setExpandCollapseListener(object : ExpandableRecyclerAdapter.ExpandCollapseListener {
            override fun onParentExpanded(parentPosition: Int) {
                val editorial = listData[parentPosition]
                // Rows with products simply open to show them; only rows without products
                // navigate.
                if (editorial.childList.isNotEmpty()) return
                if (editorial.type.equals("C", true) || editorial.media_type.equals("I", false)) {
                    val model = CollectionListItemModel(title = editorial.name, id = editorial.id.toString(),
                        type = editorial.type, type_id = editorial.category_id, path = editorial.category_path,
                        lvl = editorial.category_level, name = editorial.name)
                    // Posted on EventBus rather than opened here, with the scaled image_height as
                    // the first CollectionData field and the editorial's category fields in the
                    // model.
                    EventBus.getDefault().post(CollectionData(editorial.image_height, model))
                } else if (editorial.type.equals("P", true)) {
                    // The product id comes from the editorial's single product field, not from the
                    // products list.
                    startActivity(Intent(requireContext(), ProductDetailActivity::class.java)
                        .putExtra("id", editorial.product.product_id.toString()).putExtra("cat_id", "-1").putExtra("name", ""))
                } else if (editorial.media_type.equals("V", true)) {
                    // Plays the editorial's media_file with an empty name.
                    startActivity(Intent(requireContext(), VideoActivity::class.java)
                        .putExtra("video_path", editorial.media_file).putExtra("name", ""))
                }
            }

            override fun onParentCollapsed(parentPosition: Int) {}
        })
        rcyCategories.adapter = adapter
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
