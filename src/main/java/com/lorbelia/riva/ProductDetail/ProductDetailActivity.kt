/*
 * Shows one product fetched by id and lets the customer pick options and add the product to the
 * bag or the wishlist. onCreate fills the views from the intent extras and shows a skeleton while
 * loadProduct fetches the detail on the io scheduler. showProduct then fills the views, builds the
 * option rows and records the product as recently seen. Option clicks fill the selected map, and
 * addToBag checks it before copying the model, swapping in the chosen variant's id and writing to
 * the server cart or straight to the local bag. Every request joins disposables, which onDestroy
 * clears.
 */
package com.lorbelia.riva.ProductDetail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import coil.load
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.ProductDetail.interfaces.OnAttributeSelectListener
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.snackbar.Snackbar
import com.faltenreich.skeletonlayout.SkeletonLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The product screen the listings, home, search, bag and wishlist open with the extras id, cat_id,
 * name, image and size_guide: the images in a pager, price, configurable options, add to bag (the
 * guest bag in SQLite, or the server's cart when signed in), add to wishlist, and the matched and
 * recently seen products.
 */
class ProductDetailActivity : BaseActivity(), OnAttributeSelectListener {
    /**
     * Holds every request subscription so onDestroy can drop them, and no callback then touches
     * views of a finished screen.
     */
    private val disposables = CompositeDisposable()
    private lateinit var globalClass: Global
    private lateinit var helper: Helper
    /**
     * Stays null until showProduct parses a 200 answer. addToBag and addToWishlist return early
     * while it is null, so taps before loading do nothing.
     */
    private var model: ProductDetailData? = null
    /**
     * The id from the "id" extra. It goes into the detail URL and is sent as the parent id when
     * adding to the bag or the wishlist.
     */
    private var strParentId = ""
    /**
     * An empty id means a guest, which sends the bag and wishlist to local storage instead of the
     * server.
     */
    private var strUserId = ""
    /**
     * Keyed by attribute_id, this holds the last attribute clicked for each option and is what
     * addToBag checks for completeness.
     */
    private val selected = HashMap<String, ProductDetailData.ConfigurableOption.Attribute>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        globalClass = Global(this)
        helper = Helper(this)
        // A missing extra leaves an empty id in the detail URL.
        strParentId = intent.getStringExtra("id") ?: ""
        strUserId = SharedPreferencesManager.getString(this, "user_id", "") ?: ""
        findViewById<TextView>(R.id.txtProductName).text = intent.getStringExtra("name") ?: ""
        // The image extra may be a list or a single value. Only its first item is shown, as a
        // placeholder until the gallery loads.
        val image = intent.extras?.get("image")
        val firstImage = if (image is ArrayList<*>) image.firstOrNull()?.toString() else image?.toString()
        if (!firstImage.isNullOrEmpty()) findViewById<ImageView>(R.id.imageProduct).load(firstImage)
        // The size guide is shown only when the extra is non-empty. It is set only here, so a
        // screen opened by openProduct, which passes no size_guide, keeps it hidden.
        findViewById<TextView>(R.id.txtSizeGuide).visibility =
            if (intent.getStringExtra("size_guide").isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<ViewPager>(R.id.pager).apply {
            addOnPageChangeListener(ProductPagerPageChangeListener(this@ProductDetailActivity))
            setPageTransformer(false, NoOpPageTransformer())
        }
        findViewById<View>(R.id.btnAddToBag).setOnClickListener { addToBag() }
        findViewById<FloatingActionButton>(R.id.floating_wishlist).setOnClickListener { addToWishlist() }
        // The skeleton fades only at the end of showProduct, so on any error path it stays
        // visible.
        findViewById<SkeletonLayout>(R.id.skeletonProduct).showSkeleton()
        loadProduct()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun loadProduct() {
        // For example, id 42 and store code en give DOMAIN + "productdetails/42/store/en",
        // followed by Global.MAGENTO_TOKEN.
        val strUrl = globalClass.getDOMAIN() + "productdetails/" + strParentId + "/store/" +
                AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // the views are set.
        disposables.add(RequestInterface.create().getProductDetail(strUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ list -> showProduct(list) }, { showMessage(getString(R.string.error_dialog)) }))
    }

    private fun showProduct(list: List<ProductDetail>) {
        val detail = list.firstOrNull()
        // Status is compared through text and a double, so "200", 200 and 200.0 all pass. For
        // example, 200.0 becomes "200.0", then 200.0, then 200.
        if (detail == null || detail.status.toString().toDouble().toInt() != 200) {
            showMessage(getString(R.string.error_dialog))
            return
        }
        // The Gson round trip turns ProductDetail into ProductDetailData by matching JSON field
        // names. Fields the source lacks stay at Gson's defaults, which can be null.
        val data = Gson().fromJson(Gson().toJson(detail), ProductDetailData::class.java)
        model = data
        findViewById<TextView>(R.id.txtProductName).text =
            data.name.split(" ").joinToString(" ", transform = ProductDetailsCapitalizer)
        findViewById<TextView>(R.id.txtProductPrice).text =
            AppController.getInstance().getPriceFormatted(data.final_price_with_tax.toString())
        // With no gallery, the main image becomes the single page. If that is also empty, the
        // pager has no pages and the indicator shows zero.
        val gallery = ArrayList(detail.gallery_images ?: emptyList())
        if (gallery.isEmpty() && !data.image_url.isNullOrEmpty()) gallery.add(data.image_url)
        findViewById<ViewPager>(R.id.pager).adapter = ImagePagerAdapter(gallery)
        findViewById<InstaDotView>(R.id.viewPagerIndicator).noOfPages = gallery.size
        showOptions(data)
        findViewById<RecyclerView>(R.id.rcyMatchedProducts).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = MatchedProductAdapter(data.match_look ?: ArrayList())
        }
        findViewById<RecyclerView>(R.id.rcyRecentProducts).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The recent list is read before this product is re-recorded below, so it shows this
            // product only from an earlier visit.
            adapter = RecentProductAdapter(recentProducts())
        }
        // Removing the entry first keeps the product in the recent table only once.
        helper.removeProductsFromRecent(data.entity_id)
        helper.insertProductsToRecent(strParentId, data.entity_id, data.name, data.short_description,
            data.regular_price_with_tax.toString(), data.final_price_with_tax.toString(),
            data.is_saleable.toString(), data.image_url, data.sku)
        // A 200 ms fade to transparent. The listener acts once the animation ends.
        findViewById<SkeletonLayout>(R.id.skeletonProduct).animate().alpha(0f).setDuration(200)
            .setListener(ProductDetailsAnimationEndListener(this))
    }

    /** One row of option buttons per configurable attribute. */
    private fun showOptions(data: ProductDetailData) {
        // Rows are cleared first so a second call does not stack duplicate rows.
        val lnrOptions = findViewById<LinearLayout>(R.id.lnrOptions)
        lnrOptions.removeAllViews()
        for (option in data.configurable_option ?: ArrayList()) {
            val row = LinearLayout(this)
            for ((position, attribute) in option.attributes.withIndex()) {
                val txt = TextView(this)
                txt.text = attribute.value
                txt.setPadding(20, 10, 20, 10)
                txt.setBackgroundResource(R.drawable.bg_size_option)
                txt.setTextColor(ContextCompat.getColorStateList(this, R.color.size_option_text))
                txt.tag = option.attribute_id
                // An attribute with should_select false is shown disabled and takes no clicks, so
                // it can never enter selected.
                txt.isEnabled = attribute.should_select
                txt.setOnClickListener {
                    // Only this row's buttons are cleared, which keeps one choice per option while
                    // other options keep theirs.
                    for (i in 0 until row.childCount) row.getChildAt(i).isSelected = false
                    txt.isSelected = true
                    onAttributeSelected(attribute, position)
                }
                row.addView(txt)
            }
            row.tag = option.attribute_id
            lnrOptions.addView(row)
        }
    }

    override fun onAttributeSelected(attribute: ProductDetailData.ConfigurableOption.Attribute, position: Int) {
        // The owning option is found by matching the attribute among its attributes. An attribute
        // in no option is ignored, and a new pick replaces the earlier one for the same
        // attribute_id.
        val option = model?.configurable_option?.firstOrNull { it.attributes.contains(attribute) } ?: return
        selected[option.attribute_id] = attribute
    }

    private fun addToBag() {
        // The bag takes the chosen size's id; the screen's model keeps the product's for the wishlist.
        val product = Gson().fromJson(Gson().toJson(model ?: return), ProductDetailData::class.java)
        // Only an is_saleable of exactly 1 can be added.
        if (product.is_saleable != 1) {
            showMessage(getString(R.string.out_stock))
            return
        }
        val options = product.configurable_option ?: ArrayList()
        // Every configurable option needs a selection. A product without options passes straight
        // through.
        if (options.any { !selected.containsKey(it.attribute_id) }) {
            showMessage(getString(R.string.select_size))
            return
        }
        var strComb = ""
        var strOptions = ""
        for (option in options) {
            val attribute = selected[option.attribute_id]!!
            // For example, types Size and Color with values M and Red build "Size : M,Color :
            // Red," with its trailing comma kept.
            strComb += option.type + " : " + attribute.value + ","
            // A bag row keeps its colour's ids, which the bag sends to be offered that colour's sizes.
            if (option.attribute_code.equals("color", true)) strOptions = attribute.option_id + "," + option.attribute_id + ","
            // The last option with a non-empty entity_id decides the variant id that the bag row
            // and the cart request use.
            if (!attribute.entity_id.isNullOrEmpty()) product.entity_id = attribute.entity_id
        }
        product.dbOptions = strComb
        if (strUserId.isNotEmpty()) {
            // Each tap adds a quantity of "1".
            val request = AddCartRequestModel(strUserId, product.entity_id, strParentId, "1",
                AppController.getInstance().getStoreCode())
            disposables.add(RequestInterface.create().addCART(globalClass.DOMAIN + "customer/addcartproduct", request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: AddCartResponseModel ->
                    if (response.status == "200") {
                        // After the server accepts, the local bag is also updated, with "0" for
                        // both the parent id and the colour ids.
                        globalClass.insertUpdateCart(helper, product, "0", "0")
                        showMessage(getString(R.string.product_added_cart))
                    } else showMessage(response.message)
                }, { showMessage(getString(R.string.error_dialog)) }))
        } else {
            // A guest's bag row keeps the parent id and the colour ids. For example, option 12 of
            // attribute 93 makes strOptions "12,93,", which is passed through removeLastCharacter.
            globalClass.insertUpdateCart(helper, product, strParentId, globalClass.removeLastCharacter(strOptions))
            showMessage(getString(R.string.product_added_cart))
        }
    }

    private fun addToWishlist() {
        val product = model ?: return
        // The flag is set before any request, whatever its result.
        AppController.getInstance().is_favourite = true
        if (strUserId.isEmpty()) {
            // A guest's product is inserted only when it is not already in the local wishlist, but
            // the added message shows either way.
            if (helper.getCountFromWishlist(product.entity_id) == 0)
                helper.insertProductsToWishlist(product.entity_id, product.entity_id, product.name, product.short_description,
                    product.regular_price_with_tax.toString(), product.final_price_with_tax.toString(),
                    product.is_saleable.toString(), product.image_url, product.sku)
            showMessage(getString(R.string.product_added_wishlist))
            return
        }
        // The server request also sends a quantity of "1" and the parent id from the intent.
        val request = AddToWishLishModel(strUserId, product.entity_id, "1", strParentId,
            AppController.getInstance().getStoreCode())
        disposables.add(RequestInterface.create().addToWishlist(globalClass.DOMAIN + "customer/addwishlistproduct", request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: WIshListtemData -> showMessage(response.message ?: "") },
                { showMessage(getString(R.string.error_dialog)) }))
    }

    /**
     * Builds the recent row items from the local table. An unparseable price becomes 0.0.
     */
    private fun recentProducts(): ArrayList<ProductDetailData.MatchLook> {
        val list = ArrayList<ProductDetailData.MatchLook>()
        val cursor = helper.getRecentProducts()
        while (cursor.moveToNext()) {
            list.add(ProductDetailData.MatchLook(cursor.getString(cursor.getColumnIndexOrThrow("entity_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("image_url")),
                cursor.getString(cursor.getColumnIndexOrThrow("final_price_with_tax")).toDoubleOrNull() ?: 0.0))
        }
        cursor.close()
        return list
    }

    private fun openProduct(id: String, name: String) {
        // Opens a new instance on top of this one with cat_id "-1" and no image or size_guide
        // extras.
        startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("id", id).putExtra("name", name).putExtra("cat_id", "-1"))
    }

    private fun showMessage(message: String) {
        // Messages are anchored to lnrMain and replace any Snackbar already showing there.
        Snackbar.make(findViewById(R.id.lnrMain), message, Snackbar.LENGTH_LONG).show()
    }

    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        override fun getCount() = images.size
        /**
         * instantiateItem returns the page view itself, so a page matches its key by identity, and
         * destroyItem removes that same view.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view === `object`
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_product_detail_related, container, false)
            val spinner = view.findViewById<CamomileSpinner>(R.id.spinProgress)
            view.findViewById<ImageView>(R.id.imgProduct).load(images[position]) {
                // Only the first page gets the activity along with its spinner. Later pages pass
                // just the spinner.
                listener(if (position == 0) ImagePagerImageListener(spinner, this@ProductDetailActivity) else ImagePagerSpinnerListener(spinner))
            }
            container.addView(view)
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
    }

    /**
     * Each card opens its product through openProduct.
     */
    inner class MatchedProductAdapter(private val products: List<ProductDetailData.MatchLook>) : RecyclerView.Adapter<MatchedProductAdapter.MyViewHolder>() {
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val spinProgress: CamomileSpinner = view.findViewById(R.id.spinProgress)
            val imgProduct: ImageView = view.findViewById(R.id.imgProduct)
            val txtName: TextView = view.findViewById(R.id.txtName)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_detail_related, parent, false))
        override fun getItemCount() = products.size
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val product = products[position]
            holder.txtName.text = product.name.split(" ").joinToString(" ", transform = MatchedProductCapitalizer)
            holder.imgProduct.load(product.image_url) { listener(MatchedProductImageListener(holder)) }
            holder.itemView.setOnClickListener { openProduct(product.entity_id, product.name) }
        }
    }

    /**
     * Uses the same card layout and click handling as MatchedProductAdapter, but for the locally
     * recorded recent products.
     */
    inner class RecentProductAdapter(private val products: List<ProductDetailData.MatchLook>) : RecyclerView.Adapter<RecentProductAdapter.MyViewHolder>() {
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val spinProgress: CamomileSpinner = view.findViewById(R.id.spinProgress)
            val imgProduct: ImageView = view.findViewById(R.id.imgProduct)
            val txtName: TextView = view.findViewById(R.id.txtName)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_detail_related, parent, false))
        override fun getItemCount() = products.size
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val product = products[position]
            holder.txtName.text = product.name.split(" ").joinToString(" ", transform = RecentProductCapitalizer)
            holder.imgProduct.load(product.image_url) { listener(RecentProductImageListener(holder)) }
            holder.itemView.setOnClickListener { openProduct(product.entity_id, product.name) }
        }
    }
}
