/*
 * Shows a category's editorials as an expandable list and opens a listing, product or video screen
 * when an entry is tapped. The flow starts in onCreate, which reads the category id and heading
 * from the intent and requests the editorials only when a connection is reported. Results come
 * back on the main thread to handleResponse, which scales each image height to the screen width
 * and gives each entry at most one product child. The adapter's expand listener then picks where
 * to go from each entry's type and media type. The request lives in a CompositeDisposable that
 * onDestroy clears, and the loading overlay is used only when isFromRefresh is false.
 */
package com.lorbelia.riva.Category.Algolia.Editorials

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Category.Algolia.Editorials.Model.EditorialModel
import com.lorbelia.riva.Category.Algolia.Editorials.Model.StatusModel
import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.ExpandableRecyclerAdapter
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.VideoActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.loadingdialog.LoadingView
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EditorialsActivity : BaseActivity() {
    private lateinit var globalClass: Global
    private lateinit var cd: ConnectionDetector
    private lateinit var appController: AppController
    private var mCompositeDisposable: CompositeDisposable? = null
    private var loadingView: LoadingView? = null
    private var mToolbar: Toolbar? = null
    /**
     * When true, editorialsApi skips showing the loading overlay and both result handlers skip
     * hiding it.
     */
    private var isFromRefresh = false
    /**
     * Sent as the category_id query parameter; it stays empty when the launching intent has no
     * "id" extra.
     */
    private var strCatId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editorials_activity)
        mCompositeDisposable = CompositeDisposable()
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        appController = applicationContext as AppController

        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // When isLangArebic is true the right-pointing arrow is used as the up indicator,
        // otherwise the left-pointing one.
        upArrow = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP tints the arrow black while keeping the drawable's own shape.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        findViewById<TextView>(R.id.txtHead).typeface = AppController.getInstance().getSemiBold()


        if (intent.hasExtra("id")) {
            strCatId = intent.getStringExtra("id").toString()
        }
        if (intent.hasExtra("name")) {
            findViewById<TextView>(R.id.txtHead).text = intent.getStringExtra("name")
        }

        // Offline, no request is made, so no adapter is set and the list stays empty.
        if (cd.isConnectingToInternet) {
            editorialsApi()
        }
    }

    /**
     * The URL is built as SECONDARY_DOMAIN + "editorials?lang=<store
     * code>&category_id=<strCatId>", and the mobile token goes as a separate argument. The
     * subscription is added to mCompositeDisposable so onDestroy can dispose it.
     */
    private fun editorialsApi() {
        if (!isFromRefresh) showProgressDialog()
        val ri = RequestInterface.create()
        // Subscription happens on the io scheduler, and both handleResponse and handleError run on
        // the main thread because of observeOn.
        mCompositeDisposable?.add(
            ri.getEditorials(
                Global.getMOB_TOKEN(),
                globalClass.SECONDARY_DOMAIN + "editorials?lang=" + AppController.getInstance().getStoreCode() + "&category_id=" + strCatId
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError)
        )
    }

    /**
     * Turns the response into EditorialModel rows and installs a new adapter on every call. If
     * success is false or data is empty, an empty adapter is still installed and the overlay is
     * still dismissed.
     */
    private fun handleResponse(editorials: StatusModel) {
        // The check is only a guard, since the flag ends up true either way.
        if (!appController.left_menu_set) {
            appController.left_menu_set = true
        }
        val listData = ArrayList<EditorialModel>()
        var metrics = DisplayMetrics();
        windowManager.defaultDisplay.getMetrics(metrics);
        // scale factor relative to a 320px-wide layout
        val widthOffset = metrics.widthPixels.toDouble() / 320
        if (editorials.success) {
            if (editorials.data.size > 0) {


                for (i in 0..editorials.data.lastIndex) {

                    // Each server height is scaled to this screen and truncated. For example, on a
                    // 1080px-wide display widthOffset is 3.375, so an image_height of 150 gives
                    // 506.25 and is stored as 506.
                    val ratio = editorials.data[i].image_height
                    val runCalculation = (ratio * widthOffset)
                    var imageHeightFinal = runCalculation.toInt()

                    val childList = java.util.ArrayList<StatusModel.Data.EditProducts>()
                    // The single child copies the first product's fields and carries the whole
                    // products list. An entry with no products gets an empty childList, which
                    // onParentExpanded uses to decide whether to navigate.
                    if (editorials.data[i].products.size > 0) {
                        childList.add(
                            StatusModel.Data.EditProducts(
                                editorials.data[i].products[0].product_id,
                                editorials.data[i].products[0].name,
                                editorials.data[i].products[0].image,
                                editorials.data[i].products[0].regular_price,
                                editorials.data[i].products[0].final_price,
                                editorials.data[i].products
                            )
                        )
                    }

                    listData.add(
                        EditorialModel(
                            editorials.data[i].id, imageHeightFinal, editorials.data[i].image,
                            editorials.data[i].media_file, editorials.data[i].media_type,
                            editorials.data[i].media_thumbnail,
                            editorials.data[i].type, editorials.data[i].category_id,
                            editorials.data[i].name, editorials.data[i].category_path,
                            editorials.data[i].category_level, editorials.data[i].product,
                            childList)
                    )
                }
            }
        }

        val adapter =
            EditorialAdapter(
                this, listData,
                appController.getSemiBold(), appController.getNormalFont()
            )

        // The position is used directly as an index into listData, so adapter positions must line
        // up with listData order.
        adapter.setExpandCollapseListener(object : ExpandableRecyclerAdapter.ExpandCollapseListener {
            override fun onParentExpanded(position: Int) {
                var parentObject = listData.get(position)

                // Only entries without a product child start navigation, and expanding an entry
                // that has one does nothing here.
                if (parentObject.childList.size == 0) {
                    // The type check ignores case but the media check is case-sensitive. Because
                    // of this an entry of type "P" whose media_type is exactly "I" still goes to
                    // the product listing and not to product detail.
                    if (parentObject.type.equals("C", true) || parentObject.media_type.equals("I", false)) {
                        // The model takes the entry's id (as a string), name, type, category and
                        // media fields, and the name appears twice. Every other positional
                        // argument is an empty string, zero or an empty list.
                        val parentList = CollectionListItemModel(
                            "",
                            "",
                            "",
                            parentObject.id.toString(),
                            parentObject.name,
                            parentObject.type,
                            parentObject.category_id,
                            parentObject.category_path,
                            parentObject.category_level,
                            "0",
                            "",
                            parentObject.media_file,
                            parentObject.media_type,
                            parentObject.media_thumbnail,
                            "",
                            "",
                            parentObject.name,
                            0,
                            "",
                            "",
                            0,
                            0,
                            "",
                            ArrayList(),
                            0,
                            "",
                            ArrayList(),
                            0,
                            ArrayList(),
                            0,
                            ArrayList(),
                            0
                        )

                        // A Branch VIEW_ITEMS event is logged only for category entries. The
                        // canonical identifier "Category/<name>" is set only when the name is
                        // non-empty.
                        if (parentObject.type.equals("C",true)) {

                            val branchUniversalObject =
                                BranchUniversalObject()
                            if (!parentObject.name.isNullOrEmpty()) {
                                branchUniversalObject.setCanonicalIdentifier("Category/" + parentObject.name)
                            }

                            BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(branchUniversalObject)
                                .logEvent(this@EditorialsActivity)
                        }


                        val intent = Intent(
                            this@EditorialsActivity,
                            ProductListingActivity::class.java
                        )
                        // This is the scaled height computed in handleResponse, not the raw value
                        // from the server.
                        intent.putExtra("banner_height", parentObject.image_height)


                        intent.putExtra("model", parentList)

                        startActivity(intent)
                    } else if (parentObject.type.equals("P", true)) {
                        // Product entries open detail with the id of the entry's own product
                        // field, not the products list, and cat_id is fixed at "-1".
                        var intent = Intent(this@EditorialsActivity, ProductDetailActivity::class.java)
                        intent.putExtra("id", parentObject.product.product_id.toString())
                        intent.putExtra("cat_id", "-1")
                        intent.putExtra("name", "")
                        startActivity(intent)
                    } else {
                        // Only entries whose media type is "V" in any case open the video player,
                        // and any other leftover entry is ignored.
                        if (parentObject.media_type.equals("V", true)) {
                            var intent = Intent(this@EditorialsActivity, VideoActivity::class.java)
                            intent.putExtra("video_path", parentObject.media_file)
                            intent.putExtra("name", "")
                            startActivity(intent)
                        }
                    }
                }

            }

            // Collapsing reads the entry but takes no action.
            override fun onParentCollapsed(position: Int) {
                var parentObject = listData.get(position)
            }
        })
        // Each response replaces the previous adapter, so expand state from an earlier load is not
        // kept.
        findViewById<RecyclerView>(R.id.rcyCategories).adapter = adapter
        findViewById<RecyclerView>(R.id.rcyCategories).layoutManager = LinearLayoutManager(this)

        if (!isFromRefresh) dismissDialog()

    }

    /**
     * Errors are only swallowed, apart from hiding the overlay. The screen keeps whatever list it
     * had, or none on the first load.
     */
    fun handleError(error: Throwable) {
        if (!isFromRefresh) dismissDialog()
    }

    private fun showProgressDialog() {
        // Each call builds and attaches a new LoadingView, and dismissDialog hides only the most
        // recent one.
        loadingView = LoadingView.Builder(this@EditorialsActivity, true)
            .setProgressColorResource(
                R.color.black
            )
            .setBackgroundColorRes(R.color.bg_color)
            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
            .setCustomMargins(0, 0, 0, 0)
            .attachTo(this)
        loadingView!!.show()

    }

    private fun dismissDialog() {
        // The null check covers a dismissal that happens before any overlay was ever shown.
        if (loadingView != null) loadingView!!.hide()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes an in-flight request, so its handlers do not run after the activity is
        // destroyed.
        if (mCompositeDisposable != null) mCompositeDisposable!!.clear()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button closes this screen instead of going to a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
