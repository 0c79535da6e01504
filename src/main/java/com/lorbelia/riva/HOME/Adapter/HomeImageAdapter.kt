/*
 * Builds one pager page per CollectionListItemModel, each holding a banner image, an optional
 * title and subtitle, and a tap action. instantiateItem inflates the page and sizes it from the
 * constructor's height and margins. It then loads media by media_type and adds the view to the
 * ViewPager; destroyItem later removes that same view. Tapping a page checks the item's flags and
 * type in a fixed order and then either starts an activity or posts an EventBus event. Before
 * passing items on, the tap handler fills missing id, title, type_id, path and lvl from other
 * fields of the shared list elements.
 */
package com.lorbelia.riva.HOME.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult

import com.lorbelia.riva.Category.ExtendedCategoryActivity
import com.lorbelia.riva.Category.model.CategoryCollectionData
import com.lorbelia.riva.HOME.Model.CollectionData
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.EditorialModel
import com.lorbelia.riva.HOME.ProductWebActivity
import com.lorbelia.riva.HOME.SubCollectionActivity
import com.lorbelia.riva.HOME.VideoActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

import org.greenrobot.eventbus.EventBus

/**
 * mContext must be an Activity, because init and the shared-element transition both cast it.
 * image_Height sizes every banner and is also forwarded as banner_height. collectionTitle and
 * collectionSubTitle act as collection-wide switches: "1" or empty hides that text on every page.
 */
class HomeImageAdapter(
    var mContext: Context, private val image_Height: Int, private val top_margin: Int,
    private val bottom_margin: Int, private val collectionTitle: String,
    private val collectionSubTitle: String, private val images: List<CollectionListItemModel>,
    private var fromHome: Boolean
) : PagerAdapter() {

    /**
     * Taken from the Activity cast in init, so a non-Activity context throws ClassCastException at
     * construction.
     */
    private val inflater: LayoutInflater

    /**
     * Recomputed from the current display metrics on every access instead of being cached.
     */
    private val screenWidth: Int
        get() {
            return mContext.getResources().getDisplayMetrics().widthPixels
        }

    init {
        inflater = (mContext as Activity).layoutInflater
    }

    /**
     * Removes exactly the view that instantiateItem returned as the page key; the casts assume the
     * pager passes that view back.
     */
    override fun destroyItem(container: View, position: Int, objects: Any) {
        (container as ViewPager).removeView(objects as View)
    }

    /**
     * Left empty: this adapter does no batched work around updates.
     */
    override fun finishUpdate(container: View) {

    }

    /**
     * One page per list element; an empty list yields no pages.
     */
    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(view: View, position: Int): Any {
        // Inflated with a null parent, so the root's XML layout params are dropped; relMain and
        // imgBrand get explicit params below.
        val layout_menu = inflater.inflate(R.layout.home_view_image, null)
        val relativeparams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )


        // For example, image_Height 400 gives imgBrand full width, 400 px tall, centred
        // horizontally.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            image_Height
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

        val imageBrand = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
        imageBrand.setLayoutParams(layoutParams)

        // relMain wraps its content and takes the constructor's top and bottom margins around the
        // banner.
        relativeparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        relativeparams.topMargin = top_margin
        relativeparams.bottomMargin = bottom_margin
        val relMain = layout_menu.findViewById<View>(R.id.relMain) as RelativeLayout
        relMain.setLayoutParams(relativeparams)

        // Only "I" loads through an explicit Coil request with a spinner. "G" loads as a GIF, "V"
        // shows its thumbnail plus a play icon, and any other value loads the plain image.
        if (images.get(position).media_type.equals("I")) {
            try {
                val imageLoader = ImageLoader.getInstance()
                imageLoader.init(
                    ImageLoaderConfiguration.createDefault(
                        mContext
                            .applicationContext
                    )
                )
                val progress_bar = layout_menu.findViewById<View>(R.id.progressSpinner) as CamomileSpinner
                progress_bar.start()
                progress_bar.setVisibility(View.VISIBLE)
                val imageView1 = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
                val imageViewAware = ImageViewAware(imageView1, false)

                // A null or empty image URL falls back to Global.strNoImage, so a request is
                // always made.
                val strLoadImage=if(images.get(position).image!=null && images.get(position).image!="") images.get(position).image!! else Global.strNoImage

                // The spinner stays until Coil reports a successful load
                val loader = Coil.imageLoader(imageView1.context)
                val request = ImageRequest.Builder(imageView1.context)
                    .data(strLoadImage)
                    .target(imageView1)
                    .crossfade(true)
                    .allowConversionToBitmap(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .allowHardware(true)
                    .listener(object : ImageRequest.Listener {
                        override fun onSuccess(
                            request: ImageRequest,
                            metadata: ImageResult.Metadata

                        ) {
                            progress_bar.stop()
                            progress_bar.setVisibility(View.GONE)
                        }
                    })
                    .build()

                // Enqueue is asynchronous, so the surrounding catch only covers errors raised
                // while building the request, not load failures reported later.
                loader.enqueue(request)


            } catch (e: Exception) {
            }


        } else if (images.get(position).media_type.equals("G")) {

            // GIFs load through Global without a listener, so the spinner is hidden at once and
            // the play icon stays off.
            val progress_bar = layout_menu.findViewById<View>(R.id.progressSpinner) as CamomileSpinner
            progress_bar.stop()
            progress_bar.setVisibility(View.GONE)


            val imageView1 = layout_menu.findViewById<View>(R.id.imgPlay) as ImageView
            imageView1.visibility = View.GONE

            val imageView2 = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
            // Uses media_file, the animated source itself, with the same empty-or-null fallback as
            // images.
            val strLoadImage=if(images.get(position).media_file!=null && images.get(position).media_file!="") images.get(position).media_file else Global.strNoImage
            Global.loadGifUsingCoil(mContext,strLoadImage,imageView2)


        } else if (images.get(position).media_type.equals("V")) {
            // For video, only media_thumbnail is shown here; media_file is used on tap to play it.
            val progress_bar = layout_menu.findViewById<View>(R.id.progressSpinner) as CamomileSpinner
            progress_bar.stop()
            progress_bar.setVisibility(View.GONE)
            val imageView1 = layout_menu.findViewById<View>(R.id.imgPlay) as ImageView
            imageView1.visibility = View.VISIBLE
            val imageView = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
            val strLoadImage=if(images.get(position).media_thumbnail!=null && images.get(position).media_thumbnail!="")images.get(position).media_thumbnail else Global.strNoImage
            Global.loadImagesUsingCoil(mContext,strLoadImage,imageView)
        } else {
            // Fallback for any other or missing media_type: no spinner, no play icon, plain image
            // or placeholder.
            val progress_bar = layout_menu.findViewById<View>(R.id.progressSpinner) as CamomileSpinner
            progress_bar.stop()
            progress_bar.setVisibility(View.GONE)

            val imageView1 = layout_menu.findViewById<View>(R.id.imgPlay) as ImageView
            imageView1.visibility = View.GONE

            val imageView2 = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
            val strLoadImage=if(images.get(position).image!=null && images.get(position).image!="") images.get(position).image else Global.strNoImage
            Global.loadImagesUsingCoil(mContext,strLoadImage,imageView2)



        }


        val txtTitle = layout_menu.findViewById<View>(R.id.txtTitle) as TextView
        txtTitle.setTypeface(AppController.getInstance().getNormalFont())
        val txtSubtitle = layout_menu.findViewById<View>(R.id.txtSubtitle) as TextView
        txtSubtitle.setTypeface(AppController.getInstance().getSemiBold())
        // The switch is collection-wide, but the displayed text is per item: sub_title goes
        // through Global.getDynamicStringFromApi.
        if (collectionSubTitle.equals("1") || collectionSubTitle.equals("")) {
            txtSubtitle.setVisibility(View.GONE)
        } else {
            txtSubtitle.setVisibility(View.VISIBLE)

            txtSubtitle.setText(
                Global.getDynamicStringFromApi(
                    this.mContext,
                    images.get(position).sub_title
                )
            )
        }

        // Same rule as the subtitle, with the item's title as the text.
        if (collectionTitle.equals("1") || collectionTitle.equals("")) {
            txtTitle.setVisibility(View.GONE)
        } else {
            txtTitle.setVisibility(View.VISIBLE)

            txtTitle.setText(Global.getDynamicStringFromApi(mContext, images.get(position).title))

        }
        // Opens the target of the tapped banner depending on its groups, subcategory, media and link type
        relMain.setOnClickListener {
            // The branches are checked in order and the first match wins. For example, an item
            // with has_collection_groups 1 and type "P" opens SubCollectionActivity and logs no
            // product event.
            if (images.get(position).has_collection_groups != null && images.get(position).has_collection_groups == 1) {
                // This writes into the shared list element, so later taps and other holders of the
                // list see the filled id and title.
                if (images.get(position).id.isNullOrEmpty() && images.get(position).category_id != null) {
                    images.get(position).id = images.get(position).category_id.toString()
                }
                if (images.get(position).title.isNullOrEmpty()) {
                    images.get(position).title = images.get(position).name
                }
                val intent = Intent(mContext, SubCollectionActivity::class.java)

                intent.putExtra("id", images.get(position).id)
                intent.putExtra("name", images.get(position).title)
                // fromHome comes from the constructor and is passed through unchanged.
                intent.putExtra("from_home", fromHome)
                mContext.startActivity(intent)

            } else if (images.get(position).has_subcategory != null && images.get(position).has_subcategory == 1) {
                val intent = Intent(mContext, ExtendedCategoryActivity::class.java)
                // The whole model goes in as an extra, which compiles only because the model type
                // is Parcelable or Serializable.
                intent.putExtra("model", images.get(position))
                intent.putExtra("banner_height", image_Height)
                mContext.startActivity(intent)
            } else if (images.get(position).media_type != null && images.get(position).media_type.equals("V")) {
                val intent = Intent(mContext, VideoActivity::class.java)
                intent.putExtra("video_path", images.get(position).media_file)
                intent.putExtra("name", images.get(position).title)
                mContext.startActivity(intent)

            } else if (images.get(position).type == "P") {

                // The analytics call is wrapped so that a failure there never blocks the
                // navigation that follows.
                try {
                    Global.homeEvents(
                        images.get(position).type_id.toString(),
                        "Product",
                        images.get(position).title.toString()
                    )
                } catch (ex: Exception) {

                }
                // has_term 1 sends products to the web screen with banner_height 0 instead of the
                // native detail screen.
                if (images.get(position).has_term != null && images.get(position).has_term == 1) {
                    val intent = Intent(mContext, ProductWebActivity::class.java)
                    intent.putExtra("banner_height", 0)
                    intent.putExtra("model", images.get(position))
                    mContext.startActivity(intent)
                } else {

                    val intent = Intent(mContext, ProductDetailActivity::class.java)
                    intent.putExtra("id", images.get(position).type_id)
                    intent.putExtra("name", images.get(position).title)
                    intent.putExtra("image", images.get(position).image)

                    // On API 21+, imgBrand gets the transition name "imageproduct", and the same
                    // name is passed to makeSceneTransitionAnimation for a shared-element launch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val imageBrand = layout_menu.findViewById<View>(R.id.imgBrand) as ImageView
                        imageBrand.transitionName = "imageproduct"
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            mContext as Activity,
                            layout_menu.findViewById(R.id.imgBrand), "imageproduct"
                        )
                        mContext.startActivity(intent, options.toBundle())
                    } else {
                        mContext.startActivity(intent)
                    }

                }

            } else if (images.get(position).type == "H") {
                // Type "H" always opens the web screen with banner_height 0, with no analytics
                // call.
                val intent = Intent(mContext, ProductWebActivity::class.java)
                intent.putExtra("banner_height", 0)
                intent.putExtra("model", images.get(position))
                mContext.startActivity(intent)
            } else if (images.get(position).type == "C") {
                // A Branch VIEW_ITEMS event is logged on every "C" tap. The canonical identifier
                // is set only for a non-empty title, e.g. "Shoes" gives "Category/Shoes".
                val branchUniversalObject = BranchUniversalObject()

                if (images.get(position).title != null && !images.get(
                        position
                    ).title!!
                        .isEmpty()
                ) {
                    branchUniversalObject.setCanonicalIdentifier("Category/" + images.get(position).title)
                }
                BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                    .addContentItems(branchUniversalObject)
                    .logEvent(mContext)

                if (images.get(position).has_term != null && images.get(position).has_term == 1) {
                    val intent = Intent(mContext, ProductWebActivity::class.java)

                    try {
                        Global.homeEvents(
                            images.get(position).type_id.toString(),
                            "Collection With Terms",
                            images.get(position).title.toString()
                        )
                    } catch (ex: Exception) {

                    }
                    // Unlike the "P" with-terms case, the real banner height is forwarded here.
                    intent.putExtra("banner_height", image_Height)
                    intent.putExtra("model", images.get(position))
                    mContext.startActivity(intent)
                } else {
                    val intent = Intent(mContext, ProductListingActivity::class.java)
                    try {
                        Global.homeEvents(
                            images.get(position).type_id.toString(),
                            "Category",
                            images.get(position).title.toString()
                        )
                    } catch (ex: Exception) {

                    }
                    // The item and banner height are handed to EventBus subscribers as
                    // CollectionData; no activity is started from this branch.
                    EventBus.getDefault().post(CollectionData(image_Height, images.get(position)))
                }


            } else if (images.get(position).type == "E") {


                // Editorial items are posted before the analytics call, so a logging failure
                // cannot stop the event.
                EventBus.getDefault().post(
                    EditorialModel(
                        images.get(position).type_id, images.get(position).title
                    )
                )

                try {
                    Global.homeEvents(
                        images.get(position).type_id.toString(),
                        "Edits",
                        images.get(position).title.toString()
                    )
                } catch (ex: Exception) {

                }
            } else if ((images.get(position).media_type.equals("I") || images.get(position).media_type.equals(
                    "G"
                ))
            ) {
                // Reached only when no earlier flag or type matched and the media is "I" or "G".
                // For example, a null type_id with category_id 12 becomes "12".
                if (images.get(position).type_id.isNullOrEmpty() && images.get(position).category_id != null) {
                    images.get(position).type_id = images.get(position).category_id.toString()
                }
                // path and lvl fall back to the category fields, and otherwise to "", so
                // subscribers never receive null for either.
                if (images.get(position).path.isNullOrEmpty()) {
                    if (images.get(position).category_path != null) {
                        images.get(position).path = images.get(position).category_path
                    } else {
                        images.get(position).path = ""
                    }
                }
                if (images.get(position).lvl.isNullOrEmpty()) {
                    if (images.get(position).category_level != null) {
                        images.get(position).lvl = images.get(position).category_level
                    } else {
                        images.get(position).lvl = ""
                    }
                }
                if (images.get(position).title.isNullOrEmpty()) {
                    images.get(position).title = images.get(position).name
                }
                // Subscribers receive the patched item together with the banner height.
                EventBus.getDefault().post(CategoryCollectionData(image_Height, images.get(position)))
            }
        }
        (view as ViewPager).addView(layout_menu)
        // The page view itself is the key object that the pager later passes to isViewFromObject
        // and destroyItem.
        return layout_menu
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Matches because instantiateItem returns the page view as its key.
        return view == obj
    }


    /**
     * The adapter keeps no state of its own, so there is nothing to restore.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    /**
     * Returning null means the pager saves no adapter state across recreation.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Left empty, like finishUpdate.
     */
    override fun startUpdate(container: View) {

    }
}
