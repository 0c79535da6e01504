/*
 * Binds editorials to the generic expandable list. Each EditorialModel becomes a parent row, and
 * each product in its childList becomes a child row that shows only while the parent is open.
 * ExpandableRecyclerAdapter decides which rows exist and calls the create and bind hooks here.
 * Taps on a parent row are handled by ParentViewHolder, while child rows set their own click
 * listener at bind time. Images load through Global.loadImagesUsingCoil and prices through
 * AppController's formatter.
 */
package com.lorbelia.riva.Category.Algolia.Editorials

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorbelia.riva.Category.Algolia.Editorials.Model.EditorialModel
import com.lorbelia.riva.Category.Algolia.Editorials.Model.StatusModel
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ChildViewHolder
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ExpandableRecyclerAdapter
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ParentViewHolder
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global

/**
 * Editorials as parent rows (their picture, or a video's thumbnail, at the given height, and the
 * name) opening onto the products they feature; a product row opens its detail page.
 */
class EditorialAdapter(
    private val context: Context,
    editorials: ArrayList<EditorialModel>,
    private val typeSemibold: Typeface?,
    private val typeNormal: Typeface?
) : ExpandableRecyclerAdapter<EditorialModel, StatusModel.Data.EditProducts, EditorialAdapter.EditorialHolder, EditorialAdapter.ProductHolder>(editorials) {

    /**
     * ParentViewHolder already uses itemView's click listener to open and close the row. Setting
     * another listener on itemView would replace it and stop expansion.
     */
    inner class EditorialHolder(view: View) : ParentViewHolder(view) {
        val imgEditorial: ImageView = view.findViewById(R.id.imgEditorial)
        val txtEditorialName: TextView = view.findViewById(R.id.txtEditorialName)
    }

    inner class ProductHolder(view: View) : ChildViewHolder(view) {
        val imgProduct: ImageView = view.findViewById(R.id.imgProduct)
        val txtName: TextView = view.findViewById(R.id.txtName)
        val txtPrice: TextView = view.findViewById(R.id.txtPrice)
    }

    /**
     * viewType is not used here: the base adapter routes the parent type to this method and every
     * other type to onCreateChildViewHolder.
     */
    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int) =
        EditorialHolder(LayoutInflater.from(context).inflate(R.layout.lv_editorial_item, parentViewGroup, false))

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int) =
        ProductHolder(LayoutInflater.from(context).inflate(R.layout.lv_editorial_product, childViewGroup, false))

    override fun onBindParentViewHolder(parentViewHolder: EditorialHolder, parentPosition: Int, parent: EditorialModel) {
        // The height is applied only when positive; otherwise the layout's own height is kept.
        // EditorialFragment has already scaled it to pixels, for example 200 × 1080/320 gives 675
        // on a 1080 px wide screen.
        if (parent.image_height > 0) parentViewHolder.imgEditorial.layoutParams.height = parent.image_height
        // A media_type of V, in any letter case, shows media_thumbnail; any other value shows
        // image.
        Global.loadImagesUsingCoil(context, if (parent.media_type.equals("V", true)) parent.media_thumbnail else parent.image,
            parentViewHolder.imgEditorial)
        parentViewHolder.txtEditorialName.text = parent.name
        parentViewHolder.txtEditorialName.typeface = typeSemibold
    }

    override fun onBindChildViewHolder(childViewHolder: ProductHolder, parentPosition: Int, childPosition: Int, child: StatusModel.Data.EditProducts) {
        Global.loadImagesUsingCoil(context, child.image, childViewHolder.imgProduct)
        childViewHolder.txtName.text = child.name
        childViewHolder.txtName.typeface = typeNormal
        childViewHolder.txtPrice.text = AppController.getInstance().getPriceFormatted(child.final_price)
        // The listener is set on every bind so that a recycled holder opens the product it shows
        // now, not one it showed earlier. product_id is sent as a String with cat_id "-1", like
        // the other screens here that open ProductDetailActivity.
        childViewHolder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ProductDetailActivity::class.java)
                .putExtra("id", child.product_id.toString()).putExtra("cat_id", "-1").putExtra("name", child.name))
        }
    }
}
