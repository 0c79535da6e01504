package com.lorbelia.riva.HOME

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import io.reactivex.disposables.CompositeDisposable
import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.halilibo.bettervideoplayer.BetterVideoCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import android.graphics.Paint
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.api.HuaweiApiAvailability
import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.login.LoginActivity
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.google.gson.Gson
import org.json.JSONArray
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import com.bumptech.glide.request.target.ImageViewTarget
import java.util.ArrayList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import android.database.Cursor
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.MyCart.CartActivity
import org.json.JSONException
import android.os.AsyncTask
import org.apache.http.entity.StringEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONObject
import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import androidx.viewpager.widget.PagerAdapter
import com.gmail.samehadar.iosdialog.utils.DialogUtils

/**
 * One page of the story pager, and the StoriesProgressView listener for it: the progress view
 * calls onNext, onPrev and onComplete as segments end or are tapped. The host activity must be a
 * TimeStoryFragmentActivity, because the close button, the previous page step and the next page
 * step all cast mActivity to it. Instances should come from newInstance, so that the arguments
 * onCreate reads with requireArguments are present.
 */
class StoryFragment() : Fragment(), StoriesProgressView.StoriesListener {
    /**
     * Copy of the last value passed to setUserVisibleHint.
     */
    var mUserVisibleHint: Boolean = false

    /**
     * Bound in onCreateView and null before that. setUserVisibleHint tests it before calling
     * resetStory; every other use applies !! and so assumes the view already exists.
     */
    var storiesProgressView: StoriesProgressView? = null
    private var relMain: RelativeLayout? = null
    private var imgClose: ImageView? = null
    private var lnrSwipe: LinearLayout? = null
    private var swipeUp: View? = null
    /**
     * Holds the inflated video item of the current story, if there is one. The pause, resume and
     * release loops walk its children and look up R.id.videoTimeline in each. lnrImages holds the
     * image item instead, and setTimeLine clears both before it adds a new one.
     */
    var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null

    /**
     * Milliseconds, 500 by default, that the touch listeners add to pressTime and compare with the
     * time of release.
     */
    internal var limit = 500L

    /**
     * Number of progress segments, one per timeline item; set from arrTimeLine.size in onCreate
     * and again in resetStory, before it is passed to setStoriesCount.
     */
    private var PROGRESS_COUNT = 0

    var pager: AutoScrollViewPager? = null
    var viewPagerIndicator: InstaDotView? = null
    /**
     * Index of this page in the story pager, from the "post" argument. onCreateView starts the
     * stories at once only when it equals fragment_post.
     */
    var position = 0

    /**
     * Set in onCreate and used as the Context for dialogs, Glide, Helper and intents. Many calls
     * apply !! to it, so they must run while the fragment is attached.
     */
    private var mActivity: Activity? = null
    private var helper: Helper? = null
    private var globalClass: Global? = null
    /**
     * One bag for the product details, wishlist and cart requests. loadProductDetail clears it and
     * onDestroy disposes it; either one drops whatever answers were still pending.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strImgae: String? = null

    /**
     * Only consulted before add to bag and before the options request in setAttributeOptions.
     */
    private var cd: ConnectionDetector? = null

    /**
     * Holds the product detail model once loadProductDetailResult has run; updateConfigOpts reads
     * the configurable_option list of its first element as the full set of options.
     */
    private var arrList: ArrayList<ProductDetailData>? = null
    /**
     * Options list from the last setAttributeOptions call. asyncConfig.onPostExecute uses it to
     * disable the later rows after an empty or failed answer.
     */
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    /**
     * Options taken from the model when the details load. updateConfigOpts looks at the attributes
     * of index 1 only when this list holds exactly two options.
     */
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    /**
     * arrListType and arrListValues hold one slot per option row, in row order. arrListType keeps
     * the row's type, and arrListValues starts as the same type name and is then overwritten with
     * the chosen value, or "" after a deselect. showConfig(view) joins the two into "type :
     * value," pairs.
     */
    private var arrListType: ArrayList<String>? = null
    var arrListValues: ArrayList<String>? = null
    /**
     * Product ids read from the local wishlist table by getWishlistIds, on resume and after each
     * wishlist change. showProduct and showProductList set is_wishList on products whose id is in
     * this list, so it must be filled before either runs.
     */
    private var arrListWishList: ArrayList<String>? = null
    /**
     * The four grids below run in parallel: the outer index is the option row and the inner index
     * is the attribute within that row. Bool holds the selection flags, Text and Layout the chip
     * views, and Type the "Color" or "Size" style tag. setConfig rebuilds all four together, and
     * every reset or select helper indexes them with the same [row][attribute] pair, so they must
     * keep the same shape.
     */
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    /**
     * Set together with bool_view when a product sheet or the product list opens, and cleared by
     * their dismiss listeners.
     */
    var boolSwiped = false
    /**
     * Guards showProduct and showProductList against opening a second sheet while one is up. The
     * grid adapter clears it before an item tap, so a product sheet can open over the list.
     */
    private var bool_view = false
    private var bounce_anim: Animation? = null
    /**
     * btmSheetConfig holds the options sheet built by showConfig(), btmSheetList the product grid
     * from showProductList, and btmSheetProduct the single product sheet from showProduct. Each is
     * replaced by a new dialog every time its builder runs, and the snackbars in handleWish and
     * handleDelWish go to whichever of them is showing.
     */
    private var btmSheetConfig: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var btmSheetProduct: BottomSheetDialog? = null
    /**
     * Pager position passed as "frag_post"; compared with position in onCreateView.
     */
    var fragment_post = 0
    private var image: ImageView? = null
    /**
     * densityDpi divided by 6, set in onCreate.
     */
    var length = 0f
    private var linCustomOpt: LinearLayout? = null
    lateinit var listener: View.OnTouchListener
    private var loading: Dialog? = null
    /**
     * Product detail parsed by loadProductDetailResult. It is null until the details answer
     * arrives, and showConfig(view) shows an error snackbar while it is still null.
     */
    private var model: ProductDetailData? = null
    fun getModel(): ProductDetailData? = model
    fun setModel(model: ProductDetailData?) {
        this.model = model
    }
    /**
     * Receives the same model object once the details load.
     */
    private var modelReset: ProductDetailData? = null
    fun setModelReset(model: ProductDetailData?) {
        modelReset = model
    }
    private var pagerCurrentItem = 0
    /**
     * Time in milliseconds of the latest pause: set by the touch listeners, the swipes, the sheets
     * and every story change.
     */
    internal var pressTime: Long = 0
    private var progressBar: ProgressBar? = null
    private var progressBarStatic: ProgressBar? = null
    private var relImage: RelativeLayout? = null
    private var relLoading: RelativeLayout? = null
    private var relProduct: RelativeLayout? = null
    var reverse: View? = null
    private var screenHeight = 0
    private var screenWidth = 0
    private var shake_anim: Animation? = null
    var skip: View? = null
    /**
     * Index into arrTimeLine of the item on screen. onNext and onPrev move it, and resetStory sets
     * it to 0 or to the position saved in AppController.
     */
    private var storyCounter = 0
    private var togWishListProduct: ToggleButton? = null
    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    /**
     * Story items for this page, taken from the arguments. onCreateView writes each item's
     * duration into these objects before any of them is shown.
     */
    var arrTimeLine = ArrayList<TimeLineModel>()
    /**
     * Product id and wishlist item id for the pending wishlist request. The item id is only filled
     * for deletes, from the local wishlist table; handleWish also sends both in its Facebook
     * event.
     */
    private var strWishProductID = ""
    private var strWishItemID = ""
    /**
     * Refreshed from preferences in every onResume. An empty value means no user, and add to bag
     * then writes to the local cart instead of calling the server.
     */
    var strUserId = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strWishFinalPrice: String? = ""
    /**
     * Index of the color chip last tapped while that color had images.
     */
    private var imagePost = 0
    /**
     * Comma list of the option types still to choose, built while the details are parsed; for rows
     * Color then Size it reads "Color, Size". The selection handlers strip a type out when it is
     * chosen, and reset it when every choice is done or undone.
     */
    internal var strConfigType: String? = ""
    /**
     * Copy of strConfigType taken after the details load; asyncConfig and the 500 path restore
     * strConfigType from it.
     */
    private var strConfigTypeResuseble = ""
    /**
     * True while no option row has more than one attribute; setConfig then presets the rows
     * instead of waiting for taps.
     */
    internal var bool_single_item = true
    /**
     * strAttributeId and strOptionId are lists with a trailing comma, such as "93,142,", built by
     * setAttributeOptions and sent by asyncConfig. Both are cleared and rebuilt on every call.
     */
    private var strAttributeId = ""
    private var strOptionId = ""
    /**
     * Entity id of the child product that matches the chosen options, as named by the options
     * answer. It stays "" until the answer resolves to a single product, and add to bag uses it
     * for configurable products.
     */
    private var strConfigProdId = ""
    /**
     * Remaining quantity that came with strConfigProdId; 1 when the answer leaves it out.
     */
    private var intRmngQty = 1
    /**
     * Image stored on the model for a local cart entry: the first gallery image, or the image of
     * the chosen color.
     */
    var strConfigImage = ""
    private var strVideoUrl = ""
    private var strPrice = ""
    /**
     * Entity id of the loaded product. handleResponse copies it back into strProductId, which
     * showConfig(view) had replaced with the child id.
     */
    private var strProductId_Reusable = ""
    /**
     * Index of the selected color attribute and of the selected size attribute; -1 means none is
     * selected.
     */
    var color_position = -1
    var size_position = -1
    /**
     * Row index given to the last setAttributeOptions call; onPostExecute disables the rows after
     * it when the answer has no options.
     */
    private var globalPost: Int? = 0
    /**
     * Id of the product opened in the sheet. It is sent as the parent id with cart adds and passed
     * to the detail screen.
     */
    private var strParentId = ""

    /**
     * Reads the page's data before any view exists: the items, the two pager positions and an
     * image string from the arguments, along with the helpers that later methods use with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Global needs the activity. onCreate runs after the fragment is attached, so activity is
        // set at this point.
        mActivity = activity
        globalClass = Global(mActivity!!)

        // The key names match newInstance. The cast is unchecked, so the bundle must really hold
        // an ArrayList of TimeLineModel.
        arrTimeLine = requireArguments().getSerializable("arrList") as ArrayList<TimeLineModel>
        position = requireArguments().getInt("post")
        fragment_post = requireArguments().getInt("frag_post")
        strImgae = requireArguments().getString("image")

        mCompositeDisposable = CompositeDisposable()

        // One progress segment per item; four items give four segments.
        PROGRESS_COUNT = arrTimeLine.size

        helper = Helper(mActivity)
        cd = ConnectionDetector(mActivity)

        // At 480 dpi this gives 480 / 6 = 80f.
        length = (resources.displayMetrics.densityDpi / 6).toFloat()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_story, container, false)

        // The screen size in pixels sizes the full-screen story image and, in showProduct, the
        // product image and pager.
        val displayMetrics = resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        // Every view looked up here is bound before the listeners and story methods run, and they
        // rely on that through their !! uses.
        storiesProgressView = view.findViewById<View>(R.id.storiesProgressView) as StoriesProgressView
        relMain = view.findViewById(R.id.relMain)
        imgClose = view.findViewById(R.id.imgClose)
        lnrSwipe = view.findViewById(R.id.lnrSwipe)
        swipeUp = view.findViewById(R.id.swipeUp)
        lnrVideos = view.findViewById(R.id.lnrVideos)
        lnrImages = view.findViewById(R.id.lnrImages)
        reverse = view.findViewById(R.id.reverse)
        skip = view.findViewById(R.id.skip)

        // The swipe hint stays hidden until setTimeLine knows whether the current item has
        // products.
        swipeUp!!.visibility = View.GONE
        lnrSwipe!!.visibility = View.GONE

        // The bounce animation loads once and plays forever on the swipe arrow below.
        bounce_anim = AnimationUtils.loadAnimation(mActivity, R.anim.bounce_anim)

        // Video items last (video_time_period + 1) seconds and everything else lasts 5 s. A 14 s
        // video gives (14 + 1) * 1000 = 15000 ms, and an image gives 5000 ms.
        if (arrTimeLine.size>0) {
            for (j in arrTimeLine.indices) {
                if (arrTimeLine[j].media_type == "V") {
                    arrTimeLine[j].duration =  (arrTimeLine[j].video_time_period + 1 )* 1000
                } else {
                    arrTimeLine[j].duration = 5000
                }
            }
        }

        // Only the page the pager opened on, while visible, starts here; every other page starts
        // from resetStory when setUserVisibleHint reports it visible. The bar is paused at once,
        // and the image listener or the video toggle resumes it.
        if (position == fragment_post && userVisibleHint) {
            storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
            storiesProgressView!!.setStoryDuration(arrTimeLine[0].duration)
            storiesProgressView!!.setStoriesListener(this)
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pauseView()

            setTimeLineZero(storyCounter)
        }

        val txtSwipe = view.findViewById<View>(R.id.txtSwipe) as TextView
        txtSwipe.typeface = AppController.getInstance().getSemiBold()
        txtSwipe.setShadowLayer(10F, -2F, -2F, Color.GRAY)
        val imgSwipeArrow = view.findViewById<View>(R.id.imgSwipeArrow) as ImageView
        imgSwipeArrow.setColorFilter(Color.parseColor("#ffffff"))
        // INFINITE makes the arrow bounce for as long as the view lives.
        bounce_anim!!.repeatCount = Animation.INFINITE
        imgSwipeArrow.startAnimation(bounce_anim)

        imgClose!!.setColorFilter(Color.parseColor("#ffffff"))

        // Close releases every video player before leaving through the host activity's back
        // handling; a failing lookup is printed and the screen still closes.
        imgClose!!.setOnClickListener {
            try {
                // The range 0..childCount - 1 is empty when no video is shown, so image items skip
                // the loop.
                for (j in 0..lnrVideos!!.childCount - 1) {
                    lnrVideos!!.getChildAt(j)?.let {
                        (it.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer).release()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            (mActivity as TimeStoryFragmentActivity).onBackPressed()
        }

        // skip and reverse are two touch areas with the same press and hold handling. A tap on
        // skip goes forward and a tap on reverse goes back, and an upward swipe on either opens
        // the products of the current item.
        skip!!.setOnTouchListener(object : OnSwipeTouchListenerSkip(mActivity!!) {
            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                // One product opens its sheet directly, several open the grid list, and with none
                // the pause made above is undone.
                if (arrTimeLine[storyCounter].products.size == 1) {
                    showProduct(arrTimeLine[storyCounter].products[0], false)
                }else if (arrTimeLine[storyCounter].products.size > 1) {
                    showProductList(arrTimeLine[storyCounter])
                }else{
                    storiesProgressView!!.resume()
                }

            }
        })

        // Same swipe handling as the skip area above; only the tap action differs.
        reverse!!.setOnTouchListener(object : OnSwipeTouchListenerReverse(mActivity!!) {
            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                if (arrTimeLine[storyCounter].products.size == 1) {
                    showProduct(arrTimeLine[storyCounter].products[0], false)
                }else if (arrTimeLine[storyCounter].products.size > 1) {
                    showProductList(arrTimeLine[storyCounter])
                }else{
                    storiesProgressView!!.resume()
                }

            }
        })

        return view
    }

    companion object {

        /**
         * Builds a page with the bundle onCreate reads: "post" is this page's index, "arrList" its
         * items and "frag_post" the page the pager opened on.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean,
                        img: String): StoryFragment {
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            // Stored with putSerializable but holding an Integer, so getInt in onCreate still
            // reads it.
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)

            val fragment = StoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Shows item position of arrTimeLine: it releases and removes the old video player, clears
     * both containers, gives the progress bar this item's duration and shows the swipe hint only
     * when the item has products, then inflates an image or video view. A media_type other than
     * "I" or "V" leaves both containers empty. The bar stays paused until the image finishes
     * loading or the video control is toggled.
     */
    private fun setTimeLineZero(position: Int) {

        Global.storyView()

        // Players are released while their views are still attached; after removeAllViews they
        // could no longer be found through lnrVideos.
        if(lnrVideos?.childCount!! > 0) {
            val viewSize = lnrVideos?.childCount!!
            for (i in 0 until viewSize) {
                val mView = lnrVideos!!.getChildAt(i)
                if (mView != null) {
                    mView.findViewById<BetterVideoPlayer>(R.id.videoTimeline)!!.release()
                }
            }

        }
        lnrVideos!!.removeAllViews()
        lnrImages!!.removeAllViews()

       val storyDetailData= arrTimeLine

        val css = storiesProgressView!!
        // The duration must be on the bar before this segment runs; the values were written in
        // onCreateView.
        css.setStoryDuration(storyDetailData[position].duration !!)

        // INVISIBLE hides the hint but keeps its space, unlike GONE.
        if(arrTimeLine[position].products.size >=1){
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        }else{
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }

        // Image item: a full-screen image with a spinner that stops once the load ends.
        if (arrTimeLine[position].media_type == "I") {
            val itemView = layoutInflater.inflate(R.layout.item_images, null)
            val imageView = itemView.findViewById<ImageView>(R.id.imageTimeLine)
            val spin = itemView.findViewById<CamomileSpinner>(R.id.spinTime)
            spin.start()
            // The image view is sized to the full screen in pixels, matching the override size of
            // the Glide request.
            val llParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageView.layoutParams = llParams
            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE

            // A null or empty image falls back to Global.strNoImage, and the image cross-fades in
            // over 800 ms.
            Glide.with(mActivity!!)
                 .load(if (arrTimeLine[position].image != null && arrTimeLine[position].image  != "") arrTimeLine[position].image else Global.strNoImage)
                    .override(screenWidth, screenHeight)
                    .listener(object : RequestListener<Drawable> {
                        // A failed load only stops the spinner; resumeView is called only from
                        // onResourceReady.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            spin.stop()
                            return false
                        }

                        // the story stays paused until its image is shown
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            spin.stop()
                            storiesProgressView!!.resumeView()
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade(800))
                    .into(imageView)
            // Video item: the player is prepared here and plays only after its control is toggled.
            lnrImages!!.addView(itemView)

        }else if (arrTimeLine[position].media_type == "V") {
            val itemView = layoutInflater.inflate(R.layout.item_videos, null)
            val videoTimeline = itemView.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
            lnrVideos!!.visibility = View.VISIBLE
            lnrImages!!.visibility = View.GONE
            // Controls start hidden and hide again while playing.
            videoTimeline.setHideControlsOnPlay(true)
            videoTimeline.hideControls()

            // media_file is parsed as a URI; image items use the image field instead.
            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))

            // Play state of this item only; each call builds a new callback with a new flag, so it
            // starts false for every item.
            var strIsPlay = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer) {

                }

                override fun onPaused(player: BetterVideoPlayer) {

                }

                override fun onPreparing(player: BetterVideoPlayer) {

                }

                // Pausing as soon as the player is prepared keeps the video still until the first
                // control toggle.
                override fun onPrepared(player: BetterVideoPlayer) {
                    player.pause()

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onError(player: BetterVideoPlayer, e: java.lang.Exception) {

                }

                override fun onCompletion(player: BetterVideoPlayer) {

                }

                // The first toggle starts the video and the bar; the next pauses the video, seeks
                // it back to 0 and pauses the bar, and further toggles alternate the same way.
                override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {

                    if (strIsPlay) {
                        videoTimeline.pause()
                        strIsPlay = false
                        videoTimeline.seekTo(0)
                        storiesProgressView!!.pauseView()
                    } else {
                        strIsPlay = true
                        videoTimeline.start()
                        storiesProgressView!!.resumeView()
                    }
                }
            })

            lnrVideos!!.addView(itemView)
        }

    }
    /**
     * Same media build as setTimeLineZero. onNext and onPrev call it to step between items within
     * this page.
     */
    private fun setTimeLine(position: Int) {

        Global.storyView()

        // Releases the previous item's players before their views are removed.
        if(lnrVideos?.childCount!! > 0) {
            val viewSize = lnrVideos?.childCount!!
            for (i in 0 until viewSize) {
                val mView = lnrVideos!!.getChildAt(i)
                if (mView != null) {
                    mView.findViewById<BetterVideoPlayer>(R.id.videoTimeline)!!.release()
                }
            }

        }
        lnrVideos!!.removeAllViews()
        lnrImages!!.removeAllViews()

        val storyDetailData= arrTimeLine

        val css = storiesProgressView!!
        // Gives the bar the duration onCreateView computed for this item.
        css.setStoryDuration(storyDetailData[position].duration !!)

        if(arrTimeLine[position].products.size >=1){
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        }else{
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }

        // Image item; onResourceReady below resumes the bar once the image shows.
        if (arrTimeLine[position].media_type == "I") {
            val itemView = layoutInflater.inflate(R.layout.item_images, null)
            val imageView = itemView.findViewById<ImageView>(R.id.imageTimeLine)
            val spin = itemView.findViewById<CamomileSpinner>(R.id.spinTime)
            spin.start()
            val llParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageView.layoutParams = llParams
            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE

            // A null or empty image falls back to Global.strNoImage.
            Glide.with(mActivity!!)
                    .load(if (arrTimeLine[position].image != null && !(arrTimeLine[position].image)!!.equals("")) arrTimeLine[position].image else Global.strNoImage)
                    .override(screenWidth, screenHeight)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            spin.stop()
                            return false
                        }

                        // the story stays paused until its image is shown
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            spin.stop()
                            storiesProgressView!!.resumeView()
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade(800))
                    .into(imageView)
            lnrImages!!.addView(itemView)

        }else if (arrTimeLine[position].media_type == "V") {
            val itemView = layoutInflater.inflate(R.layout.item_videos, null)
            val videoTimeline = itemView.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
            lnrVideos!!.visibility = View.VISIBLE
            lnrImages!!.visibility = View.GONE
            videoTimeline.setHideControlsOnPlay(true)
            videoTimeline.hideControls()

            // Video source comes from media_file.
            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))

            var strIsPlay = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer) {

                }

                override fun onPaused(player: BetterVideoPlayer) {

                }

                override fun onPreparing(player: BetterVideoPlayer) {

                }

                // Holds the video until the user toggles the controls.
                override fun onPrepared(player: BetterVideoPlayer) {
                    player.pause()

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onError(player: BetterVideoPlayer, e: java.lang.Exception) {

                }

                override fun onCompletion(player: BetterVideoPlayer) {

                }

                // Alternates between play with the bar running and pause with a rewind to 0 and
                // the bar paused.
                override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {

                    if (strIsPlay) {
                        videoTimeline.pause()
                        strIsPlay = false
                        videoTimeline.seekTo(0)
                        storiesProgressView!!.pauseView()
                    } else {
                        strIsPlay = true
                        videoTimeline.start()
                        storiesProgressView!!.resumeView()
                    }
                }
            })

            lnrVideos!!.addView(itemView)
        }

    }

    /**
     * Restarts the bar for this page when it becomes visible. The old bar is destroyed with its
     * listener detached, so the tear-down sends no callbacks to this fragment; the new run begins
     * paused at storyCounter and the media for that item is built.
     */
    private fun resetStory() {
        storiesProgressView!!.destroy()
        storiesProgressView!!.setStoriesListener(null)

        // When AppController.is_back is set, the saved story_position is used; otherwise the page
        // starts at its first item. Both values are reset at the end, so a later reset starts at 0
        // again.
        if(AppController.instance.is_back){
            storyCounter = AppController.instance.story_position
        }else{
            storyCounter = 0
        }

        // Recounted in case arrTimeLine changed since onCreate.
        PROGRESS_COUNT = arrTimeLine.size

        storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
        storiesProgressView!!.setStoryDuration(arrTimeLine[storyCounter].duration )
        // isComplete is cleared so the new run can reach onComplete again.
        storiesProgressView!!.isComplete = false
        storiesProgressView!!.setStoriesListener(this)
        storiesProgressView!!.startStories(storyCounter)
        pressTime = System.currentTimeMillis()
        // Paused until the media built by setTimeLineZero is ready.
        storiesProgressView!!.pauseView()
        setTimeLineZero(storyCounter)

        AppController.instance.is_back = false
        AppController.instance.story_position = 0
    }
    /**
     * Called by the bar when a segment ends or skip is tapped: it pauses, moves to the next item
     * and builds it. Any exception, such as an index past the last item, is caught and dropped.
     */
    override fun onNext() {
           try {
        pressTime = System.currentTimeMillis()

        storiesProgressView!!.pauseView()
               // After the increment the counter is at least 1.
               storyCounter++
           if(storyCounter != 0){
               setTimeLine(storyCounter)
           }

           }catch (e:Exception){

           }

    }

    /**
     * Steps back one item when there is one. On the first item it asks the host to show the
     * previous page; when that succeeds this page's bar is torn down, and when it does not, the
     * bar restarts on the first item. Exceptions are caught and dropped.
     */
    override fun onPrev() {
          try {
              // With storyCounter 2 this moves to item 1; with storyCounter 0 the else branch
              // runs.
              if (storyCounter - 1 >= 0) {
                  pressTime = System.currentTimeMillis()
                  storiesProgressView!!.pauseView()
                  storyCounter--
                  setTimeLine(storyCounter)
              } else {
                  // With no activity, the NullPointerException thrown here is caught by the catch
                  // at the end.
                  if (mActivity == null) {
                      throw NullPointerException("null cannot be cast to non-null type com.lorbelia.riva.HOME.TimeStoryFragmentActivity")
                  }
                  // true means the host moved to another page, which restarts its own bar when it
                  // becomes visible.
                  if ((mActivity as TimeStoryFragmentActivity).swipePreviousPage()) {
                      storiesProgressView!!.destroy()
                      storiesProgressView!!.setStoriesListener(null)
                  } else {
                      // Still on the first page: the bar is rebuilt for all items and the first
                      // one is shown again, paused until its media is ready.
                      storiesProgressView!!.destroy()
                      storiesProgressView!!.setStoriesListener(null)
                      storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
                      storiesProgressView!!.setStoryDuration(arrTimeLine[0].duration )
                      storiesProgressView!!.setStoriesListener(this)
                      pressTime = System.currentTimeMillis()

                      storiesProgressView!!.pauseView()
                      setTimeLineZero(storyCounter)
                  }
              }
          }catch (e:Exception){

          }

    }

    /**
     * All segments are done; the host moves the pager to the next page.
     */
    override fun onComplete() {

        (mActivity as TimeStoryFragmentActivity).swipeNextPage()

    }

    /**
     * The pager calls this as pages become visible. resetStory runs only once onCreateView has
     * bound the bar; the first visible page is started in onCreateView instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUserVisibleHint = isVisibleToUser
        if (mUserVisibleHint && storiesProgressView != null) {
            resetStory()
        }
    }

    /**
     * Each call stores a new dialog in loading, and dismissProgress closes whichever one loading
     * holds.
     */
    private fun showProgress() {
        loading = Dialog(mActivity!!, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        // Touches outside do not close the dialog; only dismissProgress does.
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Safe to call when no dialog was ever shown.
     */
    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    /**
     * "Add" sends the strWishProductID field to addwishlistproduct, and any other type sends
     * strWishItemID to deletewishlistproduct. Callers set both fields before calling. Answers
     * arrive on the main thread through handleWish or handleDelWish, and any error only closes the
     * progress dialog.
     */
    @SuppressLint("CheckResult")
    private fun adddelWishlist(strType: String, strWishProductID: String, name: String, finalPrice: String) {

        showProgress()
        Global.itemAddedWishlistInsider(strProductName,strProductId,"",strWishProductID)
        val mService = RequestInterface.create()
        // The comparison is case sensitive: "add" would go down the delete path.
        if (strType.equals("Add")) {
            val addWishlist = AddToWishLishModel(strUserId, this.strWishProductID, "1", "",AppController.instance.storeCode!!)
            if (mCompositeDisposable != null) {
                // Skipped once the bag is null; the request then never runs and the progress
                // dialog stays up.
                mCompositeDisposable!!.add(
                        mService.addToWishlist(globalClass!!.getDOMAIN() + "customer/addwishlistproduct", addWishlist).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { wishlistModel -> handleWish(wishlistModel) }
                                ) { error -> handleWishListError(error) })
            }
        } else {
            // Delete needs the wishlist item id, which showProductWishClick or the grid adapter
            // reads from the local table.
            val removeWList = RemoveFromWishList(strUserId, strWishItemID,AppController.instance.storeCode!!)
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                        mService.removeFromWishlist(globalClass!!.getDOMAIN() + "customer/deletewishlistproduct", removeWList)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { wishListModel -> handleDelWish(wishListModel) }
                                ) { error -> handleWishListError(error) })
            }
        }

    }

    /**
     * Shows the server message on the sheet that is showing, the product sheet first and then the
     * list. On status "200" it rewrites the local wishlist table from the items in the answer,
     * reloads the id list and sends analytics events. Other statuses only show the message.
     */
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        // When the product sheet exists but is hidden, the list sheet is tried next.
        if (btmSheetProduct != null) {
            if (btmSheetProduct!!.isShowing) {
                wishlistModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetProduct!!.window!!.decorView, it, Snackbar.LENGTH_LONG ).setAction("Action", null)
                    snackbar.show()
                }
            } else if (btmSheetList != null) {
                if (btmSheetList!!.isShowing) {
                    wishlistModel.message?.let {
                        val snackbar: Snackbar =
                            Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                        snackbar.show()
                    }
                }
            }
        } else if (btmSheetList != null) {
            if (btmSheetList!!.isShowing) {
                wishlistModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            }
        }
        // The status is compared as the string "200".
        if (wishlistModel.status.equals("200")) {
            val helper = Helper(mActivity)
            // The whole table is replaced, so the local wishlist mirrors the server list returned
            // with this answer.
            helper.deleteAll("wishlist")
            val intWishList = wishlistModel.items?.size as Int
            if (intWishList > 0) {
                for (i in 0 until intWishList) {
                    helper.insertProductsToWishlist(
                        wishlistModel.items!![i]?.item_id,
                        wishlistModel.items!![i]?.entity_id
                    )
                }
            }
            // Refreshes arrListWishList, so the next sheet or grid marks products correctly.
            getWishlistIds()
            val strCurrency = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            val strCurrencyCode = AppController.instance.getISOCode3()
            globalClass!!.Add_Fb_Event(
                mActivity!!,
                strCurrencyCode,
                strWishProductID,
                strWishItemID,
                strProductName,
                strWishFinalPrice,
                "Wishlist"
            )
            try {
                // A result of 0 means Huawei Mobile Services are available, so the event goes to
                // HiAnalytics; on every other result it goes to Firebase Analytics. Any exception
                // in either path is caught, so analytics never stops the wishlist update.
                val flag = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!)
                if (flag == 0) {
                    val instance: HiAnalyticsInstance = HiAnalytics.getInstance(mActivity!!)
                    val parameters = Bundle().apply {
                        putString("\$ProductId", strProductId)
                        putString("\$ProductName", strProductName)
                        // A price that is not numeric throws here; the catch below then skips the
                        // event.
                        putDouble("\$Price", strWishFinalPrice?.toDouble() ?: 0.0)
                        putString("\$CurrName", strCurrencyCode)
                    }
                    instance.onEvent("\$AddProduct2WishList", parameters)
                } else {
                    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)
                    val params = Bundle().apply {
                        putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                        putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                        putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                        putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
                    }
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same message and table refresh as handleWish, for a removal; no analytics event is sent.
     */
    private fun handleDelWish(wishListModel: WIshListtemData) {
        dismissProgress()
        if (btmSheetProduct != null) {
            if (btmSheetProduct!!.isShowing) {
                wishListModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetProduct!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            } else if (btmSheetList != null) {
                if (btmSheetList!!.isShowing) {
                    wishListModel.message?.let {
                        val snackbar: Snackbar =
                            Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                        snackbar.show()
                    }
                }
            }
        } else if (btmSheetList != null) {
            if (btmSheetList!!.isShowing) {
                wishListModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            }
        }
        // The server returns the remaining list, so deleting and reinserting leaves the table
        // without the removed product.
        if (wishListModel.status.equals("200")) {
            val helper = Helper(mActivity)
            helper.deleteAll("wishlist")
            val intWishList = wishListModel.items?.size as Int
            if (intWishList > 0) {
                for (i in 0 until intWishList) {
                    helper.insertProductsToWishlist(
                        wishListModel.items!![i]?.item_id,
                        wishListModel.items!![i]?.entity_id
                    )
                }
            }
            getWishlistIds()
        }
    }

    /**
     * Only closes the progress dialog; the toggle keeps the state set before the request.
     */
    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }

    /**
     * Opens the single product sheet unless a sheet is already open. It pauses the story and its
     * videos, sizes the image area, starts the detail load and builds the options sheet, then
     * fills the name and wishlist state. show_back is true when the sheet is opened from the
     * product grid. Dismissing the sheet resumes the story and its videos.
     */
    private fun showProduct(timeModel: TimeLineProduct, show_back: Boolean) {
        // bool_view stays true until the dismiss listener below runs, so swipes in the meantime
        // open nothing.
        if (!bool_view) {
            boolSwiped = true
            bool_view = true

            val view: View = layoutInflater.inflate(R.layout.dialog_product, null)
            // A new dialog each time, replacing any earlier product sheet in btmSheetProduct.
            btmSheetProduct = BottomSheetDialog(mActivity!!)

            btmSheetProduct!!.setContentView(view)
            btmSheetProduct!!.setCanceledOnTouchOutside(true)
            btmSheetProduct!!.setCancelable(true)
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            // The peek height is the screen height, so the sheet opens at full height.
            val bottomSheetBehavior = BottomSheetBehavior.from((view.parent as View))
            bottomSheetBehavior.setPeekHeight(screenHeight)

            // pressTime records the moment of the pause, as in the touch listeners.
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()
            // Every video in the story container is paused while the sheet covers it.
            if (lnrVideos!!.childCount > 0) {
                for (i in 0 until lnrVideos!!.childCount) {
                    val relBase = lnrVideos!!.getChildAt(i)
                    if (relBase != null) {
                        val videoPlayer = relBase.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
                        videoPlayer.pause()
                    }
                }
            }

            relProduct = view.findViewById(R.id.relProduct)
            relProduct!!.visibility = View.VISIBLE
            val imageView: ImageView = view.findViewById(R.id.imgProduct)
            txtFinalPrice = view.findViewById(R.id.txtFinalPrice)
            txtRegularPrice = view.findViewById(R.id.txtRegularPrice)
            txtDiscountPrice = view.findViewById(R.id.txtDiscountPrice)
            val txtProductName: TextView = view.findViewById(R.id.txtProductName)
            togWishListProduct = view.findViewById(R.id.togWishListProduct)
            val imgBack = view.findViewById<ImageView>(R.id.imgBack)
            val imgClose = view.findViewById<ImageView>(R.id.imgClose)
            val txtDetails = view.findViewById<TextView>(R.id.txtDetails)

            // With a 1080 px wide screen, width = 1080 / 2 + 130 = 670 and height = (670 *
            // 1.4).toInt() = 938. ImagePagerAdapter sizes its pages with the same formula.
            val width = screenWidth / 2 + 130
            val height = (width * 1.4).toInt()

            // The back arrow only makes sense over the grid, so it is hidden when the sheet opens
            // straight from a swipe.
            if (show_back) {
                imgBack.visibility = View.VISIBLE
            } else {
                imgBack.visibility = View.INVISIBLE
            }
            txtSoldOut = view.findViewById(R.id.txtSoldOut)
            txtCart = view.findViewById(R.id.txtCart)
            pager = view.findViewById(R.id.pager)
            viewPagerIndicator = view.findViewById(R.id.viewPagerIndicator)
            relImage = view.findViewById(R.id.relImage)
            relLoading = view.findViewById(R.id.relLoading)

            // The loading area is the full width and 120 px taller than the image.
            val relLoadingLayoutParams = RelativeLayout.LayoutParams(screenWidth, height + 120)
            relLoading!!.layoutParams = relLoadingLayoutParams

            // The pager reuses the same params object, so it also gets the full width and the
            // image height, centred.
            val relImageLayoutParams = RelativeLayout.LayoutParams(screenWidth, height)
            relImage!!.layoutParams = relImageLayoutParams
            relImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

            pager!!.layoutParams = relImageLayoutParams

            val layoutParams = RelativeLayout.LayoutParams(width, height)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView.layoutParams = layoutParams

            // Both start as the opened product. strProductId is later replaced by a child id in
            // showConfig(view) and put back by handleResponse.
            strProductId = timeModel.product_id.toString()
            strParentId = timeModel.product_id.toString()

            // The load starts first, but its answer is posted to the main thread and handled only
            // after this method returns, by which time showConfig has built the views that
            // loadProductDetailResult writes into (txtAddToCart, txtOverlay, linCustomOpt and
            // progressBarStatic).
            loadProductDetail(timeModel.product_id.toString())
            // Builds the options sheet without showing it; txtCart shows it.
            showConfig()

            txtProductName.text = timeModel.name
            txtProductName.isAllCaps = true
            // The regular price is struck through; loadProductDetailResult shows it only when a
            // discount applies.
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
            txtProductName.typeface = AppController.instance.getSemiBold()
            txtRegularPrice!!.typeface = AppController.instance.getBoldFont()
            txtDiscountPrice!!.typeface = AppController.instance.getBoldFont()
            txtCart!!.typeface = AppController.instance.getButtonFont()
            txtDetails.typeface = AppController.instance.getButtonFont()
            txtSoldOut!!.typeface = AppController.instance.getButtonFont()
            // These feed the wishlist request and the analytics in handleWish.
            strWishFinalPrice = timeModel.final_price
            strWishProductID = timeModel.product_id.toString()

            // arrListWishList must already be filled; onResume calls getWishlistIds before any
            // swipe can reach this point.
            val intRecentProducts = arrListWishList!!.size
            if (intRecentProducts > 0) {
                for (j in 0 until intRecentProducts) {
                    if (timeModel.product_id.toString() == arrListWishList!![j]) {
                        timeModel.is_wishList = true
                        break
                    }
                }
            }

            // The toggle reflects is_wishList, which may also have been set by an earlier visit or
            // by showProductList.
            if (togWishListProduct != null) {
                togWishListProduct!!.isChecked = timeModel.is_wishList
            }

            // Records the name and clears the item ID for the analytics call in handleWish, which
            // uses these fields once the server replies, then adds or removes the product.
            togWishListProduct!!.setOnClickListener {
                strWishItemID = ""
                strProductName = timeModel.name!!
                showProductWishClick(timeModel, this, it)
            }

            // Image paths arrive without a scheme, so "http:" is put in front; a null or empty
            // image uses Global.strNoImage.
            Glide.with(mActivity!!).load(if (timeModel.image != null && timeModel.image != "") "http:${timeModel.image}"
                else Global.strNoImage).override(width,height).listener(ShowProductImageListener()).into(imageView)

            // txtCart opens the options sheet built by showConfig above.
            txtCart!!.setOnClickListener {
                // A click can arrive after the fragment is detached; the options sheet needs it
                // attached.
                if (isAdded) {
                    showProductConfigClick(this, it)
                }
            }

            // The listeners are set and the sheet is shown only while the fragment is attached.
            if (isAdded) {
                imageView.setOnClickListener {
                    if (isAdded) {
                        startActivity(Intent(mActivity, ProductDetailActivity::class.java).putExtra("id", timeModel.product_id.toString()))
                    }
                }

                txtDetails.setOnClickListener {
                    if (isAdded) {
                        startActivity(Intent(mActivity, ProductDetailActivity::class.java).putExtra("id", timeModel.product_id.toString()))
                    }
                }

                // Close and back both dismiss the sheet, which runs the dismiss listener below.
                imgClose.setOnClickListener {
                    btmSheetProduct!!.dismiss()
                }

                imgBack.setOnClickListener {
                    btmSheetProduct!!.dismiss()
                }

                // Clears both flags and resumes the bar and every video paused when the sheet
                // opened.
                btmSheetProduct!!.setOnDismissListener { di ->
                    bool_view = false
                    boolSwiped = false
                    storiesProgressView!!.resume()
                    if (lnrVideos!!.childCount > 0) {
                        for (i in 0 until lnrVideos!!.childCount) {
                            val relBase = lnrVideos!!.getChildAt(i)
                            if (relBase != null) {
                                val videoPlayer = relBase.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
                                videoPlayer.start()
                            }
                        }
                    }
                }
                btmSheetProduct!!.show()
            }
        }
    }
    /**
     * For a signed-in user the tap removes the product when it is marked and adds it otherwise,
     * flipping the toggle and is_wishList at once instead of waiting for the server. A guest gets
     * the toggle unchecked and the login screen.
     */
    private fun showProductWishClick(timeModel: TimeLineProduct,storyFragment: StoryFragment,view: View){
        if (AppController.getInstance().isLoggedIn) {

             if(timeModel.is_wishList){

                 val helper = storyFragment.helper
                 // A delete sends the wishlist item id, which comes from the local wishlist table
                 // and not from the product.
                 val itemIdFromWishList = helper!!.getItemIdFromWishList(timeModel.product_id.toString())
                 storyFragment.strWishItemID = itemIdFromWishList

                 storyFragment.adddelWishlist(
                     "Delete",
                     storyFragment.strWishProductID,
                     timeModel.name,
                     timeModel.final_price
                 )
                 // The toggle is flipped before the server answers; handleWishListError leaves it
                 // flipped if the request fails.
                 storyFragment.togWishListProduct?.isChecked =false
                 timeModel.is_wishList=false
             }
            else{
                 storyFragment.adddelWishlist(
                     "Add",
                     storyFragment.strWishProductID,
                     timeModel.name,
                     timeModel.final_price
                 )
                 storyFragment.togWishListProduct?.isChecked=true
                 timeModel.is_wishList=true
             }
        } else {
            // The toggle is forced off because nothing is saved for a guest.
            storyFragment.togWishListProduct?.isChecked=false
            val intent = Intent(storyFragment.mActivity, LoginActivity::class.java)
            storyFragment.startActivity(intent)
        }
    }

    /**
     * btmSheetConfig is created by showConfig(), which showProduct calls before this click handler
     * can fire.
     */
    private fun showProductConfigClick(storyFragment: StoryFragment, view: View){
        storyFragment.btmSheetConfig!!.show()

    }

    /**
     * Closes the story screen through the host's back handling, then opens the detail screen for
     * strParentId with the same extras as the image pager.
     */
    private fun showProductDetailClick(storyFragment: StoryFragment, view: View){
        (storyFragment.mActivity as TimeStoryFragmentActivity).onBackPressed()
        val intent = Intent(storyFragment.mActivity!!, ProductDetailActivity::class.java)
        intent.putExtra("id", storyFragment.strParentId)
        intent.putExtra("cat_id", "765")
        intent.putExtra("name", storyFragment.strProductName)
        intent.putExtra("size_guide", "")
        storyFragment.startActivity(intent)
    }

    /**
     * Same steps as showProductDetailClick: close the stories, then open the detail screen for
     * strParentId.
     */
    private fun showProductDetailFromSheet(storyFragment: StoryFragment, view: View){
        (storyFragment.mActivity as TimeStoryFragmentActivity).onBackPressed()
        val intent = Intent(storyFragment.mActivity!!, ProductDetailActivity::class.java)
        intent.putExtra("id", storyFragment.strParentId)
        intent.putExtra("cat_id", "765")
        intent.putExtra("name", storyFragment.strProductName)
        intent.putExtra("size_guide", "")
        storyFragment.startActivity(intent)
    }

    /**
     * Closes the product sheet and, if it is showing, the product list under it.
     */
    private fun dismissProductSheets(storyFragment: StoryFragment, view: View){
        storyFragment.btmSheetProduct!!.dismiss()
        if (storyFragment.btmSheetList != null) {
            if (storyFragment.btmSheetList!!.isShowing) storyFragment.btmSheetList!!.dismiss()
        }

    }

    /**
     * Only closes the product sheet; any list sheet under it stays open.
     */
    private fun dismissProductSheet(storyFragment: StoryFragment, view: View){
        storyFragment.btmSheetProduct!!.dismiss()
    }

    /**
     * Resumes the story only when no product list is still showing. If the bar never started, it
     * starts from item 0. It then clears bool_view and restarts every video.
     */
    private fun onProductSheetDismiss(storyFragment: StoryFragment,di: DialogInterface){
        storyFragment.boolSwiped = true

        // Resume the story only when the product list sheet is not open
        if (storyFragment.btmSheetList != null) {
            if (!storyFragment.btmSheetList!!.isShowing) {
                // isStarted tells a paused bar, which resumeView continues, from one that never
                // ran, which startStories begins at segment 0.
                if (storyFragment.storiesProgressView!!.isStarted) {
                    val resume = System.currentTimeMillis()
                    storyFragment.storiesProgressView!!.resumeView()

                    limit.plus(resume - pressTime)
                } else storyFragment.storiesProgressView!!.startStories(0)

                storyFragment.boolSwiped = false
            }
        }
        // No list sheet was ever built, so nothing else covers the story.
        if (storyFragment.btmSheetList == null) {
            if (storyFragment.storiesProgressView!!.isStarted) {
                val resume = System.currentTimeMillis()
                storyFragment.storiesProgressView!!.resumeView()

                limit.plus(resume - pressTime)
            } else storyFragment.storiesProgressView!!.startStories(0)

            storyFragment.boolSwiped = false
        }
        // Cleared in both paths, so the next swipe can open a sheet.
        storyFragment.bool_view = false

        // The videos were paused when the sheet opened.
        val count = storyFragment.lnrVideos!!.childCount
        if (count > 0) for (i in 0 until count) {
            val vi = storyFragment.lnrVideos!!.getChildAt(i)
            if (vi != null) {
                val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                videoPlayer.start()
            }
        }

    }

    /**
     * Opens a two-column grid of the item's products unless a sheet is already open. It pauses the
     * story and videos, marks wishlisted products and resumes everything when dismissed. A grid
     * tap clears bool_view and opens the product sheet over the list.
     */
    private fun showProductList(timeModel:TimeLineModel) {

        // Same one-sheet guard as showProduct.
        if (!bool_view) {
            boolSwiped = true
            bool_view = true
            val inflater1 = layoutInflater
            val sheetView = inflater1.inflate(R.layout.dialog_product_list, null)
            btmSheetList = BottomSheetDialog(mActivity!!)
            btmSheetList!!.setContentView(sheetView)
            btmSheetList!!.setCanceledOnTouchOutside(true)
            btmSheetList!!.setCancelable(true)
            // The product name view doubles as the close control through the click listener set
            // below.
            val root = sheetView.findViewById<View>(R.id.txtProductName) as TextView
            val parent = sheetView.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // Full screen height, so the grid opens expanded.
            behavior.peekHeight = screenHeight
            root.typeface = AppController.getInstance().semiBold
            // The pause time is recorded before the story and videos stop.
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()
            val count = lnrVideos!!.childCount
            if (count > 0) for (i in 0 until count) {
                val vi = lnrVideos!!.getChildAt(i)
                if (vi != null) {
                    val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                    videoPlayer.pause()
                }
            }
            val list = sheetView.findViewById<View>(R.id.rcyProduct) as RecyclerView
            list.visibility = View.VISIBLE
            // This is the timeline model's own list, so the is_wishList flags set below stay on
            // the items for later sheets.
            val productList = timeModel.products
            val size = productList.size
            if (size > 0) {
                for (j in 0 until size) {
                    val sizeWish = arrListWishList!!.size
                    if (sizeWish > 0) {
                        for (k in 0 until sizeWish) {
                            if (productList[j].product_id.toString() == arrListWishList!![k]) productList[j].is_wishList = true
                        }
                    }
                }
            }
            // The adapter is an inner class and works on this fragment's wishlist fields and sheet
            // methods.
            val productAdapter = ProductAdapter(
                mActivity!!,
                productList
                    ,AppController.getInstance().normalFont!!, AppController.getInstance().semiBold!!
            )

            // Two columns; ProductAdapter sizes each cell to about half the screen width.
            list.layoutManager = GridLayoutManager(mActivity, 2)
            list.adapter = productAdapter
            // Tapping the title closes the sheet and runs the dismiss listener below.
            root.setOnClickListener {btmSheetList!!.dismiss()}

            // The same resume logic as onProductSheetDismiss: resumeView for a started bar,
            // startStories(0) otherwise, then flags cleared and videos restarted.
            btmSheetList!!.setOnDismissListener {
                if (storiesProgressView!!.isStarted) {
                    val resume = System.currentTimeMillis()
                    storiesProgressView!!.resumeView()

                    limit.plus(resume - pressTime)
                } else storiesProgressView!!.startStories(0)

                bool_view = false
                boolSwiped = false
                val count1 = lnrVideos!!.childCount
                if (count1 > 0) for (i in 0 until count1) {
                    val vi = lnrVideos!!.getChildAt(i)
                    if (vi != null) {
                        val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                        videoPlayer.start()
                    }
                }
            }
            btmSheetList!!.show()
        }
    }

    /**
     * Add to bag starts hidden behind the overlay, whose tap shakes the options layout; once
     * options are chosen, add to bag adds the product.
     */
    private fun showConfig() {
        // Called from showProduct before the details arrive, so these views exist when
        // loadProductDetailResult and setConfig write into them.
        val inflater1 = layoutInflater
        val sheetView = inflater1.inflate(R.layout.dialog_configuration, null)
        // Each call builds a new dialog and replaces btmSheetConfig.
        btmSheetConfig = BottomSheetDialog(mActivity!!)
        btmSheetConfig!!.setContentView(sheetView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)

        shake_anim = AnimationUtils.loadAnimation(mActivity, R.anim.shake_anim)
        linCustomOpt = sheetView.findViewById<View>(R.id.linCustomOpt) as LinearLayout

        txtAddToCart = sheetView.findViewById<View>(R.id.txtAddBag) as TextView
        progressBarStatic = sheetView.findViewById(R.id.progressBarStatic)
        txtOverlay = sheetView.findViewById<View>(R.id.txtOverlay) as TextView
        progressBar = sheetView.findViewById(R.id.progressBar)
        txtAddToCart!!.typeface = AppController.getInstance().buttonFont
        txtOverlay!!.typeface = AppController.getInstance().buttonFont

        // The overlay does not add to the bag; its tap only plays the shake animation on the
        // option rows.
        txtOverlay!!.setOnClickListener { linCustomOpt!!.startAnimation(shake_anim) }

        // The starting state; loadProductDetailResult, setConfig and asyncConfig switch the two
        // views as the choices change.
        txtAddToCart!!.visibility = View.GONE
        txtOverlay!!.visibility = View.VISIBLE

        // The click goes to the overload that takes a View, which adds to the bag.
        txtAddToCart!!.setOnClickListener { showConfig(it) }

    }

    /**
     * Add to bag. A loaded, saleable product is added to the server cart for a signed-in user who
     * is online, or to the local cart for a guest; otherwise a snackbar explains why nothing was
     * added. Configurable products take the child id that asyncConfig resolved.
     */
    private fun showConfig(view: View) {
        if (model != null) {
            // is_saleable is 1 only when the details reported true or 1.
            if (model!!.is_saleable == 1) {
                if (model!!.getProduct_type().equals("configurable", true))
                    model!!.setEntity_id(strConfigProdId)
                // Types ["Color", "Size"] with values ["Red", "M"] give "Color : Red,Size : M,",
                // stored on the model as its options text.
                var strComb = ""
                if (arrListValues!!.size > 0) for (i in arrListValues!!.indices) {
                    strComb += arrListType!![i] + " : " + arrListValues!![i] + ","
                }
                model!!.setDbOptions(strComb)
                // A stored user id means a signed-in user, so the server cart is used.
                if (strUserId != "") {
                    if (cd!!.isConnectingToInternet) {
                        // A configurable product sends the child id; any other product sends its
                        // own entity id, or "" when that is null.
                        strProductId =
                            if (model?.getProduct_type()
                                    .equals("configurable", true)
                            ) strConfigProdId else (model?.getEntity_id()
                                ?: "")
                        addToCart()
                    } else {
                        Snackbar.make(
                            relMain!!, resources.getString(R.string.plz_chk_internet),
                            Snackbar.LENGTH_LONG
                        ).setAction("Action", null)
                            .show()
                    }
                } else {
                    // No user id: the item goes into the local cart
                    val strConfigOptionId =
                        globalClass!!.removeLastCharacter(strOptionId).split(",")
                    // Only the first option id and the first attribute id are kept for the local
                    // cart key.
                    val strOptionId1 = strConfigOptionId[0].trim()

                    val strConfigAttrId =
                        globalClass!!.removeLastCharacter(strAttributeId).split(",")

                    val strAttrId = strConfigAttrId[0].trim()
                    if (model!!.getProduct_type().equals("configurable", true))
                        model!!.setEntity_id(strConfigProdId)
                    // The remaining quantity and image from the options answer are stored on the
                    // local cart entry.
                    model!!.setRemaining_quantity(intRmngQty)
                    model!!.setImage_url(strConfigImage)
                    // strParentId links the entry to the opened product, and the key is
                    // "optionId,attributeId".
                    globalClass!!.insertUpdateCart(helper!!, model!!, strParentId, "$strOptionId1,$strAttrId")
                    btmSheetConfig!!.dismiss()
                    Global.itemAddedToCartInsider(
                        model?.getEntity_id()?:"", strProductName, model?.getFinal_price_with_tax()?:0.0, AppController.getInstance().getCurrencyCode(), java.lang.String.valueOf(model?.getImage_url())
                    )
                    Global.productAddedInsider(
                        model?.getEntity_id()?:"", strProductName,  java.lang.String.valueOf(model?.getFinal_price_with_tax()), "", "", 1
                    )
                    // The Branch commerce event carries the name, sku, tax-inclusive price and a
                    // quantity of 1.
                    val `object` = BranchUniversalObject()
                        .setContentMetadata(
                            ContentMetadata()
                                .setProductName(strProductName)
                                .setSku(model!!.getSku())
                                .setPrice(
                                    model!!.getFinal_price_with_tax(),
                                    AppController.getInstance().getCurrencyType()
                                )
                                .setQuantity(1.0)
                        )
                        .setTitle(strProductName)
                        .setCanonicalIdentifier("item/" + model!!.getEntity_id())
                    BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .addContentItems(`object`)
                        .logEvent(mActivity)

                    // The local add also ends with the continue shopping dialog.
                    continueShopping()

                }
                // Runs after the local branch only; the signed-in path reports through handleResponse.
                if (strUserId == "") {
                    Snackbar.make(
                        relMain!!, resources.getString(R.string.product_added_cart),
                        Snackbar.LENGTH_LONG
                    ).setAction("Action", null)
                        .show()
                }

            } else {
                // The product is loaded but not saleable.
                Snackbar.make(
                    relMain!!, resources.getString(R.string.out_stock),
                    Snackbar.LENGTH_LONG
                ).setAction("Action", null)
                    .show()

            }
        } else {
            // The details have not arrived yet, or their load failed.
            Snackbar.make(
                relMain!!, resources.getString(R.string.error_dialog),
                Snackbar.LENGTH_LONG
            ).setAction("Action", null)
                .show()
        }

    }

    /**
     * Loads the details of a product into the open sheet. The URL is the domain, then
     * productdetails/<id>/store/<store code>, then Global.MAGENTO_TOKEN.
     */
    private fun loadProductDetail(strProductId: String) {
        val requestInterface = RequestInterface.create()
        val strUrl = globalClass!!.getDOMAIN() + "productdetails/" + strProductId +
                "/store/" + AppController.getInstance().getStoreCode() +
                Global.MAGENTO_TOKEN
        // Clearing disposes every pending request in the bag, so an earlier details load cannot
        // overwrite this one, and any wishlist or cart answer still pending is dropped too.
        mCompositeDisposable?.clear()
        mCompositeDisposable?.add(
            requestInterface.getProductDetail(strUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { list -> loadProductDetailResult(list) },
                    { e -> handleError(e) }
                ))
    }
    /**
     * Parses the first element of the answer once its status is "200". The typed list is written
     * back to JSON with Gson and read with org.json. It then builds the model, fills the price
     * views and image pager, and either shows the sold out state or builds the option rows. Status
     * "500" closes the options sheet; any other status changes nothing.
     */
    private fun loadProductDetailResult(data: List<ProductDetail>) {

        if (data.get(0).getStatus().toString().equals("200")) {

            // Converting to a JSONArray lets the fields below be read by key.
            val array = JSONArray(Gson().toJson(data)) // wrapper json
            var arrGallery: ArrayList<String>? = null
            var arrConfOpt: ArrayList<ProductDetailData.ConfigurableOption>? = null
            var arrUpsell: ArrayList<ProductDetailData.Upsell>? = null
            var arrMatchLook: ArrayList<ProductDetailData.MatchLook>? = null
            arrConfOpt = ArrayList()
            arrGallery = ArrayList()
            arrUpsell = ArrayList()
            arrMatchLook = ArrayList()
            // The lists are rebuilt for every load, so rows of an earlier product do not carry
            // over.
            arrList = ArrayList()
            arrListValues = ArrayList()
            arrListType = ArrayList()
            arrListSingleValue = ArrayList()

            val jsonObject = array.getJSONObject(0) // inner json - product
            if (jsonObject.getString("status").equals("200")) {

                val jsonGalleryArray = jsonObject.getJSONArray("gallery_images")

                if (jsonGalleryArray.length() > 0) {
                    // Loop to get images
                    for (i in 0 until jsonGalleryArray.length()) {
                        // Each pass stores gallery image 0, so strConfigImage ends as the first
                        // gallery image.
                        strConfigImage = jsonGalleryArray.getString(0)
                        arrGallery!!.add(jsonGalleryArray.getString(i))
                    }
                }

                val jsonArrayConfOpt = jsonObject.getJSONArray("configurable_option")

                if (jsonArrayConfOpt.length() > 0) {
                    // Loop to get attributes
                    for (i in 0 until jsonArrayConfOpt.length()) {
                        val jsonConfOptObj = jsonArrayConfOpt.getJSONObject(i)
                        var arrAttributes: ArrayList<ProductDetailData.ConfigurableOption.Attribute>? = null
                        arrAttributes = ArrayList()

                        // Every attribute value also goes into arrListSingleValue; its images are
                        // kept when present, and it becomes an Attribute with its option id and
                        // should_select flag.
                        if (jsonConfOptObj.getJSONArray("attributes").length() > 0) {
                            for (a in 0 until jsonConfOptObj.getJSONArray("attributes").length()) {
                                var jsonAttObj = jsonConfOptObj.getJSONArray("attributes").getJSONObject(a)

                                arrListSingleValue!!.add(jsonAttObj.getString("value"))

                                var arrImageAttr: ArrayList<String>? = ArrayList()
                                // Attributes without "images" keep an empty list.
                                if (jsonAttObj.has("images")) {
                                    var jsonArrImageAttr = jsonAttObj.getJSONArray("images")
                                    arrImageAttr = ArrayList()

                                    if (jsonArrImageAttr.length() > 0) {
                                        // Loop to get images
                                        for (i in 0 until jsonArrImageAttr.length()) {
                                            arrImageAttr!!.add(jsonArrImageAttr.get(i).toString())
                                        }
                                    }
                                }

                                arrAttributes.add(ProductDetailData.ConfigurableOption.Attribute(jsonAttObj.getString("value"),
                                        jsonAttObj.getString("option_id"), jsonAttObj.getBoolean("should_select"),
                                        jsonAttObj.getString("attribut_image_url"), "", arrImageAttr))
                            }
                        }

                        // Types are joined in row order: Color and then Size give "Color, Size".
                        if (strConfigType.equals(""))
                            strConfigType = jsonConfOptObj.getString("type")
                        else
                            strConfigType = strConfigType + ", " + jsonConfOptObj.getString("type")

                        var isLast = ""
                        // Only the last row gets "Yes"; the selection handlers use this to tell
                        // the final choice apart.
                        isLast = if (i == jsonArrayConfOpt.length() - 1) "Yes" else "No"
                        // The value slot starts as the type name; a selection later overwrites it.
                        arrListValues!!.add(jsonConfOptObj.getString("type"))
                        arrListType!!.add(jsonConfOptObj.getString("type"))
                        arrConfOpt.add(ProductDetailData.ConfigurableOption(jsonConfOptObj.getString("type"),
                                jsonConfOptObj.getString("attribute_id"), jsonConfOptObj.getString("attribute_code"), arrAttributes,
                                isLast))
                    }
                }

                // is_saleable may come as a boolean or a number: true gives 1, false gives 0, a
                // number is used as it is, and any other type leaves 0.
                var isSaleable = 0

                if (jsonObject.get("is_saleable") is Boolean) {
                    if (jsonObject.get("is_saleable") as Boolean)
                        isSaleable = 1
                    else
                        isSaleable = 0
                } else if (jsonObject.get("is_saleable") is Int) {
                    isSaleable = jsonObject.getInt("is_saleable")
                }

                // The same option list is passed in three argument positions; the upsell and match
                // look lists stay empty.
                setModel(ProductDetailData(jsonObject.getString("entity_id"), jsonObject.getString("type_id"), jsonObject.getString("prod_type_id"),
                        jsonObject.getString("sku"), jsonObject.getString("name"),
                        jsonObject.optString("meta_title", ""), jsonObject.optString("meta_description", ""),
                        jsonObject.getString("rating"), jsonObject.getString("description"),
                        jsonObject.getString("short_description"), jsonObject.optString("meta_keyword", ""),
                        arrConfOpt, jsonObject.getDouble("regular_price_with_tax"),
                        jsonObject.getDouble("regular_price_without_tax"), jsonObject.getDouble("final_price_with_tax"),
                        jsonObject.getDouble("final_price_without_tax"), isSaleable,
                        jsonObject.getString("image_url"), jsonObject.getString("product_type"),
                        arrConfOpt, jsonObject.getString("total_reviews_count"), arrGallery,
                        jsonObject.getString("video_url"), jsonObject.getString("url"),
                        jsonObject.getString("buy_now_url"), jsonObject.getString("is_in_stock"),false, arrConfOpt,
                        arrUpsell, arrMatchLook, "", false,
                        jsonObject.getInt("remaining_quantity"), jsonObject.getInt("show_sale_badge")))

                // The name, price and entity id kept here feed analytics, cart adds and the detail
                // intent.
                strVideoUrl = jsonObject.optString("video_url")
                strProductName = getModel()?.getName() ?: ""
                strPrice = getModel()?.final_price_with_tax.toString()
                // modelReset and model hold the same object, not a copy.
                setModelReset(getModel())
                strProductId_Reusable = getModel()?.getEntity_id() ?: ""
                arrList?.add(getModel() as ProductDetailData)

                // The discount label uses this value, and "0" when the answer has none.
                val strDiscPer = jsonObject.optString("discount_percentage", "0")
                togWishListProduct?.setVisibility(View.VISIBLE)
                relLoading?.visibility = View.GONE
                // A zero or missing final price hides the price view.
                if (getModel()?.final_price_with_tax ?: 0.0 > 0.00) {
                    txtFinalPrice?.text = AppController.getInstance().getPriceFormatted(getModel()?.final_price_with_tax.toString())
                } else {
                    txtFinalPrice?.visibility = View.GONE
                }

                // The struck regular price and the discount are shown only when both prices are
                // positive and differ: regular 20.0 with final 15.0 and a server percentage of 25
                // gives "(25% " plus the off string plus ")".
                if (getModel()?.regular_price_with_tax ?: 0.00 > 0.00 &&
                        getModel()?.final_price_with_tax ?: 0.00 > 0.00 && getModel()?.final_price_with_tax != getModel()?.regular_price_with_tax) {
                    txtRegularPrice?.text = getModel()?.regular_price_with_tax.toString()
                    txtRegularPrice?.visibility = View.VISIBLE
                    txtFinalPrice?.setTypeface(AppController.getInstance().getBoldFont())
                    txtFinalPrice?.setTextColor(resources.getColor(com.lorbelia.riva.R.color.brown_text_color))
                    txtDiscountPrice!!.visibility = View.VISIBLE
                    txtDiscountPrice!!.text = "($strDiscPer% " + resources.getString(com.lorbelia.riva.R.string.off) + ")"
                } else {
                    txtFinalPrice?.setTypeface(AppController.getInstance().getSemiBold())
                    txtRegularPrice?.visibility = View.GONE
                    txtDiscountPrice?.visibility = View.GONE
                }

                // Prices at or below AppController's amazingPrice take the final_price color.
                if (getModel()?.final_price_with_tax!! <= AppController.getInstance().amazingPrice) {
                    txtFinalPrice?.setTextColor(resources.getColor(com.lorbelia.riva.R.color.final_price))
                }

                // The pager starts with the whole gallery; picking a color may later swap in that
                // color's images.
                pager?.adapter = ImagePagerAdapter(arrGallery)
                pager?.currentItem = 0

                viewPagerIndicator?.setNoOfPages(arrGallery!!.size)
                viewPagerIndicator?.setVisibleDotCounts(7)
                viewPagerIndicator?.onPageChange((if (pager == null) 0 else (pager!!.getCurrentItem())))

                val activity = mActivity!!
                val `in` = AnimationUtils.loadAnimation(activity, com.lorbelia.riva.R.anim.fade_in)
                val out = AnimationUtils.loadAnimation(activity, com.lorbelia.riva.R.anim.fade_out)

                pager?.startAnimation(`in`)
                pager?.setVisibility(View.VISIBLE)
                // Keeps the dot indicator in step with the page on screen.
                pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // keep the dot indicator in step with the visible image
                        viewPagerIndicator?.onPageChange(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                // The options as first loaded; updateConfigOpts reads them back.
                arrListResetOption = getModel()?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                strConfigTypeResuseble = strConfigType!!

                // When not saleable, both cart controls and the overlay are hidden, sold out is
                // shown and the options sheet closes.
                if (getModel()!!.is_saleable !== null && getModel()?.is_saleable == 0) {
                    txtAddToCart!!.visibility = View.GONE
                    txtCart!!.visibility = View.GONE
                    txtOverlay!!.visibility = View.GONE
                    txtSoldOut!!.visibility = View.VISIBLE
                    if (btmSheetConfig != null) {
                        btmSheetConfig!!.dismiss()
                    }
                } else {
                    // Add to bag is shown first; setConfig switches back to the overlay when there
                    // are options to choose.
                    txtAddToCart?.visibility = View.VISIBLE
                    txtOverlay?.visibility = View.GONE
                    setConfig(getModel()?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>, getModel()!!, "Config", linCustomOpt!!, pager!!, viewPagerIndicator!!)
                }
            }

        } else if (data.get(0).getStatus().toString().equals("500")) {
            if (btmSheetConfig != null) {
                btmSheetConfig!!.dismiss()
            }
        }
    }

    /* Updates the configurable option views and the selected values from the given options */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {

        // For every returned row whose attribute_id matches a loaded row, all chips of that row
        // are disabled, and then only the attributes whose option_id appears in the answer are
        // made selectable again. A second pass fills the value slots of rows that came back with a
        // single attribute.
        val arrLst = ArrayList<String>()

        if (arrLstCompareConfig.size > 0){
            for (i in 0 until arrLstCompareConfig.size) {
                // arrList holds the loaded product at index 0, so its option list is the full set
                // to match against.
                val config_size = arrList?.get(0)?.configurable_option?.size ?: 0
                for (j in 0 until config_size) {
                    if(arrLstCompareConfig.get(i).attribute_id == arrList?.get(0)?.configurable_option?.get(j)?.attribute_id){
                        val arrWholeAttributes = arrList?.get(0)?.configurable_option?.get(j)?.attributes

                        // The disable step comes first, so attributes missing from the answer stay
                        // disabled.
                        resetToDisableConfigViews(arrLstArrTextConfig?.get(j)!!, arrLstArrTypeConfig?.get(j)!!, arrLstArrLayoutConfig?.get(j)!!)

                        /* configurableOptions next updated array list */
                        val nextUpdatedConfigList = arrLstCompareConfig.get(i)
                        val nextUpdatedWholeAttributes = nextUpdatedConfigList.attributes
                        val arrListLastOneAttributesCount = nextUpdatedWholeAttributes?.size ?: 0
                        // Each returned option id is looked up in the full row, and the chip with
                        // the same index is made selectable.
                        for (k in 0 until arrListLastOneAttributesCount) {

                            /*set clean last one whole array list*/
                            for (m in 0 until (arrWholeAttributes?.size?:0)) {
                                val updatedLastAttrId = nextUpdatedWholeAttributes?.get(k)?.option_id
                                val wholeAttrId = arrWholeAttributes?.get(m)?.option_id
                                if(updatedLastAttrId == wholeAttrId){
                                    if(nextUpdatedWholeAttributes?.size == 1){
                                        arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                                    }
                                    setUnSelectedState(
                                        arrLstArrTextConfig!![j][m], arrLstArrTypeConfig!![j][m]
                                        , arrLstArrLayoutConfig!![j][m]
                                    )
                                    break
                                }
                            }
                        }
                        break
                    }
                }
            }
        }

        // Rows returned with one attribute are decided for the user: the value goes into slot 1
        // for a "size" type and into slot 0 for any other type, so a two-row product keeps color
        // at 0 and size at 1.
        if (arrLstCompareConfig.size>0) {
            for (i in 0 until arrLstCompareConfig.size) {
                if (arrLstCompareConfig?.get(i)?.attributes?.size == 1) {
                    var i2 = 0
                    while (i2 < arrLstCompareConfig.size) {
                        if (arrLstCompareConfig.get(i2).type
                            == arrLstCompareConfig?.get(i)?.type
                        ) {
                            if (arrLstCompareConfig[i2].type.equals("size", ignoreCase = true)) {
                                if (arrListValues != null) {
                                    arrListValues!!.set(
                                        1,
                                        arrLstCompareConfig[i2].attributes?.get(0)?.value?:""
                                    )
                                }
                            } else {
                                if (arrListValues != null) {
                                    arrListValues!!.set(
                                        0,
                                        arrLstCompareConfig?.get(i2)?.attributes?.get(0)?.value?:""
                                    )
                                }
                            }
                            // Rows not marked last remove their type from strConfigType; a last
                            // row clears it.
                            if (arrLstCompareConfig.get(i2).is_last != null && arrLstCompareConfig.get(
                                    i2
                                ).is_last != "Yes"
                            ) {
                                if (strConfigType != null && strConfigType!!.contains(",")) strConfigType =
                                    strConfigType?.replace(Regex(arrLstCompareConfig.get(i2).type + ","), "") else strConfigType =
                                    strConfigType?.replace(arrLstCompareConfig.get(i2).type?.toRegex() as Regex, "")
                                if (i2 == arrLstCompareConfig.size - 1) {
                                    strConfigType =
                                        strConfigType?.replace(Regex(" "), "")
                                }
                            } else {
                                strConfigType = ""
                            }
                            // With two loaded options, the size attribute matching a returned
                            // value is selected in row 1, the rows after the current one are
                            // reset, and the options are asked for again.
                            if (arrListResetOption?.size == 2) {
                                for (m in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)) {
                                    for (j in arrLstCompareConfig.indices) {
                                        if (arrListResetOption?.get(1)?.attributes?.get(m)?.value
                                                .equals(
                                                    arrLstCompareConfig[j].attributes?.get(0)?.value,
                                                    ignoreCase = true
                                                )
                                        ) {
                                            size_position = m
                                            resetChildViewsToUnsel(
                                                i,
                                                arrLstCompareConfig
                                            )
                                            setAttributeOptions(1, arrLstCompareConfig, true)
                                            setSelectedColor(1, m)
                                        }
                                    }
                                }
                            }

                        }
                        i2++
                    }
                }
            }
        }
    }

    // Builds the views of the configurable options and, when coming from "Config",
    // applies the default color selection to the options and the image pager.
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>,
                  poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout,
                  pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {

        // Builds one row per option with a title and one chip per attribute. When every row has a
        // single attribute the rows are preset; otherwise row 0 starts selectable and the rows
        // after it disabled. The chips' click handler then steps through the choices and calls
        // setAttributeOptions.
        progressBarStatic!!.visibility = View.GONE
        if (arrListConfig.size > 0) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            // The four grids are created fresh and filled in row order below, so the
            // [row][attribute] indexes match the views.
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = ArrayList<ArrayList<TextView>>()
            arrLstArrTypeConfig = ArrayList<ArrayList<String>>()
            arrLstArrConfigBool = ArrayList<ArrayList<Boolean>>()
            arrLstArrLayoutConfig = ArrayList<ArrayList<LinearLayout>>()
            // One row with more than one attribute turns this off: rows with 1 and 3 attributes
            // give false.
            bool_single_item = true
            for (i in 0 until arrListConfig.size) {
                if (bool_single_item && ((arrListConfig[i].attributes?.size ?: 0) > 1)) {
                    bool_single_item = false
                    break
                }
            }
            // Each row inflates item_custom_options; its linItems holds the chips.
            for (post in 0 until arrListConfig.size) {
                val inflater = LayoutInflater.from(mActivity).inflate(R.layout.item_custom_options, null)
                val txtCustom = inflater.findViewById<TextView>(R.id.txtCustom)
                val linItems = inflater.findViewById<LinearLayout>(R.id.linItems)
                txtCustom.text = arrListConfig[post].type?.trim()
                txtCustom.typeface = AppController.getInstance().getSemiBold()
                // The row index is stored as the container id and the attribute index as the chip
                // id, so the shared click handler can find the tapped chip through linItems.id and
                // it.id.
                linItems.id = post
                linItems.removeAllViews()

                val arrLstTextConfigSub = ArrayList<TextView>()
                val arrLstTypeConfigSub = ArrayList<String>()
                val arrLstLayoutConfigSub = ArrayList<LinearLayout>()
                val arrLstConfigBoolSub = ArrayList<Boolean>()
                var strType = ""
                // strType follows attribute_code: "color" rows become "Color" swatches and every
                // other row becomes "Size" text chips, which decides how the state helpers style
                // them.
                for (attPost in 0 until (arrListConfig[post].attributes?.size ?: 0)) {
                    val textView = TextView(mActivity)
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val mainLayout = LinearLayout(mActivity)
                    mainLayout.layoutParams = layoutParams
                    mainLayout.removeAllViews()
                    if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                        strType = "Color"
                        val imageLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // Swatch chips are square at thirty_dp.
                        val viewWidth = (1 * resources.getDimension(R.dimen.thirty_dp)).toInt()
                        val viewHeight = (1 * resources.getDimension(R.dimen.thirty_dp)).toInt()
                        val params = LinearLayout.LayoutParams(viewWidth, viewHeight)
                        // Margins sit on the right for Arabic and on the left otherwise.
                        if (AppController.getInstance().isLangArebic) {
                            imageLayoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.ten_dp)).toInt(), 0)
                        } else {
                            imageLayoutParams.setMargins((1 * resources.getDimension(R.dimen.ten_dp)).toInt(), 0, 0, 0)
                        }
                        val imageView = ImageView(mActivity)
                        imageView.layoutParams = imageLayoutParams
                        mainLayout.setPadding((1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt())
                        mainLayout.layoutParams = imageLayoutParams
                        textView.layoutParams = params
                        textView.id = attPost
                        // The image is not requested while the activity is finishing.
                        if (!mActivity!!.isFinishing) {
                            Glide.with(mActivity!!).asBitmap()
                                    .load(arrListConfig[post].attributes?.get(attPost)?.image_url)
                                    .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                            return false
                                        }

                                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            // The loaded swatch is clipped by
                                            // getRoundedCornerBitmap with a 600 px radius and set
                                            // as the chip's background.
                                            val bitmap: Bitmap = getRoundedCornerBitmap(resource!!, 600)
                                            target as ImageViewTarget<*>
                                            // The rounded swatch is shown as the option's background
                                            textView.background = BitmapDrawable(resources, bitmap)
                                            return false
                                        }
                                    })
                                    .into(imageView)
                        }
                    } else {
                        // Both branches give the same seven_dp margin, whether or not the chip is
                        // the first.
                        if (attPost == 0) {
                            if (AppController.getInstance().isLangArebic) {
                                layoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0)
                            } else {
                                layoutParams.setMargins((1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0, 0, 0)
                            }
                        } else {
                            if (AppController.getInstance().isLangArebic) {
                                layoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0)
                            } else {
                                layoutParams.setMargins((1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0, 0, 0)
                            }
                        }
                        // Text chips show the attribute value on one line at eleven_textsize.
                        strType = "Size"
                        textView.text = arrListConfig[post].attributes?.get(attPost)?.value
                        textView.layoutParams = layoutParams
                        mainLayout.layoutParams = layoutParams
                        textView.gravity = Gravity.CENTER
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        textView.maxLines = 1
                        textView.setPadding((1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt())
                        textView.id = attPost
                        textView.typeface = AppController.getInstance().getSemiBold()
                    }
                    mainLayout.addView(textView)
                    // Single-attribute rows of a configurable product have their value preset from
                    // their first attribute, and the flag of every chip is set to true, so
                    // setAttributeOptions sends them without a tap.
                    if (bool_single_item && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (j in 0 until arrListConfig.size) {
                            if (arrListConfig[j].type.equals(arrListConfig[0].type)) {
                                arrListValues!![j] = if (arrListConfig[j].attributes != null && arrListConfig[j].attributes!![0] != null) {
                                    if (arrListConfig[j].attributes!![0].value != null) {
                                        arrListConfig[j].attributes!![0].value!!
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }
                            }
                        }
                        // A non-configurable product shows its chips selected with add to bag
                        // visible; a configurable one shows them unselected until asyncConfig
                        // resolves the child.
                        arrLstConfigBoolSub.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(textView, strType!!, mainLayout)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else {
                            setUnSelectedState(textView, strType!!, mainLayout)
                        }
                    } else {
                        // Only row 0 is selectable at first; later rows are disabled until the
                        // rows before them are chosen.
                        if (post == 0) {
                            setUnSelectedState(textView, strType!!, mainLayout)
                        } else {
                            setDisableState(textView, strType!!, mainLayout)
                        }
                        arrLstConfigBoolSub.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }

                    // The chip, its tag and its layout go into the row lists at the same index as
                    // its flag.
                    arrLstTextConfigSub.add(textView)
                    arrLstTypeConfigSub.add(strType!!)
                    arrLstLayoutConfigSub.add(mainLayout)
                    // Shared handler for every chip. A color chip first switches the images and
                    // positions; a tap on a selected chip clears it and resets the later rows, and
                    // a tap on an unselected chip selects it and moves on to the next row or
                    // resolves the product.
                    textView.setOnClickListener {
                        val attPost = it.id
                        // Color taps resize the dots to that color's image count and take the
                        // color's image for strConfigImage.
                        if (arrListConfig[linItems.id].attribute_code.equals("color", ignoreCase = true)) {
                            viewPagerIndicator.setVisibleDotCounts(arrListConfig[linItems.id].attributes!![attPost].images!!.size)
                            var selectedAttPost = attPost
                            color_position = attPost
                            size_position = attPost
                            if (arrListConfig[linItems.id].attributes!![attPost].should_select!!) {
                                selectedAttPost = attPost
                            }
                            val defaultImages = arrListConfig[0].attributes!![selectedAttPost].images!!
                            if (defaultImages.size > 0) {
                                imagePost = attPost
                                pager.removeAllViews()
                                pager.clearOnPageChangeListeners()

                                var imgPost = attPost
                                // A tap index past the end of the image list falls back to image
                                // 0.
                                if (imgPost >= defaultImages.size) {
                                    imgPost = 0
                                }
                                strConfigImage = if (arrListConfig[0].attributes != null) {
                                    if (arrListConfig[0].attributes?.get(imgPost)?.images != null &&
                                            arrListConfig[0].attributes?.get(imgPost)?.images?.get(0) != null) {
                                        defaultImages.get(imgPost)
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }

                            }

                        } else {
                            viewPagerIndicator.setVisibleDotCounts(7)
                        }

                        // Deselect: the flag and is_selected flip back, the value slot becomes "",
                        // the type returns to the pending list and the later rows are reset, and
                        // the overlay replaces add to bag.
                        if (arrListConfig[linItems.id].attributes!![attPost].is_selected!!) {
                            arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                            setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost],
                                    arrLstArrTypeConfig!![linItems.id][attPost],
                                    arrLstArrLayoutConfig!![linItems.id][attPost])
                            arrListConfig[linItems.id].attributes!![attPost].is_selected = false
                            // An empty slot blocks the next row's chips; see the check on the
                            // previous row's value below.
                            arrListValues!![linItems.id] = ""
                            if (arrListConfig[linItems.id].is_last != null) {
                                if (arrListConfig[linItems.id].is_last!!.equals("Yes", ignoreCase = true)) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType!!.contains(",")) {
                                        strConfigType = strConfigType!!.replace((arrListConfig[linItems.id].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType!!.replace(arrListConfig[linItems.id].type!!.toRegex(), "")
                                    }

                                    if (linItems.id == arrListConfig.size - 1) {
                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }

                            // Later rows go back to unselected, since their choices depended on
                            // this one.
                            resetChildViewsToUnsel(linItems.id, arrListConfig)

                            txtAddToCart!!.visibility = View.GONE
                            txtOverlay!!.visibility = View.VISIBLE
                        } else {
                            // Rows after the first take a tap only when the previous row has a
                            // value; the slot starts as that row's type name and becomes "" on a
                            // deselect.
                            if (linItems.id > 0) {
                                if (arrListValues!![linItems.id - 1].length > 0) {
                                    arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                                    if (arrLstArrConfigBool!![linItems.id][attPost]) {
                                        setSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                    } else {
                                        setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                    }
                                    arrListConfig[linItems.id].attributes!![attPost].is_selected = !arrListConfig[linItems.id].attributes!![attPost].is_selected!!
                                    arrListValues!![linItems.id] = arrListConfig[linItems.id].attributes!![attPost].value!!
                                }
                            } else {
                                arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                                if (arrLstArrConfigBool!![linItems.id][attPost]) {
                                    setSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                } else {
                                    setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                }
                                arrListConfig[linItems.id].attributes!![attPost].is_selected = !arrListConfig[linItems.id].attributes!![attPost].is_selected!!
                                arrListValues!![linItems.id] = arrListConfig[linItems.id].attributes!![attPost].value!!
                            }
                            // On the last row the chosen value replaces strConfigType and the
                            // options request runs for the full choice.
                            if (arrListConfig[linItems.id].is_last != null) {
                                if (arrListConfig[linItems.id].is_last!!.equals("Yes", ignoreCase = true)) {
                                    strConfigType = arrListConfig[linItems.id].attributes!![attPost].value!!
                                    txtAddToCart!!.visibility = View.GONE
                                    txtOverlay!!.visibility = View.VISIBLE
                                    var post: Int
                                    // The next row index, or -1 when this is the final row.
                                    if (linItems.id < arrListConfig.size - 1) {
                                        post = linItems.id + 1
                                    } else {
                                        post = -1
                                    }
                                    if (post != -1) {
                                        setAttributeOptions(post, arrListConfig, true)
                                    } else {
                                        // Every option is chosen: the server names the chosen
                                        // product, and add to bag shows once it has.
                                        setAttributeOptions(linItems.id, arrListConfig, false)
                                    }
                                } else {
                                    // On any other row this type leaves the pending list and the
                                    // chosen value is appended to it.
                                    if (strConfigType!!.contains(",")) {
                                        strConfigType = strConfigType!!.replace((arrListConfig[linItems.id].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType!!.replace(arrListConfig[linItems.id].type!!.toRegex(), "")
                                    }

                                    if (linItems.id == arrListConfig.size - 1) {
                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                    }
                                    // With "Color, Size" and Color chosen as "Red", the replace
                                    // gives " Size" and the append gives " SizeRed".
                                    strConfigType = strConfigType + arrListValues!![linItems.id]

                                    // The next row to load is the first unselected row whose
                                    // attribute_code is "size", or else the first unselected row;
                                    // -1 means every row is selected.
                                    var post = -1
                                    for (i in 0 until arrListConfig.size) {
                                        if (!arrListConfig[i].is_selected!!) {
                                            if (arrListConfig[i].attribute_code.equals("size", ignoreCase = true)) {
                                                post = i
                                                break
                                            } else if (post == -1) {
                                                post = i
                                            }
                                        }
                                    }
                                    if (post != -1) {
                                        setAttributeOptions(post, arrListConfig, true)
                                    } else {
                                        // Nothing is left to choose, so add to bag is shown
                                        // without a further request.
                                        txtAddToCart!!.visibility = View.VISIBLE
                                        txtOverlay!!.visibility = View.GONE
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }
                        }
                    }
                    // Each chip's layout joins the row in attribute order, which keeps the views
                    // in step with the grid indexes.
                    linItems.addView(mainLayout)
                }
                // The row lists are added in row order, one entry per row.
                arrLstArrTextConfig!!.add(arrLstTextConfigSub)
                arrLstArrTypeConfig!!.add(arrLstTypeConfigSub)
                arrLstArrLayoutConfig!!.add(arrLstLayoutConfigSub)
                arrLstArrConfigBool!!.add(arrLstConfigBoolSub)
                linCustomOpt.addView(inflater)
            }
        } else {
            // With no options, add to bag is shown at once.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }

        // Only after a details load ("Config"): a color row with a single attribute is selected at
        // once, and in a color row with several, the first should_select color that differs from
        // color_position is selected. Either way the pager shows that color's images, the value
        // slots are filled and setAttributeOptions asks for the matching options.
        if (arrListConfig.size > 0 && strFrom == "Config") {

            for (i in 0 until arrListConfig.size) {
                // A single color needs no tap: it is selected, its images shown and its options
                // requested.
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) &&
                        arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size == 1) {
                    color_position = 0
                    size_position = -1
                    setSelectedColor(i, 0)
                    if (arrListConfig[0].type.equals("color", ignoreCase = true)) {
                        var images: ArrayList<String>? = null
                        if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![i] != null) {
                            images = arrListConfig[0].attributes!![i].images
                        }
                        if (images != null && arrListConfig[0].attributes!![i] != null
                                && arrListConfig[0].attributes!![i].images != null && arrListConfig[0].attributes!![i].images!!.size > 0) {
                            pager.removeAllViews()
                            pager.clearOnPageChangeListeners()
                            // The pager gets a new adapter for this color's images, and the
                            // indicator restarts at page 0.
                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(i)?.images as ArrayList<String>)
                            if (pager.adapter != null) {
                                pager.adapter!!.notifyDataSetChanged()
                            }
                            pager.currentItem = 0
                            viewPagerIndicator.resetPageNo()
                            viewPagerIndicator.setNoOfPages(if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!!.get(i) != null
                                    && arrListConfig[0].attributes!!.get(i).images != null) arrListConfig[0].attributes!!.get(i).images!!.size else 0)
                            viewPagerIndicator.setVisibleDotCounts(7)
                            viewPagerIndicator.onPageChange(pager.currentItem)
                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                }

                                override fun onPageSelected(position: Int) {
                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                }

                                override fun onPageScrollStateChanged(state: Int) {

                                }

                            })
                        }
                    }

                    // Every row of the same type gets its first attribute's value, and its type
                    // leaves strConfigType unless it is the last row.
                    for (j in 0 until arrListConfig.size) {
                        if (arrListConfig[j].type == arrListConfig[i].type) {
                            arrListValues!![j] = if (arrListConfig[j].attributes != null && arrListConfig[j].attributes!![0] != null) {
                                if (arrListConfig[j].attributes!![0].value != null) {
                                    arrListConfig[j].attributes!![0].value!!
                                } else {
                                    ""
                                }
                            } else {
                                ""
                            }
                            if (arrListConfig[j].is_last != null) {
                                if (arrListConfig[j].is_last.equals("Yes")) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType?.contains(",") == true) {
                                        strConfigType = strConfigType?.replace((arrListConfig[j].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                    }
                                    if (j == arrListConfig.size - 1) {
                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }
                        }
                    }
                    // Rows after the color are reset before the options are asked for with the new
                    // selection.
                    resetChildViewsToUnsel(i, arrListConfig)
                    setAttributeOptions(i, arrListConfig, false)
                    continue
                }

                // The preset for a multi-color row sits in its own try, so a bad index only prints
                // and the loop goes on to the next row.
                try {
                    if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) &&
                            arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1) {
                        for (j in 0 until arrListConfig[i].attributes!!.size) {
                            if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                                // j != color_position keeps the preset from reselecting the color
                                // already chosen.
                                if (arrListConfig[i].attributes!![j] != null && arrListConfig[i].attributes!![j].should_select == true &&
                                        j != color_position) {

                                    color_position = j
                                    size_position = -1
                                    setSelectedColor(0, j)

                                    var images: ArrayList<String>? = null
                                    if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null) {
                                        images = arrListConfig[0].attributes!![j].images
                                    }

                                    if (images != null) {
                                        if ((arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null
                                                        && arrListConfig[0].attributes!![j].images != null && arrListConfig[0].attributes!![j].images!!.size > 0)) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(j)?.images as ArrayList<String>)
                                            pager.adapter!!.notifyDataSetChanged()
                                            strConfigImage = arrListConfig[0].attributes?.get(j)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            viewPagerIndicator.setNoOfPages(if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null
                                                    && arrListConfig[0].attributes!![j].images != null) arrListConfig[0].attributes!![j].images!!.size else 0)
                                            viewPagerIndicator.setVisibleDotCounts(7)
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                                }

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {

                                                }

                                            })
                                        }
                                    }

                                    // Rows of the same type as row 0 take attribute j's value, so
                                    // the value matches the color just selected.
                                    for (k in 0 until arrListConfig.size) {
                                        if (arrListConfig[k].type.equals(arrListConfig[0].type)) {
                                            arrListValues!![k] = if (arrListConfig[k].attributes != null && arrListConfig[k].attributes!![j] != null) {
                                                if (arrListConfig[k].attributes!![j].value != null) {
                                                    arrListConfig[k].attributes!![j].value!!
                                                } else {
                                                    ""
                                                }
                                            } else {
                                                ""
                                            }
                                            if (arrListConfig[k].is_last != null) {
                                                if (arrListConfig[k].is_last.equals("Yes")) {
                                                    strConfigType = ""
                                                } else {
                                                    if (strConfigType!!.contains(",")) {
                                                        strConfigType = strConfigType!!.replace((arrListConfig[k].type.toString() + ",").toRegex(), "")
                                                    } else {
                                                        strConfigType = strConfigType!!.replace(arrListConfig[k].type!!.toRegex(), "")
                                                    }

                                                    if (k == arrListConfig.size - 1) {
                                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                                    }
                                                }
                                            } else {
                                                strConfigType = ""
                                            }
                                        }
                                    }
                                    // Rows after row 0 are reset, then the options for this color
                                    // are requested.
                                    resetChildViewsToUnsel(0, arrListConfig)
                                    setAttributeOptions(0, arrListConfig, false)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Returns a copy of the bitmap, the same size, with rounded corners. A filled rounded
     * rectangle is drawn on a transparent canvas, then the source is drawn with SRC_IN, which
     * keeps source pixels only where that rectangle was painted.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // The canvas starts fully transparent, so the corners outside the rectangle stay clear.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN takes the source pixels and the destination's alpha, which clips the image to the
        // rounded shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    // Collects the selected attribute and option ids, then loads the matching configurations
    internal fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>, is_size: Boolean) {
        // Without is_size, each true flag adds its row's attribute_id and the option_id of the
        // flagged attribute; with is_size, the option_id always comes from the row's first
        // attribute. Row ids 93 and 142, options 10 and 11 in row 0 and 20 in row 1, and flags
        // [[false, true], [true]] give "93,142," with "11,20," or, with is_size, "10,20,".
        @Suppress("LocalVariableName")
        val size: Int
        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""
            size = arrLstArrConfigBool!!.size
            if (size > 0) {
                for (i in 0 until size) {
                    @Suppress("LocalVariableName")
                    val size1 = arrLstArrConfigBool!!.get(i).size
                    if (size1 > 0) {
                        for (i1 in 0 until size1) {
                            @Suppress("LocalVariableName")
                            val return_value = arrLstArrConfigBool!!.get(i).get(i1)
                            if (return_value) {
                                // Each id is followed by a comma; asyncConfig passes the strings
                                // through removeLastCharacter before sending.
                                strAttributeId += arrLstCustomOptions.get(i).attribute_id + ","
                                strOptionId += arrLstCustomOptions.get(i).attributes?.get(i1)?.option_id + ","
                            }
                        }
                    }
                }
            }
        } else {
            // As in the other branch, the id strings are cleared first and rebuilt from the
            // selection flags.
            strAttributeId = ""
            strOptionId = ""
            size = if (arrLstArrConfigBool == null) 0 else arrLstArrConfigBool!!.size

            if (size > 0) {
                for (i in 0 until size) {
                    val size1 = if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(i) != null) arrLstArrConfigBool!!.get(i).size else 0
                    if (size1 > 0) {
                        for (i1 in 0 until size1) {
                            @Suppress("LocalVariableName")
                            val return_value = arrLstArrConfigBool!!.get(i).get(i1)
                            if (return_value) {
                                strAttributeId += arrLstCustomOptions.get(i).attribute_id + ","
                                // Attribute 0 is used whatever the flagged index is.
                                strOptionId += arrLstCustomOptions.get(i).attributes?.get(0)?.option_id + ","
                            }
                        }
                    }
                }
            }
        }

        // Offline, the ids are rebuilt but no request runs, so the buttons stay as they are.
        // globalPost and arrListOptionsGlobal are stored for onPostExecute before the task starts.
        if (cd?.isConnectingToInternet() == true) {
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            asyncConfig().execute()
        }
    }

    /**
     * Selects attribute position in row parent_position and sets its flag. Every other chip in
     * that row is unselected and its flag cleared, except chips drawn in stroke_color, the color
     * setDisableState uses, which keep their state.
     */
    internal fun setSelectedColor(parent_position: Int, position: Int) {
        val size = if (arrLstArrTextConfig != null && arrLstArrTextConfig!!.get(parent_position) != null) arrLstArrTextConfig!!.get(parent_position).size else 0
        if (size > 0) {
            for (i in 0 until size) {
                val textViews = if (arrLstArrTextConfig != null && arrLstArrTextConfig!!.get(parent_position) != null) arrLstArrTextConfig!!.get(parent_position).get(i) else null
                val strType = if (arrLstArrTypeConfig != null && arrLstArrTypeConfig!!.get(parent_position) != null) arrLstArrTypeConfig!!.get(parent_position).get(i) else null
                val layout = if (arrLstArrLayoutConfig != null && arrLstArrLayoutConfig!!.get(parent_position) != null) arrLstArrLayoutConfig!!.get(parent_position).get(i) else null

                // Missing grids or rows only skip the view and flag updates, so this can run
                // before setConfig has filled them.
                if (i == position) {
                    if (layout != null && textViews != null) {
                        setSelectedState(textViews, strType ?: "", layout)
                    }
                    if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(parent_position) != null) {
                        arrLstArrConfigBool!!.get(parent_position).set(i, true)
                    }
                } else {
                    // Disabled options are drawn in the stroke colour and stay untouched
                    val return_value = textViews != null && textViews.currentTextColor == resources.getColor(R.color.stroke_color)

                    if (!return_value) {
                        if (layout != null && textViews != null) {
                            setUnSelectedState(textViews, strType ?: "", layout)
                        }
                        if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(parent_position) != null) {
                            arrLstArrConfigBool!!.get(parent_position).set(i, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Disables every chip of one row; the three lists must be the same length.
     */
    private fun resetToDisableConfigViews(textViews: ArrayList<TextView>, strTypes: ArrayList<String>, layouts: ArrayList<LinearLayout>) {
        val size = textViews.size
        if (size > 0) {
            for (i in 0 until size) {
                val textView = textViews.get(i)
                val strType = strTypes.get(i)
                val layout = layouts.get(i)

                setDisableState(textView, strType, layout)
            }
        }
    }

    /**
     * Unselects every chip in the rows after parent_position and clears their flags. With three
     * rows and parent 0, rows 1 and 2 are reset; with parent 2, arr_size is 0 and nothing changes.
     */
    internal fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {

        // Number of rows after parent_position.
        val arr_size = arrLstCustomOptions.size - 1 - parent_position
        if (arr_size > 0) {
            for (i in parent_position + 1 until arrLstCustomOptions.size) {

                val size = arrLstArrTextConfig!!.get(i).size
                if (size > 0) {
                    for (i2 in 0 until size) {
                        val textView = arrLstArrTextConfig!!.get(i).get(i2)
                        val strType = arrLstArrTypeConfig!!.get(i).get(i2)
                        val layout = arrLstArrLayoutConfig!!.get(i).get(i2)

                        setUnSelectedState(textView, strType, layout)
                        arrLstArrConfigBool!!.get(i).set(i2, false)
                    }
                }
            }
        }
    }

    /**
     * Like resetChildViewsToUnsel, but the later rows are disabled, which onPostExecute uses when
     * no further options came back.
     */
    private fun resetChildViewsToDisable(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        val arr_size = arrLstCustomOptions.size - 1 - parent_position
        if (arr_size > 0) {
            for (i in parent_position + 1 until arrLstCustomOptions.size) {

                val size = arrLstArrTextConfig!!.get(i).size
                if (size > 0) {
                    for (i2 in 0 until size) {
                        val textView = arrLstArrTextConfig!!.get(i).get(i2)
                        val strType = arrLstArrTypeConfig!!.get(i).get(i2)
                        val layout = arrLstArrLayoutConfig!!.get(i).get(i2)

                        setDisableState(textView, strType, layout)
                        arrLstArrConfigBool!!.get(i).set(i2, false)
                    }
                }
            }
        }
    }

    /**
     * "Size" chips get stroke_color text, the disabled border and isEnabled false, which stops
     * their clicks. For any other tag only the layout background changes, so the chip stays
     * enabled.
     */
    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.stroke_color))
            textView.setBackgroundResource(R.drawable.attributes_disable_border)
            textView.isEnabled = false
        }
        else {
            layout.setBackgroundResource(R.drawable.attributes_disable_color_border)
        }
    }

    /**
     * Selectable look: secondary_color text and the unselected border for "Size" chips, and the
     * unselected color border for swatches.
     */
    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.secondary_color))
            textView.setBackgroundResource(R.drawable.attributes_unsel_border)
            textView.isEnabled = true
        } else {
            layout.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        }
    }

    /**
     * Chosen look: white text and the selected border for "Size" chips, and the selected color
     * border for swatches.
     */
    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.white))
            textView.setBackgroundResource(R.drawable.attributes_sel_border)
            textView.isEnabled = true
        } else {
            layout.setBackgroundResource(R.drawable.attribute_sel_color_border)
        }
    }

    /**
     * Reads the whole stream as text. Lines are joined without separators, and on a read error the
     * text read so far is returned.
     */
    private fun convertToString(inStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inStream))
        var line: String? = ""
        var result = ""
        return try {
            do {
                line = reader.readLine()
                line?.let { result += it }
            } while (line != null)
            result
        } catch (e: Exception) {
            result
        }
    }

    /**
     * Adds one unit to the server cart. strProductId holds the child id set by showConfig(view),
     * and strParentId the opened product; handleResponse or handleError closes the progress
     * dialog.
     */
    private fun addToCart() {
        showProgress()

        val ri = RequestInterface.Companion.create()

        // The request carries the user id, the product id, the parent id, a quantity of "1" and
        // the store code.
        val ListData = AddCartRequestModel(strUserId,
                strProductId,
                strParentId,
                "1",
                AppController.instance.storeCode!!)

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(ri.addCART(globalClass!!.DOMAIN + "customer/addcartproduct", ListData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleResponse, this::handleError))
        }
    }
    /**
     * Puts strProductId back to the loaded product's id and closes the options sheet. On status
     * "200" it stores the item in the local cart too, logs a Branch add to cart event and offers
     * to continue shopping; on any other status it shows the server message.
     */
    private fun handleResponse(cartModel: AddCartResponseModel) {
        // Restored first, so later taps start again from the opened product.
        strProductId = strProductId_Reusable;

        dismissProgress()
        // The options sheet closes whatever the status is.
        btmSheetConfig!!.dismiss()

        try {
            if (cartModel.status == "200") {
                if (model!!.product_type.equals("configurable", ignoreCase = true)) {
                    model!!.entity_id = strConfigProdId
                }
                model!!.remaining_quantity = intRmngQty
                // The local copy uses "0" for both the parent id and the options key, unlike the
                // guest path in showConfig(view).
                globalClass!!.insertUpdateCart(helper!!, model!!, "0", "0")
                val buo = BranchUniversalObject()
                buo.setContentMetadata(
                    ContentMetadata()
                        .setProductName(strProductName)
                        .setSku(model!!.sku)
                        .setPrice(
                            model!!.final_price_with_tax,
                            AppController.getInstance().currencyType
                        )
                        .setQuantity(1.0)
                )
                    .setTitle(strProductName)
                // The canonical id uses the parent product id.
                buo.setCanonicalIdentifier("item/" + strParentId)
                BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(buo)
                    .logEvent(mActivity!!)
                continueShopping()
            } else {
                // The server's message is shown as it is on the story's root view.
                Snackbar.make(relMain!!, cartModel.message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared error handler for the details load and the cart add: it closes any progress dialog
     * and shows the generic error snackbar.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain!!)
    }

    private fun loadProductDetailLambda(error: Throwable) {}

    /**
     * Not cancelable, so one of its two buttons must be used. The button with id btnViewCart is
     * labelled continue shopping and only closes the dialog; btnContinue is labelled view cart and
     * opens CartActivity.
     */
    private fun continueShopping() {
        val view: View = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        val dialog: AlertDialog = AlertDialog.Builder(
            mActivity!!
        )
            .setView(view)
            .show()
        // Cancelling is turned off after show(), so back cannot close the dialog.
        dialog.setCancelable(false)
        (dialog.findViewById(R.id.txtAlertMsg) as TextView?)!!.text =
            resources.getString(R.string.the_item_is_now_in_your_bag)
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.text =
            resources.getString(R.string.continue_shopping)
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.text =
            resources.getString(R.string.view_cart)
        (dialog.findViewById(R.id.txtAlertMsg) as TextView?)!!.typeface =
            AppController.getInstance().normalFont
        (dialog.findViewById(R.id.txtAlert) as TextView?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.setOnClickListener { dialog.dismiss() }
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    CartActivity::class.java
                )
            )
            dialog.dismiss()
        }
    }

    /**
     * Runs on every return, for example from LoginActivity after a wishlist tap, so the user id
     * and the wishlist marks are current.
     */
    override fun onResume() {
        super.onResume()

        strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
        getWishlistIds()
    }

    /**
     * Disposing the bag drops every pending answer; a subscription added to it later is disposed
     * right away.
     */
    override fun onDestroy() {
        mCompositeDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Reloads arrListWishList from column 0 of the local wishlist query. A failure is printed and
     * leaves the list empty or partial, and the cursor and helper are closed either way.
     */
    private fun getWishlistIds() {
        val helper = Helper(mActivity!!)
        arrListWishList = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 holds the product id compared with product_id.toString() elsewhere.
                    arrListWishList!!.add(cursor.getString(0))
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
            helper.close()
        }
    }

    // Holding down pauses the story and its videos; releasing resumes them. A tap skips forward.
    open inner class OnSwipeTouchListenerSkip(c: Activity) :
        GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        /**
         * The detector receives every event; onTouch itself handles only press and release.
         */
        private val gestureDetector: GestureDetector
        private val swipeThreshold = 100
        private val swipeVelocityThreshold = 100

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Press pauses the bar and every video. Release starts the videos and resumes the bar,
            // so holding pauses the story for as long as the finger stays down.
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.pause()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        pressTime = System.currentTimeMillis()
                        // Pausing on release before resuming records a fresh pressTime.
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.start()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                        val now = System.currentTimeMillis()
                        storiesProgressView!!.resume()
                        if (limit + pressTime < now) {
                        } else {
                        }
                    }
                }
                // Both branches pass the event on, so taps and flings are detected after the press
                // handling.
                return gestureDetector.onTouchEvent(event)
            } else {
                return gestureDetector.onTouchEvent(event)
            }
        }

        /**
         * Swipe hooks; only onSwipeUp is open and overridden in onCreateView.
         */
        fun onSwipeLeft() {}
        fun onSwipeRight() {}
        fun onSwipeDown() {}
        open fun onSwipeUp() {}

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }

        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true on down makes the detector track the gesture, so onSingleTapUp and
             * onFling are reported.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * A tap ends the current segment; the bar then calls onNext or onComplete.
             */
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.skip()
                return false
            }

            override fun onShowPress(event: MotionEvent) {}
            override fun onLongPress(e: MotionEvent) {}
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return true
            }

            /**
             * A fling counts only along its larger axis, and only beyond 100 px and 100 px/s. From
             * y 1500 to y 1200 with x moving 40 px at velocityY -2500, diffY is -300, so onSwipeUp
             * runs.
             */
            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Always false; the swipe hooks run for their effects only.
                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                            if (diffY > 0) {
                                onSwipeDown()
                            } else {
                                onSwipeUp()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }
        }
    }

    // Same press handling as OnSwipeTouchListenerSkip, but a tap goes back to the previous story.
    open inner class OnSwipeTouchListenerReverse(c: Activity) :
        GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        /**
         * Same detector setup as OnSwipeTouchListenerSkip.
         */
        private val gestureDetector: GestureDetector
        private val swipeThreshold = 100
        private val swipeVelocityThreshold = 100

        /**
         * Press pauses the bar and videos, and release starts the videos and resumes the bar, as
         * in OnSwipeTouchListenerSkip.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.pause()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.start()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                        val now = System.currentTimeMillis()
                        storiesProgressView!!.resume()
                        if (limit + pressTime < now) {
                        } else {
                        }
                    }
                }
                return gestureDetector.onTouchEvent(event)
            } else {
                return gestureDetector.onTouchEvent(event)
            }

        }

        fun onSwipeLeft() {}
        fun onSwipeRight() {}
        fun onSwipeDown() {}
        open fun onSwipeUp() {}

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }

        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * A tap restarts from the previous segment; the bar then calls onPrev.
             */
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.reverse()
                return false
            }

            override fun onShowPress(event: MotionEvent) {}
            override fun onLongPress(e: MotionEvent) {}
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return true
            }

            /**
             * Same axis and threshold checks as the skip area; an upward fling calls onSwipeUp.
             */
            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                            if (diffY > 0) {
                                onSwipeDown()
                            } else {
                                onSwipeUp()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }
        }
    }
    // Loads the configurable options for the selected attribute/option and updates the cart controls
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject>() {

        /**
         * Before the request, the progress bar is shown and add to bag disabled, so it cannot be
         * tapped while the answer is pending.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar?.visibility = View.VISIBLE
            txtAddToCart!!.isEnabled = false
            txtOverlay!!.isEnabled = true
        }

        /**
         * Posts the chosen ids as JSON to configurable/options and returns the parsed answer. An
         * empty or "null" body or a network failure gives a made-up object with status "500" and
         * the something_went_wrong text, a body that does not parse gives the same, and other
         * failures give null. The fields read here must not change while the request runs.
         */
        override fun doInBackground(vararg params: Void?): JSONObject? {
            val strUrl: String
            var result: String = ""
            val jobj = JSONObject()
            strUrl =
                globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                // strProductId is the opened product at this point; showConfig(view) replaces it
                // only at add to bag time.
                jobj.put("parent_product_id", strProductId)
                jobj.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jobj.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jobj.put("lang", AppController.instance?.storeCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // sending data to url
            try {
                // Blocking HTTP POST on the task's background thread with JSON accept and content
                // type headers.
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(strUrl)
                val se = StringEntity(jobj.toString())
                httpPost.entity = se
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")

                // Making a request to url and getting response
                val httpResponse = httpClient.execute(httpPost)
                val httpEntity = httpResponse.entity

                // Reading data from in-stream
                val inputStream: InputStream? = httpEntity.content

                // Checking response
                if (inputStream != null) {
                    result = convertToString(inputStream)
                }
            } catch (e: Exception) {
                result = ""
            }

            // An empty result covers both a failed request and an empty body.
            if (result == "" || result == "null") {
                var jObj: JSONObject? = null
                try {
                    jObj = JSONObject()
                    try {
                        jObj.put("status", "500")
                        jObj.put("message", mActivity?.resources?.getString(R.string.something_went_wrong))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                return jObj
            } else {
                try {
                    var jObj: JSONObject? = null

                    // A body that is not JSON is turned into the same 500 object.
                    if (result.length > 0) {
                        try {
                            jObj = JSONObject(result)
                            return jObj
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            jObj = JSONObject()
                            try {
                                jObj.put("status", "500")
                                jObj.put(
                                    "message", mActivity?.resources?.getString(
                                        R.string.something_went_wrong
                                    )
                                )
                            } catch (e1: JSONException) {
                                e1.printStackTrace()
                            }

                            return jObj
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }

                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

            }
            return null
        }

        /**
         * Runs on the main thread. The cart button and overlay are enabled again, sold out hidden
         * and any progress dialog closed. A 200 answer either lists further options, which are
         * applied through updateConfigOpts, or names the child product, which shows add to bag.
         * Any other answer resets the positions and disables the rows after globalPost.
         */
        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            // txtCart is made visible here, even when the details had marked the product sold out.
            txtCart!!.isEnabled = true
            txtOverlay!!.isEnabled = true
            dismissProgress()
            txtCart!!.visibility = View.VISIBLE
            txtSoldOut!!.visibility = View.GONE
            try {
                // getInt also reads a numeric string, so "200" and 200 both match here.
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    var configurableOption: ProductDetailData.ConfigurableOption
                    var arrLstConfigOption: ArrayList<ProductDetailData.ConfigurableOption.Attribute>
                    var attributeArray: JSONArray
                    var attribute: ProductDetailData.ConfigurableOption.Attribute
                    // Only the first element of "data" is read.
                    val jObj = result.getJSONArray("data").getJSONObject(0)
                    var arrImgUrl: ArrayList<String>

                    try {
                        val arrLstCompareConfig =
                            ArrayList<ProductDetailData.ConfigurableOption>()
                        var attributes = jObj.getJSONArray("attributes")
                        // Cleared first, so an answer that still lists options leaves no child id.
                        strConfigProdId = ""
                        for (k in 0 until attributes.length()) {
                            // An answer with "type" lists the next option row; one without it
                            // names the child product through entity_id and remaining_quantity.
                            if (jObj.has("type")) {
                                arrLstConfigOption =
                                    ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                attributeArray = jObj.getJSONArray("attributes")
                                if (attributeArray.length() > 0) {
                                    for (i in 0 until attributeArray.length()) {
                                        arrImgUrl = ArrayList()
                                        if (jObj.getJSONArray("attributes").getJSONObject(i)
                                                .has("images")
                                        ) {
                                            val imageArray =
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i)
                                                    .getJSONArray("images")
                                            arrImgUrl = ArrayList()
                                            if (imageArray.length() > 0) {
                                                for (j in 0 until imageArray.length()) {
                                                    arrImgUrl.add(imageArray.get(j).toString())
                                                }
                                            }
                                        }
                                        // Each returned attribute keeps its value, option id and
                                        // images, with the answer's entity_id in place of an image
                                        // URL.
                                        attribute =
                                            ProductDetailData.ConfigurableOption.Attribute(
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i).getString("value"),
                                                jObj.getJSONArray("attributes")
                                                    .getJSONObject(i).getString("option_id"),
                                                false,
                                                "", jObj.getString("entity_id"), arrImgUrl
                                            )
                                        arrLstConfigOption.add(attribute)
                                    }
                                }

                                // The returned row uses "No" for is_last, so its type is removed
                                // from strConfigType in updateConfigOpts instead of clearing it.
                                configurableOption =
                                    ProductDetailData.ConfigurableOption(
                                        jObj.getString("type"),
                                        jObj.getString("attribute_id"), "",
                                        arrLstConfigOption, "No"
                                    )
                                arrLstCompareConfig.add(configurableOption)
                            } else {
                                // A missing remaining_quantity defaults to 1.
                                strConfigProdId = if (jObj.has("entity_id"))
                                    jObj.getString("entity_id")
                                else ""
                                intRmngQty =
                                    if (jObj.has("remaining_quantity")) jObj.getInt("remaining_quantity") else 1
                            }
                        }
                        // An answer with no attributes names the child product directly.
                        if (attributes.length() == 0 ) {
                            strConfigProdId = if (jObj.has("entity_id"))
                                jObj.getString("entity_id")
                            else ""
                            intRmngQty =
                                if (jObj.has("remaining_quantity")) jObj.getInt("remaining_quantity") else 1
                        }
                        // No child and no options: both buttons are hidden and disabled.
                        if (!jObj.has("entity_id") && attributes.length() == 0) {
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = false
                        } else if (strConfigProdId == "") {
                            txtOverlay!!.visibility = View.VISIBLE
                            txtAddToCart!!.visibility = View.GONE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = true
                        } else {
                            // A child is resolved: strConfigType is restored and add to bag
                            // enabled.
                            strConfigType = strConfigTypeResuseble
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.VISIBLE
                            progressBar?.visibility = View.GONE
                            txtAddToCart!!.isEnabled = true
                            txtOverlay!!.isEnabled = false
                        }

                        // Returned options narrow the next rows; with none, the rows after
                        // globalPost are disabled.
                        if (arrLstCompareConfig.size > 0) {
                            updateConfigOpts(arrLstCompareConfig)
                        } else {
                            resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                        }
                    } catch (e: Exception) {
                        progressBar?.visibility = View.GONE
                        e.printStackTrace()
                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)

                    }

                } else if (result != null && result.has("status") && result.getInt("status") == 500) {
                    // A 500 answer clears both positions, restores strConfigType and disables the
                    // later rows, with the overlay back in place of add to bag.
                    txtOverlay!!.visibility = View.VISIBLE
                    txtAddToCart!!.visibility = View.GONE
                    color_position = -1
                    size_position = -1
                    strConfigType = strConfigTypeResuseble
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    progressBar?.visibility = View.GONE
                } else {
                    // Any other answer, null included, resets the same way but leaves the button
                    // visibility as it was.
                    color_position = -1
                    size_position = -1
                    strConfigType = strConfigTypeResuseble
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    progressBar?.visibility = View.GONE
                }
            } catch (e: JSONException) {
                progressBar?.visibility = View.GONE
                e.printStackTrace()
            } catch (e: Exception) {
                progressBar?.visibility = View.GONE
                e.printStackTrace()
            }

        }
    }
    /**
     * Pager pages for a list of image URLs. Each page is a view added straight to the pager and
     * removed again in destroyItem, and tapping an image opens the detail screen for the opened
     * product.
     */
    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        private val inflater: LayoutInflater = layoutInflater
        /**
         * Same size formula as showProduct: a 1080 px screen gives 670 by 938.
         */
        private var imgWidth: Int = screenWidth / 2 + 130
        private var imgHeight: Int = (imgWidth * 1.4).toInt()

        override fun getCount(): Int {
            return images.size
        }

        /**
         * instantiateItem returns the page view itself, so the key and the view are the same
         * object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun finishUpdate(container: View) {}

        /**
         * Removes the view that instantiateItem added for this position.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        /**
         * Inflates one page, sizes its image to the top centre and loads the URL, or
         * Global.strNoImage when the entry is null or empty.
         */
        override fun instantiateItem(container: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val spinImage = imageLayout.findViewById<CamomileSpinner>(R.id.spin)
            val imgIcon = imageLayout.findViewById<ImageView>(R.id.imgImage)
            val lp = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgIcon.layoutParams = lp

            spinImage.start()
            // Loaded through Global.loadImagesUsingCoilWithSize at the page size.
            Global.loadImagesUsingCoilWithSize(
                mActivity!!,
                if (images[position] != null && images[position] != "")
                    images[position]!!
                else
                    Global.strNoImage,
                imgIcon, imgWidth, imgHeight
            )
            // The tap opens the detail screen with the same extras as showProductDetailClick, but
            // leaves the story screen open.
            imgIcon.setOnClickListener {
                val intent = Intent(mActivity!!, ProductDetailActivity::class.java)
                intent.putExtra("id", strParentId)
                intent.putExtra("cat_id", "765")
                intent.putExtra("name", strProductName)
                intent.putExtra("size_guide", "")
                startActivity(intent)
            }

            (container as ViewPager).addView(imageLayout)
            return imageLayout
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        /**
         * Nothing is saved, so the pager rebuilds its pages after a restore.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun startUpdate(container: View) {}

    }

    /**
     * Grid adapter for the product list sheet. Each cell shows image, name, prices and a wishlist
     * toggle that works on the fragment's wishlist fields; tapping a cell opens the product sheet
     * over the list. Sizes are worked out once from the screen width.
     */
    inner class ProductAdapter(
        private val mContext: Context, var productArrList: ArrayList<TimeLineProduct>?,
        private val typeMedium: Typeface,
        private val typeSemibold: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val helper: Helper
        private val globalClass: Global
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val margin3: Int
        private val gridWidth: Int
        private val grideHeight: Int
        private var amazingPrice: Double = 0.toDouble()
        internal var appController: AppController
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private var strUserId: String = ""
        /**
         * The only view type; getItemViewType always returns it.
         */
        var VIEW_TYPE_ITEM: Int = 0

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        init {
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val metrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            this.screenWidth = metrics.widthPixels
            // Half the screen width minus ten_dp.
            this.textWidth =
                (this.screenWidth / 2 -
                        mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            margin3 = mContext.resources.getDimension(R.dimen.corner_radius).toInt()

            // With a 1080 px screen and seven_dp at 21 px: gridWidth = 540 - 21 = 519 and
            // grideHeight = (519 * 1.4).toInt() = 726.
            gridWidth = screenWidth / 2 - margin7
            grideHeight = (gridWidth * 1.4).toInt()
            amazingPrice = AppController.getInstance().getAmazingPrice()

            colorFinalPrice = mContext.resources.getColor(R.color.primary_text)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        /**
         * Every cell uses item_timeline_product inside the parent, not attached.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_timeline_product, parent, false)
            return ItemHolder(view)
        }

        /**
         * Binds one product: layout sizes, name and prices, amazing price color, image with
         * spinner, wishlist toggle and tap handler.
         */
        @SuppressLint("NewApi")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                val holderItem = holder as ItemHolder
                val product = productArrList!![i]

                // The spinner runs until the image load ends, in either listener below.
                holderItem.spinProgress.start()
                holderItem.spinProgress.recreateWithParams(
                    mContext,
                    DialogUtils.getColor(mContext, R.color.black),
                    120,
                    true
                )
                val imgLayoutParams = RelativeLayout.LayoutParams(gridWidth, grideHeight)
                // Margins go on the left for Arabic and on the right otherwise, keeping gaps
                // between the two columns.
                val lp = RelativeLayout.LayoutParams(gridWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)

                lp.bottomMargin = margin5

                if (appController.isLangArebic()) {
                    lp.leftMargin = margin10
                } else {
                    lp.rightMargin = margin10
                }
                holderItem.rltMain.layoutParams = lp

                holderItem.imgProduct.layoutParams = imgLayoutParams
                holderItem.relImage.layoutParams = imgLayoutParams

                holderItem.txtProductName.text = product.name

                // A null or empty price leaves the text the view already had.
                if (product.final_price != null && product.final_price!!.length != 0) {
                    holderItem.txtProductPrice.text = AppController.getInstance()
                        .getPriceFormatted(product.final_price)
                }

                if (product.regular_price != null && product.regular_price!!.length != 0) {
                    holderItem.txtRegularPrice.text =
                        AppController.getInstance().getPriceFormatted(product.regular_price)
                }

                holderItem.txtRegularPrice.visibility = View.VISIBLE
                holderItem.txtProductPrice.typeface = typeSemibold
                // A final price at or below amazingPrice is drawn in colrAmazingPrice; parseDouble
                // needs a numeric string.
                if (product.final_price != null && product.final_price!!.length != 0
                    && java.lang.Double.parseDouble(product.final_price) <= amazingPrice
                ) {
                    holderItem.txtProductPrice.setTextColor(colrAmazingPrice)
                } else {
                    holderItem.txtProductPrice.setTextColor(colorFinalPrice)
                }
                holderItem.txtRegularPrice.setPaintFlags(holderItem.txtRegularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

                // Image paths without a scheme get "http:", and empty ones use Global.strNoImage.
                var imgUrl = Global.strNoImage
                if (product.image != null && product.image != "") {
                    imgUrl = "http:" + product.image
                }
                Glide.with(mContext)
                    .load(imgUrl)
                    .listener(object : RequestListener<Drawable> {
                        override
                        fun onResourceReady(
                            resource: Drawable?, model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            holderItem.spinProgress.stop()
                            holderItem.spinProgress.visibility = View.GONE
                            return false
                        }

                        override
                        fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: Target<Drawable>?, isFirstResource: Boolean
                        ): Boolean {
                            holderItem.spinProgress.stop()
                            holderItem.spinProgress.visibility = View.GONE
                            return false
                        }
                    })
                    .into(holder.itemView.findViewById(R.id.imgProduct) as ImageView)

                // Reflects is_wishList as showProductList set it from arrListWishList.
                holderItem.togWishList.isChecked = product.is_wishList
                // Writes the fragment's wishlist fields before calling adddelWishlist, which reads
                // them; the toggle and is_wishList flip before the server answers, and
                // notifyDataSetChanged rebinds the grid.
                holderItem.togWishList.setOnClickListener { view ->
                    strWishFinalPrice = product.final_price
                    strWishProductID = product.product_id.toString()
                    if (AppController.getInstance().isLoggedIn()) {
                        if (product.is_wishList) {
                            val itemId = helper.getItemIdFromWishList(product.product_id.toString())
                            strWishItemID = itemId
                            adddelWishlist("Delete", strWishProductID, product.name, product.final_price)
                            holderItem.togWishList.isChecked = false
                            product.is_wishList = false
                            notifyDataSetChanged()
                        } else {
                            adddelWishlist("Add", strWishProductID, product.name, product.final_price)
                            holderItem.togWishList.isChecked = true
                            product.is_wishList = true
                            notifyDataSetChanged()
                        }
                    } else {
                        // Guests are sent to login instead of changing the wishlist
                        holderItem.togWishList.isChecked = false
                        val intent = Intent(mContext, LoginActivity::class.java)
                        mContext.startActivity(intent)
                    }
                }

                // Clearing bool_view lets showProduct open while the list sheet is still up, with
                // the back arrow shown.
                holderItem.itemView.setOnClickListener {
                    bool_view = false
                    showProduct(product, true)
                }
            }
        }

        override fun getItemCount(): Int {
            return productArrList!!.size
        }

        /**
         * Holds the cell's views, looked up once per holder.
         */
        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtRegularPrice: TextView
            val relMain: RelativeLayout
            val relImage: RelativeLayout
            val rltMain: RelativeLayout
            val relText: RelativeLayout
            val spinProgress: CamomileSpinner
            internal val togWishList: ToggleButton

            init {

                imgProduct = itemView.findViewById(R.id.imgProduct)
                txtProductName = itemView.findViewById(R.id.txt_product_name)
                txtProductPrice = itemView.findViewById(R.id.txt_product_price)
                txtRegularPrice = itemView.findViewById(R.id.txt_regular_price)
                relMain = itemView.findViewById(R.id.linMainLayout)
                relImage = itemView.findViewById(R.id.rel_image)
                rltMain = itemView.findViewById(R.id.rltmain)
                relText = itemView.findViewById(R.id.rel_text)
                spinProgress = itemView.findViewById(R.id.spin)
                togWishList = itemView.findViewById(R.id.toggWishList)
            }
        }

    }
}
