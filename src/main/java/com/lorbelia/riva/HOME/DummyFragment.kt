/*
 * Shows one page of a full-screen story. The timeline entries passed in the arguments play in turn
 * as images or videos under a segmented progress bar, and a swipe up opens bottom sheets for the
 * products tied to the current entry. StoriesProgressView calls back onNext, onPrev and
 * onComplete, which move storyCounter and redraw through setTimeLine. Opening a product starts
 * loadProductDetail, whose response calls setConfig to build the option chips. Each chip tap goes
 * through setAttributeOptions to asyncConfig, and its result narrows the chips and sets the
 * variant id that Add to bag sends. Wishlist and cart calls run on RxJava and are cleared in
 * onDestroy.
 */
package com.lorbelia.riva.HOME

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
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
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.halilibo.bettervideoplayer.BetterVideoCallback
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.widget.ToggleButton
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.login.LoginActivity
import java.util.ArrayList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.google.gson.Gson
import org.json.JSONArray
import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.RequiresApi
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import java.util.Objects
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import android.database.Cursor
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.MyCart.CartActivity
import org.json.JSONException
import kotlin.math.abs
import android.os.AsyncTask
import android.os.Parcelable
import com.lorbelia.riva.ProductDetail.ProductDetailData.ConfigurableOption
import com.lorbelia.riva.ProductDetail.ProductDetailData.ConfigurableOption.Attribute
import com.gmail.samehadar.iosdialog.CamomileSpinner
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONObject
import android.graphics.Typeface
import coil.load
import com.gmail.samehadar.iosdialog.utils.DialogUtils

/**
 * The fragment registers itself as the progress view's listener, so the bar's callbacks land in
 * onNext, onPrev and onComplete below. The story player, the product sheets and the option chips
 * share the mutable fields that follow. Main-thread callbacks (Rx observeOn, AsyncTask pre and
 * post steps, view listeners) change them. The one exception is asyncConfig.doInBackground, which
 * only reads the product and option id strings.
 */
class DummyFragment : Fragment, StoriesProgressView.StoriesListener {
    /**
     * This is the segmented bar across the top. This fragment is its listener. resetStory destroys
     * it and starts it again each time the page becomes visible, and onPrev detaches it when the
     * activity moves to the previous page.
     */
    internal var storiesProgressView: StoriesProgressView? = null

    /**
     * This is the page index stored under "post". onCreateView starts the stories at once only
     * when it equals fragment_post and the fragment is visible. Other pages wait for
     * setUserVisibleHint(true).
     */
    var position: Int = 0
    var fragment_post: Int = 0

    private var screenWidth: Int = 0
    /**
     * This mirrors the last value given to setUserVisibleHint. The start decision in onCreateView
     * reads the framework's userVisibleHint, not this field.
     */
    var mUserVisibleHint: Boolean = false
    var diffx: Float = 0.toFloat()
    var diffy: Float = 0.toFloat()
    var x1: Float = 0.toFloat()
    var x2: Float = 0.toFloat()
    var y1: Float = 0.toFloat()
    var y2: Float = 0.toFloat()
    var length: Float = 0.toFloat()
    var listener: View.OnTouchListener? = null

    /**
     * This is the index into arrTimeLine of the entry on screen. onNext adds one, onPrev subtracts
     * one, and resetStory sets it to 0 or to a saved position. The swipe-up handlers read it to
     * choose which products to show.
     */
    private var storyCounter: Int = 0
    private var screenHeight: Int = 0
    /**
     * This is the number of segments in the progress bar. It is always set from arrTimeLine.size,
     * once in onCreate and again in resetStory.
     */
    private var PROGRESS_COUNT: Int = 0
    var viewPagerIndicator: InstaDotView? = null
    private var relMain: RelativeLayout? = null
    private var imgClose: ImageView? = null
    private var lnrSwipe: LinearLayout? = null
    private var swipeUp: View? = null
    private var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null
    internal var limit: Long = 500
    private var bounce_anim: Animation? = null
    /**
     * This is a timestamp in milliseconds. It is overwritten whenever a touch starts, the story is
     * paused for a sheet, or new media begins loading.
     */
    internal var pressTime: Long = 0
    private var mActivity: Activity? = null
    private var image: ImageView? = null
    private var strImgae: String? = null
    private var relImage: RelativeLayout? = null
    private var globalClass: Global? = null
    private var shake_anim: Animation? = null
    /**
     * This guards against stacked sheets. showProduct and showProductList do nothing while it is
     * true. The dismiss listeners set it back to false. ProductAdapter's item click clears it
     * first so a product sheet can open on top of the still-open list.
     */
    private var bool_view: Boolean = false
    var reverse: View? = null
    var skip: View? = null
    private var relProduct: RelativeLayout? = null
    /**
     * This is the option group index of the last chip tap, kept for asyncConfig.onPostExecute.
     * That method disables the groups after this index when the server returns no narrower
     * options.
     */
    private var globalPost: Int? = 0
    private var txtOverlay: TextView? = null
    private var cd: ConnectionDetector? = null
    private var helper: Helper? = null
    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var loading: Dialog? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    private var pagerCurrentItem: Int = 0
    /**
     * This is the product id for the next wishlist request. It is set by the product sheet or by a
     * list item just before adddelWishlist runs.
     */
    private var strWishProductID: String = ""
    /**
     * This is the wishlist row id used for deletion. It is looked up in the local wishlist table
     * by product id before adddelWishlist("Delete").
     */
    private var strWishItemID: String = ""
    var strUserId: String = ""
    private var strProductName: String = ""
    private var strProductId: String = ""
    private var strWishFinalPrice: String? = ""
    /**
     * This holds the option types still to choose, joined with ", ". loadProductDetail builds it,
     * for example "Color, Size". setConfig and updateConfigOpts strip a type out once its value is
     * fixed. strConfigTypeResuseble keeps the full string so asyncConfig can restore it.
     */
    internal var strConfigType: String? = ""
    private var strConfigTypeResuseble: String = ""
    /**
     * This is the index of the chosen colour chip inside its group, or -1 when none is chosen.
     * Picking a colour resets size_position to -1.
     */
    internal var color_position = -1
    internal var size_position = -1
    /**
     * This is true while every option group has at most one value. setConfig computes it and then
     * preselects values and enables the add button without waiting for a tap.
     */
    internal var bool_single_item = true
    private var arrListWishList: ArrayList<String>? = null
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    /**
     * This is the variant product id returned by asyncConfig once the chosen options match one
     * child product. It is empty otherwise. Add to bag sends it in place of entity_id for
     * configurable products.
     */
    private var strConfigProdId: String = ""
    /**
     * This is the stock count returned for the resolved variant. It defaults to 1 when the
     * response has no remaining_quantity, and it is written into the model before the item is
     * saved to the local cart.
     */
    private var intRmngQty: Int = 1
    /**
     * These are the option groups of the last setAttributeOptions call, kept together with
     * globalPost for asyncConfig.onPostExecute.
     */
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    /**
     * The four arrLstArr*Config lists run in parallel with the same shape: the outer index is the
     * option group row, the inner index is the chip within it. They hold the wrapper layouts, the
     * chip kind "Color" or "Size", the chip TextViews and the selected flags. setConfig fills all
     * four in one pass, so the lists stay aligned with linItems.id and the chip view ids.
     */
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var linCustomOpt: LinearLayout? = null
    /**
     * This is the image stored with a guest cart item. It is set to the first gallery image and
     * replaced by a colour's first image when setConfig preselects that colour.
     */
    internal var strConfigImage: String = ""
    private var strVideoUrl: String = ""
    private var strPrice: String = ""
    /**
     * This is the entity_id of the loaded product. handleReponse copies it back into strProductId
     * after addToCart has used the variant id.
     */
    private var strProductId_Reusable: String = ""
    var modelReset: ProductDetailData? = null
    /**
     * These are the configurable options as first loaded, kept apart from later server narrowing.
     * updateConfigOpts reads group 1 from it only when there are exactly two groups.
     */
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var txtCart: TextView? = null
    private var txtAddToCart: TextView? = null
    /**
     * There is one entry per option group. Each starts as the group's type name and is replaced by
     * the chosen value. Add to bag joins it with arrListType into lines such as "Color : Red,".
     */
    var arrListValues: ArrayList<String>? = null;
    private var model: ProductDetailData? = null
    /**
     * This returns null until loadProductDetail has parsed a product with status "200". The Add to
     * bag handler checks for that null.
     */
    fun getModel(): ProductDetailData? = model
    /**
     * After a load, this holds only the parsed product at index 0. updateConfigOpts matches server
     * groups against that entry's configurable_option.
     */
    private var arrList: ArrayList<ProductDetailData>? = null
    private var pager: AutoScrollViewPager? = null
    var arrTimeLine = ArrayList<TimeLineModel>()
    private var progressBarStatic: ProgressBar? = null
    /**
     * This is the id of the product the sheet was opened for. It is sent as the parent id with
     * cart requests and passed as "id" when opening ProductDetailActivity.
     */
    private var strParentId: String = ""

    constructor() {}

    /**
     * The arguments are required: every read uses !!, so a fragment created without newInstance
     * fails here. The list under "arrList" is also mutated later, because onCreateView writes each
     * entry's duration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity!!
        globalClass = Global(mActivity!!)
        arrTimeLine = arguments!!.getSerializable("arrList") as ArrayList<TimeLineModel>
        position = arguments!!.getInt("post")
        fragment_post = arguments!!.getInt("frag_post")
        strImgae = arguments!!.getString("image")
        mCompositeDisposable = CompositeDisposable()

        // The segment count is fixed to the list size before any view exists, so onCreateView can
        // hand it straight to the bar.
        PROGRESS_COUNT = arrTimeLine.size
        helper = Helper(mActivity)
        cd = ConnectionDetector(mActivity)
        // This is densityDpi divided by 6 as a float, using integer division first. For example,
        // 480 dpi gives 80.0 and 420 dpi gives 70.0.
        length = (resources.displayMetrics.densityDpi / 6).toFloat()
    }

    /**
     * This inflates the story layout, records the screen size, sets durations, optionally starts
     * playback and wires the tap and swipe areas. The reverse and skip views share the same
     * swipe-up logic and differ only in what a single tap does.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_story, container, false)
        val displayMetrics = this.resources.displayMetrics
        // The screen size recorded here sizes the story image, the product pager and the product
        // image in every later sheet.
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        storiesProgressView = view!!.findViewById(R.id.storiesProgressView) as StoriesProgressView
        relMain = view.findViewById(R.id.relMain) as RelativeLayout?
        imgClose = view.findViewById(R.id.imgClose) as ImageView?
        lnrSwipe = view.findViewById(R.id.lnrSwipe) as LinearLayout?
        swipeUp = view.findViewById(R.id.swipeUp)
        lnrVideos = view.findViewById(R.id.lnrVideos) as LinearLayout?
        lnrImages = view.findViewById(R.id.lnrImages) as LinearLayout?

        reverse = view.findViewById(R.id.reverse)
        skip = view.findViewById(R.id.skip)

        // Both swipe hints start hidden. setTimeLine and setTimeLineZero reveal lnrSwipe only for
        // entries that have products.
        swipeUp!!.visibility = View.GONE
        lnrSwipe!!.visibility = View.GONE
        bounce_anim = AnimationUtils.loadAnimation(mActivity, R.anim.bounce_anim)

        //setting duration of video

        for (i in arrTimeLine.indices) {
            // Video segments last the stored video_time_period plus one, converted to
            // milliseconds. For example, 14 becomes (14 + 1) × 1000 = 15000. Any other media type
            // is fixed at 5000 ms.
            if (arrTimeLine[i].getMedia_type() == "V") {
                arrTimeLine[i].setDuration((arrTimeLine[i].getVideo_time_period() + 1) * 1000)
            } else {
                arrTimeLine[i].setDuration(5000)
            }
        }

        //Seting Progress count
        if (position == fragment_post) {

            if (userVisibleHint) {

                // The count and the first duration are set before startStories(0), which begins at
                // segment 0. pauseView then holds the bar until the media loader resumes it.
                storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
                storiesProgressView!!.setStoryDuration(arrTimeLine[0].getDuration().toLong())
                storiesProgressView!!.setStoriesListener(this)

                storiesProgressView!!.startStories(0)

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pauseView()

                // storyCounter is still 0 at this point, so the first entry's media is drawn.
                setTimeLineZero(storyCounter)

            }

        }

        val txtSwipe = view.findViewById(R.id.txtSwipe) as TextView

        txtSwipe.setTypeface(AppController.getInstance().getSemiBold())
        val imgSwipeArrow = view.findViewById(R.id.imgSwipeArrow) as ImageView
        imgSwipeArrow.setColorFilter(Color.parseColor("#ffffff"))
        // The swipe arrow bounces forever. The animation is started once and never cancelled in
        // this class.
        bounce_anim!!.setRepeatCount(Animation.INFINITE)

        imgSwipeArrow.startAnimation(bounce_anim)

        imgClose!!.setColorFilter(Color.parseColor("#ffffff"))

        // The close icon behaves like the back key. The cast requires the host activity to be
        // TimeStoryFragmentActivity.
        imgClose!!.setOnClickListener(View.OnClickListener { (mActivity as TimeStoryFragmentActivity).onBackPressed() })

        // A click on the skip area only pauses. Skipping to the next segment is done by the
        // gesture listener's single tap, not by this click listener.
        skip!!.setOnClickListener(View.OnClickListener {
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()

        })
        // The touch listener on the skip area pauses while a finger is down, resumes on lift,
        // skips on a single tap and opens products on an upward fling.
        skip!!.setOnTouchListener(object : OnSwipeTouchListenerSkip(mActivity!!) {

            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                // The product count decides what opens. Exactly one product opens its sheet
                // directly with no back arrow. More than one opens the grid list. None resumes the
                // story at once, because the pause above would otherwise remain.
                if (arrTimeLine[storyCounter].getProducts().size == 1) {

                    showProduct(arrTimeLine[storyCounter].getProducts()[0] as TimeLineProduct, false)

                } else if (arrTimeLine[storyCounter].getProducts().size > 1) {

                    showProductList(arrTimeLine[storyCounter])

                } else {
                    System.currentTimeMillis()
                    storiesProgressView!!.resume()

                    limit + pressTime
                }

            }
        })

        // The reverse area behaves the same as the skip area, except that a single tap goes back
        // one segment through reverse().
        reverse!!.setOnTouchListener(object : OnSwipeTouchListenerReverse(mActivity!!) {

            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                if (arrTimeLine[storyCounter].getProducts().size == 1) {

                    showProduct(arrTimeLine[storyCounter].getProducts()[0] as TimeLineProduct, false)

                } else if (arrTimeLine[storyCounter].getProducts().size > 1) {

                    showProductList(arrTimeLine[storyCounter])

                } else {
                    System.currentTimeMillis()
                    storiesProgressView!!.resume()

                    limit + pressTime
                }

            }
        })

        return view
    }

    /**
     * Every touch passes through onTouch first. ACTION_DOWN pauses the bar. ACTION_UP pauses and
     * immediately resumes it, so lifting the finger continues playback. The event is then handed
     * to gestureDetector, whose result decides whether the view consumes it.
     */
    open inner class OnSwipeTouchListenerSkip(c: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        val gestureDetector: GestureDetector
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                }
                MotionEvent.ACTION_UP -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                    val now = System.currentTimeMillis()
                    storiesProgressView!!.resume()
                    limit < now - pressTime
                }
            }
            // The detector only reports taps and flings if it receives the whole stream from
            // ACTION_DOWN. That works because GestureListener.onDown returns true.
            return gestureDetector.onTouchEvent(event)
        }

        /**
         * Both thresholds are 100: a fling must travel more than 100 px along its main axis and
         * move faster than 100 px per second on that axis.
         */
        private val SWIPE_THRESHOLD = 100

        private val SWIPE_VELOCITY_THRESHOLD = 100
        fun onSwipeRight() {}
        fun onSwipeLeft() {}
        /**
         * onSwipeUp is the only open hook, so it is the only one the anonymous subclasses in
         * onCreateView can override. The other three stay empty.
         */
        open fun onSwipeUp() {}
        fun onSwipeDown() {}
        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true here claims the gesture, so later single taps and flings are
             * delivered for this sequence.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * A tap skips to the next segment. The bar then reports onNext, or onComplete if this
             * was the last one.
             */
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.skip()
                return false
            }

            override fun onLongPress(e: MotionEvent) {}

            override fun onScroll(e: MotionEvent, e1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            /**
             * The axis is chosen by the larger absolute displacement. For example, a move from
             * (100, 800) to (120, 500) gives diffX 20 and diffY -300, so it counts as vertical. It
             * passes the 100 px threshold, and with enough vertical speed the negative diffY calls
             * onSwipeUp. Any exception is printed, and false is always returned.
             */
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                this@OnSwipeTouchListenerSkip.onSwipeRight()
                            } else {
                                this@OnSwipeTouchListenerSkip.onSwipeLeft()
                            }
                        }
                    } else {
                        if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                this@OnSwipeTouchListenerSkip.onSwipeDown()
                            } else {
                                this@OnSwipeTouchListenerSkip.onSwipeUp()
                            }
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }
        }

        init {
            // The detector is built in init with the inner GestureListener, whose callbacks reach
            // this listener's hooks through the qualified this references.
            gestureDetector = GestureDetector(c, GestureListener())
        }
    }

    /**
     * This matches OnSwipeTouchListenerSkip in every step except the single tap, which calls
     * reverse() so the bar moves back and reports onPrev.
     */
    open inner class OnSwipeTouchListenerReverse(c: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        val gestureDetector: GestureDetector
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                }
                MotionEvent.ACTION_UP -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                    val now = System.currentTimeMillis()
                    storiesProgressView!!.resume()
                    limit < now - pressTime
                }
            }
            return gestureDetector.onTouchEvent(event)
        }

        private val SWIPE_THRESHOLD = 100

        private val SWIPE_VELOCITY_THRESHOLD = 100
        fun onSwipeRight() {}
        fun onSwipeLeft() {}
        open fun onSwipeUp() {}
        fun onSwipeDown() {}
        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // reverse() leads to onPrev. At the first entry, onPrev asks the activity to go to
                // the previous page instead.
                storiesProgressView!!.reverse()
                return false
            }

            override fun onLongPress(e: MotionEvent) {}

            override fun onScroll(e: MotionEvent, e1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                this@OnSwipeTouchListenerReverse.onSwipeRight()
                            } else {
                                this@OnSwipeTouchListenerReverse.onSwipeLeft()
                            }
                        }
                    } else {
                        if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                this@OnSwipeTouchListenerReverse.onSwipeDown()
                            } else {
                                this@OnSwipeTouchListenerReverse.onSwipeUp()
                            }
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }
        }

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }
    }

    companion object {
        /**
         * The parameter names are crossed over: position is stored under "post", and post under
         * "frag_post". onCreate reads them back in that pairing. The list is stored as a
         * Serializable, so TimeLineModel must be Serializable for the bundle to be saved.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isVisibleToUser: Boolean, img: String): DummyFragment {

            // Store instance variables based on arguments passed
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", isVisibleToUser)
            args.putString("image", img)

            val fragmentFirst = DummyFragment()
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }

    // Called when time line is need to be shown at zero position
    private fun setTimeLineZero(position: Int) {
        // The previous entry's views are removed first, so only one image or player exists at a
        // time. showProduct and showProductList rely on this when they pause or restart every
        // player in lnrVideos.
        lnrVideos!!.removeAllViews()
        lnrImages!!.removeAllViews()
        // The bar's segment length is set from the duration written in onCreateView before the new
        // media begins.
        val time = (arrTimeLine[position].duration).toLong()
        storiesProgressView!!.setStoryDuration(time)
        // An entry with at least one product shows the swipe hint. Otherwise the hint becomes
        // INVISIBLE, keeping its space so the layout does not shift between entries.
        if (arrTimeLine[position].products.size >= 1) {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        } else {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }
        // An "I" entry is drawn through Coil at full screen size. A null or empty image falls back
        // to Global.strNoImage.
        if (arrTimeLine[position].media_type == "I") {
            val viewImage = layoutInflater.inflate(R.layout.item_images, null)
            val imageTimeLine = viewImage.findViewById<ImageView>(R.id.imageTimeLine)
            val layoutParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageTimeLine!!.layoutParams = layoutParams

            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE

            val path = if (arrTimeLine[position].image != null && arrTimeLine[position].image != "")
                arrTimeLine[position].image else Global.strNoImage
            val imageLoader = imageTimeLine!!.context.imageLoader
            val request = ImageRequest.Builder(imageTimeLine!!.context)
                .data(path)
                .target(imageTimeLine)
                .apply {
                    crossfade(true)
                    size(screenWidth, screenHeight)
                    allowConversionToBitmap(true)
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                    allowHardware(true)
                    // The success callback calls resumeView, so an image segment's time starts
                    // counting only once the picture is on screen.
                    listener(object : ImageRequest.Listener {
                        override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                            super.onSuccess(request, metadata)
                            System.currentTimeMillis()
                            storiesProgressView!!.resumeView()
                            limit
                            pressTime
                        }
                    })
                    transition(CrossfadeTransition())
                }
                .build()
            imageLoader.enqueue(request)
            lnrImages!!.addView(viewImage)
        } else if (arrTimeLine[position].media_type == "V") {
            val playerVideo = layoutInflater.inflate(R.layout.item_videos, null)
            val videoTimeline = playerVideo.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
            lnrVideos!!.visibility = View.VISIBLE
            lnrImages!!.visibility = View.GONE

            videoTimeline!!.setAutoPlay(false)
            videoTimeline.setHideControlsOnPlay(true)
            videoTimeline.hideControls()
            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))
            var isLimit = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer?) {
                    timeVideos(1, videoTimeline.getDuration().toLong(), isLimit)
                }

                override fun onPaused(player: BetterVideoPlayer?) {

                }

                override fun onPreparing(player: BetterVideoPlayer?) {

                }

                override fun onPrepared(player: BetterVideoPlayer?) {

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onProgress(player: BetterVideoPlayer?, position: Long, duration: Long) {

                }

                override fun onCompletion(player: BetterVideoPlayer?) {
                    isLimit = true
                    time(2, videoTimeline.getDuration().toLong(), isLimit)
                }

                override fun onToggleControls(player: BetterVideoPlayer?, isShowing: Boolean) {

                }

                override fun onError(player: BetterVideoPlayer?, e: Exception?) {

                }

            })
            lnrVideos!!.addView(playerVideo)
        }
    }

    // Called when time line is need to be shown
    private fun setTimeLine(position: Int) {
        lnrVideos!!.removeAllViews()
        lnrImages!!.removeAllViews()
        val time = (arrTimeLine[position].duration).toLong()
        storiesProgressView!!.setStoryDuration(time)
        if (arrTimeLine[position].products.size >= 1) {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        } else {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }
        if (arrTimeLine[position].media_type == "I") {
            val viewImage = layoutInflater.inflate(R.layout.item_images, null)
            val imageTimeLine = viewImage.findViewById<ImageView>(R.id.imageTimeLine)
            val layoutParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageTimeLine!!.layoutParams = layoutParams

            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE

            val path = if (arrTimeLine[position].image != null && arrTimeLine[position].image != "")
                arrTimeLine[position].image else Global.strNoImage
            val imageLoader = imageTimeLine!!.context.imageLoader
            val request = ImageRequest.Builder(imageTimeLine!!.context)
                .data(path)
                .target(imageTimeLine)
                .apply {
                    crossfade(true)
                    size(screenWidth, screenHeight)
                    allowConversionToBitmap(true)
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                    allowHardware(true)
                    listener(object : ImageRequest.Listener {
                        override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                            super.onSuccess(request, metadata)
                            System.currentTimeMillis()
                            storiesProgressView!!.resumeView()
                            limit
                            pressTime
                        }
                    })
                    transition(CrossfadeTransition())
                }
                .build()
            imageLoader.enqueue(request)
            lnrImages!!.addView(viewImage)
        } else if (arrTimeLine[position].media_type == "V") {
            val playerVideo = layoutInflater.inflate(R.layout.item_videos, null)
            val videoTimeline = playerVideo.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
            lnrVideos!!.visibility = View.VISIBLE
            lnrImages!!.visibility = View.GONE

            videoTimeline!!.setAutoPlay(false)
            videoTimeline.setHideControlsOnPlay(true)
            videoTimeline.hideControls()
            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))
            var isLimit = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer?) {
                    timeVideos(1, videoTimeline.getDuration().toLong(), isLimit)
                }

                override fun onPaused(player: BetterVideoPlayer?) {

                }

                override fun onPreparing(player: BetterVideoPlayer?) {

                }

                override fun onPrepared(player: BetterVideoPlayer?) {

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onProgress(player: BetterVideoPlayer?, position: Long, duration: Long) {

                }

                override fun onCompletion(player: BetterVideoPlayer?) {
                    isLimit = true
                    time(2, videoTimeline.getDuration().toLong(), isLimit)
                }

                override fun onToggleControls(player: BetterVideoPlayer?, isShowing: Boolean) {

                }

                override fun onError(player: BetterVideoPlayer?, e: Exception?) {

                }

            })
            lnrVideos!!.addView(playerVideo)
        }
    }

    // This function is called when we need to play story
    private fun resetStory() {
        // The old run is torn down and the listener removed before restarting. The new count,
        // duration and listener are then set before startStories, so the new run starts from a
        // clean state.
        storiesProgressView!!.destroy()
        storiesProgressView!!.setStoriesListener(null)
        // A saved position is used once. If AppController.is_back is set, playback resumes at
        // story_position, for example 3 instead of 0. Both values are cleared at the end of this
        // method, so the next reset starts from 0.
        if (AppController.instance.is_back) {
            storyCounter = AppController.instance.story_position
        } else {
            storyCounter = 0
        }
        PROGRESS_COUNT = arrTimeLine.size

        storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
        val time = (arrTimeLine[storyCounter].duration).toLong()
        storiesProgressView!!.setStoryDuration(time)

        // isComplete is cleared so the progress view plays this list again after having finished
        // it before.
        storiesProgressView!!.isComplete = false
        storiesProgressView!!.setStoriesListener(this)

        storiesProgressView!!.startStories(storyCounter)
        pressTime = System.currentTimeMillis()
        // As in onCreateView, the bar starts paused until the image loader or player resumes it.
        storiesProgressView!!.pauseView()
        setTimeLineZero(storyCounter)
        AppController.instance.is_back = false
        AppController.instance.story_position = 0
    }

    // This function is called on next time line
    override fun onNext() {
        // This advances to the next entry and draws it. Any exception, such as an index past the
        // end of arrTimeLine, is swallowed so the story does not crash.
        try {
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pauseView()
            ++storyCounter
            if (storyCounter != 0) {
                setTimeLine(storyCounter)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    // This function is called on previous time line
    override fun onPrev() {
        try {
            // At the first entry, the activity is asked for the previous page. When it reports a
            // move, the bar is destroyed and detached so this page stops producing callbacks.
            // Otherwise the counter steps back and the earlier entry is redrawn.
            if (storyCounter - 1 < 0) {
                if ((mActivity as TimeStoryFragmentActivity).swipePreviousPage()) {
                    storiesProgressView!!.destroy()
                    storiesProgressView!!.setStoriesListener(null)
                }
            } else {
                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pauseView()
                --storyCounter
                setTimeLine(storyCounter)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    // This function is called on complete of time line
    override fun onComplete() {
        (mActivity as TimeStoryFragmentActivity).swipeNextPage()
    }

    /**
     * mActivity is taken from the attach context, so it is set before onCreate replaces it with
     * activity!!.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mActivity = context as Activity
    }

    /**
     * The hint arrives from the pager on every page change. Becoming visible after the view exists
     * restarts the story from its start or saved position. A hint that arrives before onCreateView
     * is skipped by the null check.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUserVisibleHint = isVisibleToUser
        if (isVisibleToUser && null != storiesProgressView) {
            resetStory()
        }
    }

    /**
     * A new translucent dialog is created on each call, and loading is overwritten.
     * dismissProgress therefore closes only the most recent one.
     */
    private fun showProgress() {
        loading = Dialog(mActivity!!, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null) loading!!.dismiss()
    }

    /**
     * A failed wishlist call only hides the loader. The toggle keeps the state it was switched to
     * before the request.
     */
    fun handleWishListError(error: Throwable) {
        dismissProgress()
    }
    /**
     * The server message is shown on whichever sheet is open, checking the product sheet before
     * the list. On status "200", the local wishlist table is replaced with the returned items,
     * arrListWishList is reloaded, and an add-to-wishlist event is logged.
     */
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (btmSheetProduct != null && btmSheetProduct!!.isShowing) {
            val snackbar = Snackbar.make(btmSheetProduct!!.window!!.decorView, wishlistModel.message.toString(), Snackbar.LENGTH_LONG)
            snackbar.setAction("Action", null).show()
        } else if (btmSheetList != null && btmSheetList!!.isShowing) {
            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetList!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        }
        if (wishlistModel.status.equals("200")) {
            val helper = Helper(mActivity)
            //insert wishlist
            helper.deleteAll("wishlist")
            // When status is "200", items must not be null. An empty list leaves the local table
            // empty after deleteAll.
            if (wishlistModel.items!!.size > 0)
                for (i in 0 until wishlistModel.items!!.size) {
                    helper.insertProductsToWishlist(wishlistModel.items?.get(i)?.item_id, wishlistModel.items?.get(i)?.entity_id)
                }
            getWishlistIds()
            val currency = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            val isoCode3 = AppController.getInstance().getISOCode3()
            globalClass!!.Add_Fb_Event(mActivity!!, isoCode3, strWishProductID, strWishItemID, strProductName, strWishFinalPrice, "Wishlist")
            try {
                // Huawei HiAnalytics is used when HMS is available, otherwise Firebase Analytics.
                // The HMS branch parses the price to a double, so an empty or non-numeric price
                // throws inside the try and no event is logged.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!) == ConnectionResult.SUCCESS) {
                    val instance = HiAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    bundle.putString("\$ProductId", strProductId)
                    bundle.putString("\$ProductName", strProductName)
                    bundle.putDouble("\$Price", (strWishFinalPrice ?: "").toDouble())
                    bundle.putString("\$CurrName", isoCode3)
                    instance.onEvent("\$AddProduct2WishList", bundle)
                } else {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                    bundle.putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
                    firebaseAnalytics.logEvent("add_to_wishlist", bundle)
                }
            } catch (e: Exception) {

            }
        }
    }
    /**
     * This is the removal counterpart of handleWish. It shows the message and, on "200", rebuilds
     * the local wishlist table and id list. It logs no analytics.
     */
    private fun handleDelWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (btmSheetProduct != null && btmSheetProduct!!.isShowing) {

            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetProduct!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        } else if (btmSheetList != null && btmSheetList!!.isShowing) {
            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetList!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        }

        if (wishlistModel.status.equals("200")) {
            val h = Helper(mActivity)
            //insert wishlist
            h.deleteAll("wishlist")
            if (wishlistModel.items!!.size > 0)
                for (i in 0 until wishlistModel.items!!.size) {
                    h.insertProductsToWishlist(wishlistModel.items?.get(i)?.item_id, wishlistModel.items?.get(i)?.entity_id)
                }
            getWishlistIds()
        }

    }
    /**
     * Any strType other than "Add" sends a delete. A delete needs strWishItemID, and an add needs
     * strWishProductID. Both requests run on the io scheduler, deliver results on the main thread
     * and are added to mCompositeDisposable so onDestroy can clear them.
     */
    private fun adddelWishlist(strType: String) {
        // Adds to or removes from the wishlist depending on strType
        showProgress()
        val methodService: RequestInterface =
            RequestInterface.create()
        if (strType.equals("Add")) {
            val model = AddToWishLishModel(
                strUserId,
                strWishProductID,
                "1",
                "", AppController.getInstance().storeCode!!)

            mCompositeDisposable?.add(methodService.addToWishlist(globalClass!!.DOMAIN + "customer/addwishlistproduct", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { data -> this.handleWish(data) },
                    { error -> this.handleWishListError(error) }
                ))
        } else {
            val list =
                RemoveFromWishList(
                    strUserId,
                strWishItemID,AppController.getInstance().storeCode!!)

            mCompositeDisposable?.add(methodService.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { data -> this.handleDelWish(data) },
                    { error -> this.handleWishListError(error) }
                ))
        }
    }
    /**
     * Pending tagged requests and all Rx subscriptions end here. This stops their handlers from
     * touching the dialogs and views of a destroyed page.
     */
    override fun onDestroy() {
        AppController.getInstance().logD("TIMELINE", "POST $position DESTROYED")
        AppController.getInstance().cancelPendingRequests(Global.REQ_TAG)
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    private var isTouching = false

    private var started = false

    private var timeStoryFragment: TimeStoryFragment? = null

    /**
     * This listener handles the product image load in showProduct. On cancel or error it sets the
     * no-product drawable on the target. On success it looks up the attachments of
     * arrSelectedReviews at the pager's current index and starts auto scrolling when there are
     * more than two.
     */
    inner class ShowProductListener constructor(): ImageRequest.Listener{

        override fun onCancel(request: ImageRequest) {
            val imgProduct = request.target as ImageView
            imgProduct.setImageResource(R.drawable.ic_no_product)
        }

        override fun onError(request: ImageRequest, throwable: Throwable) {
            val imgProduct = request.target as ImageView
            imgProduct.setImageResource(R.drawable.ic_no_product)
        }

        override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
            val mPosition: Int = pager!!.currentItem
            val arrImages = arrSelectedReviews!![mPosition].product_list[0].product_attachments
            if(arrImages.size>2) {
                pager!!.startAutoScroll()
            }
        }
    }

    /**
     * This opens the single-product sheet. The story progress and every story video are paused
     * first. The product detail request and the configuration sheet are then started, so a later
     * tap on txtCart has a sheet to show. show_back is true only when the sheet is opened from the
     * product list.
     */
    private fun showProduct(
        timeModel: TimeLineProduct,
        show_back: Boolean
    ) {
        if (!bool_view) {
            bool_view = true
            val view = layoutInflater.inflate(R.layout.dialog_product, null)
            btmSheetProduct = BottomSheetDialog(mActivity!!)
            btmSheetProduct!!.setContentView(view)
            btmSheetProduct!!.setCanceledOnTouchOutside(true)
            btmSheetProduct!!.isCancelable = true
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()
            // Pause every story video while the product sheet is open
            val no_videos = lnrVideos!!.childCount
            if (no_videos > 0) {
                for (i1 in 0 until no_videos) {
                    val cl_video = lnrVideos!!.getChildAt(i1)
                    if (cl_video != null) {
                        (cl_video.findViewById(R.id.videoTimeline) as BetterVideoPlayer).pause()
                    }
                }
            }

            relProduct = view.findViewById(R.id.relProduct)
            relProduct!!.visibility = View.VISIBLE

            val imgProduct = view.findViewById<ImageView>(R.id.imgProduct)
            val txtOffer = view.findViewById<TextView>(R.id.txtOffer)
            val txtPrice = view.findViewById<TextView>(R.id.txtPrice)
            val txtProduct = view.findViewById<TextView>(R.id.txtProduct)
            val btnAdd = view.findViewById<ToggleButton>(R.id.btnAdd)
            val imgBack = view.findViewById<ImageView>(R.id.imgBack)

            val imgClose = view.findViewById<ImageView>(R.id.imgClose)
            if (show_back) {
                imgBack.visibility = View.VISIBLE
            } else {
                imgBack.visibility = View.INVISIBLE
            }
            txtCart = view.findViewById(R.id.txtCart)
            pager= view.findViewById(R.id.pager)
            viewPagerIndicator = view.findViewById(R.id.insta_indicator)
            relImage= view.findViewById(R.id.relImage)
            // The pager takes the full width and half the height plus 50 px. For example, on 1080
            // × 2160 it is 1080 × 1130. The same params object is given to relImage and the pager,
            // so the centre rule applies to both.
            val params = RelativeLayout.LayoutParams(screenWidth, screenHeight / 2+50)
            relImage!!.layoutParams = params
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.layoutParams=params
            // The product image is half the width plus 130 px. On a 1080 px wide screen that is
            // 670 × 1130, the same size the Coil request and ImagePagerAdapter use.
            val param = RelativeLayout.LayoutParams(screenWidth / 2 + 130, screenHeight / 2+50)
            param.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgProduct.layoutParams = param
            strProductId = timeModel.product_id.toString()
            strParentId = timeModel.product_id.toString()
            // The request is started before showConfig builds the configuration views, and its
            // result arrives later on the main thread. By then txtAddToCart, txtOverlay,
            // linCustomOpt and progressBarStatic exist for setConfig.
            loadProductDetail(timeModel.product_id.toString())
            showConfig()
            // The offer shows the formatted final price. The struck-through regular price shows
            // only when both prices exist and differ. For example, final "9.5" with regular "12"
            // shows both, while equal strings hide the regular price.
            if (timeModel.final_price != null && !timeModel.final_price!!.isEmpty()) {
                txtOffer.text = AppController.getInstance().getPriceFormatted(timeModel.final_price)
            } else {
                txtOffer.visibility = View.GONE
            }
            if (timeModel.regular_price == null || timeModel.regular_price!!.isEmpty()) {
                txtPrice.visibility = View.GONE
            } else {
                if (timeModel.final_price == null || timeModel.final_price!!.isEmpty() || timeModel.final_price == timeModel.regular_price) {
                    txtPrice.visibility = View.GONE
                } else {
                    txtPrice.text = timeModel.regular_price
                }
            }
            txtProduct.text = timeModel.name
            txtPrice.paintFlags = txtPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtProduct.typeface = AppController.getInstance().semiBold
            txtPrice.typeface = AppController.getInstance().semiBold
            txtOffer.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont

            strWishFinalPrice = timeModel.final_price
            strWishProductID = timeModel.product_id.toString()

            // Only the local id list from getWishlistIds is checked. A match marks the product as
            // wished, and a missing id never clears an existing true flag.
            val arrSize: Int = arrListWishList!!.size
            if (arrSize > 0) {
                for (i in 0 until arrSize) {
                    if (timeModel.product_id.toString() == arrListWishList!![i]) {
                        timeModel.is_wishList = true
                        break
                    }
                }
            }

            btnAdd.setChecked(timeModel.is_wishList)

            // The toggle and the flag flip before the server answers. Removing looks up the
            // wishlist row id first. A guest gets the toggle reset and is sent to LoginActivity.
            btnAdd.setOnClickListener {
                if (AppController.getInstance().isLoggedIn()) {
                    if (timeModel.is_wishList) {

                        strWishItemID = helper!!.getItemIdFromWishList(timeModel.product_id.toString())
                            adddelWishlist("Delete")
                        btnAdd.isChecked = false
                        timeModel.is_wishList= false
                    } else {

                            adddelWishlist("Add")
                        btnAdd.isChecked = true
                            timeModel.is_wishList =true
                    }
                } else {
                    btnAdd.isChecked = false
                    startActivity(Intent(mActivity, LoginActivity::class.java))
                }
            }
            // "http:" is put in front of a non-empty image value. Only an empty or null image uses
            // the no-image placeholder.
            val url: String
            url =
                if (timeModel.image != null && timeModel.image != "") "http:" + timeModel.image else Global.strNoImage

            val request: ImageRequest = ImageRequest.Builder(imgProduct.context)
                    .data(url)
                    .target(imgProduct)
                    .apply {
                        crossfade(true)
                        size(screenWidth / 2 + 130, screenHeight / 2+50)
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        listener(ShowProductListener())
                        transition(CrossfadeTransition())
                    }.build()
            imgProduct.context.imageLoader.enqueue(request)

            // The add-to-bag button opens the configuration sheet that showConfig built. The
            // actual add happens from txtAddToCart inside that sheet.
            txtCart!!.setOnClickListener {
                btmSheetConfig!!.show()
            }

            // Tapping the image leaves the story through the back action and opens the full
            // product page for strParentId.
            imgProduct.setOnClickListener {
                (mActivity as TimeStoryFragmentActivity).onBackPressed()
                val intent = Intent(mActivity!!, ProductDetailActivity::class.java)
                intent.putExtra("id", strParentId)
                intent.putExtra("cat_id","765")
                intent.putExtra("name", strProductName)
                intent.putExtra("size_guide", "")
                startActivity(intent)
            }

            imgClose.setOnClickListener {
                btmSheetProduct!!.dismiss()
                if(btmSheetList!=null && btmSheetList!!.isShowing){
                    btmSheetList!!.dismiss()
                }
            }

            imgBack.setOnClickListener {
                btmSheetProduct!!.dismiss()
            }

            // The story resumes only when no product list is showing, so closing a product opened
            // from the list leaves the story paused beneath it. The guard flag is cleared, and
            // every story video is started again.
            btmSheetProduct!!.setOnDismissListener(DialogInterface.OnDismissListener {
                if (btmSheetList != null) {
                    if (!btmSheetList!!.isShowing) {
                        storiesProgressView!!.resume()
                    }
                }
                if(btmSheetList==null){
                    storiesProgressView!!.resume()
                }
                bool_view = false
                // Resume every story video once the product sheet is closed
                val no_videos = lnrVideos!!.childCount
                if (no_videos > 0) {
                    for (i1 in 0 until no_videos) {
                        val cl_video = lnrVideos!!.getChildAt(i1)
                        if (cl_video != null) {
                            (cl_video.findViewById(R.id.videoTimeline) as BetterVideoPlayer).start()
                        }
                    }
                }
            })
            btmSheetProduct!!.show()

        }

    }

    interface TimeLineListener{
        fun onSelected()
        fun closeStory()
        fun categorySelectedFromTimeline(item: ArrayList<TimeLineModel>)
        fun productSelectedFromTimeline(title:String)
    }

    /**
     * This opens the product grid for an entry with several products. Like showProduct, it is
     * blocked by bool_view, and it pauses the bar and every story video before showing.
     */
    private fun showProductList(timeModel: TimeLineModel) {
        if (!bool_view) {
            bool_view = true

            val convertView = layoutInflater.inflate(R.layout.dialog_product_list, null)
            btmSheetList = BottomSheetDialog(mActivity!!)
            btmSheetList!!.setContentView(convertView)
            btmSheetList!!.setCanceledOnTouchOutside(true)
            btmSheetList!!.setCancelable(true)
            val txtCloseProducts = convertView.findViewById(R.id.txtCloseProducts) as TextView

            // The bottom sheet behaviour is found on the content's parent. A peek height equal to
            // the screen height makes the sheet open fully instead of half way.
            val mBehavior = BottomSheetBehavior.from(convertView.parent as View)
            mBehavior.peekHeight = screenHeight
            txtCloseProducts.typeface = AppController.instance?.semiBold

            pressTime = System.currentTimeMillis();
            storiesProgressView!!.pause();

            // do-while runs its body at least once, so the count is checked first. With zero
            // videos the loop is skipped.
            val sizeVidForPause = lnrVideos!!.childCount
            if (sizeVidForPause > 0) {
                var j = 0
                do {
                    val relVideoPause = lnrVideos!!.getChildAt(j)
                    if (relVideoPause != null) {
                        val txtBettVideoPlayer = relVideoPause.findViewById(R.id.videoTimeline) as BetterVideoPlayer
                        txtBettVideoPlayer.pause()
                    }
                    j += 1
                } while (j < sizeVidForPause)
            }

            val rcyProduct = convertView.findViewById(R.id.rcyProduct) as RecyclerView
            rcyProduct.visibility = View.VISIBLE

            val sizeProduct = timeModel.products.size

            // Mark products that are already on the wish list
            if (sizeProduct > 0) {
                // Each product id is compared against every local wishlist id. A match sets its
                // flag to true, and nothing here resets a flag to false.
                var j = 0
                do {
                    if (arrListWishList!!.size > 0) {
                        val wishListProdSize = arrListWishList!!.size
                        var k = 0
                        do {
                            val strWishProdId = timeModel.products!![j].product_id.toString()
                            if (strWishProdId == (arrListWishList!![k])) {
                                timeModel.products!![j]!!.set_wishList(true)
                            }
                            k += 1
                        } while (k < wishListProdSize)
                    }
                    j += 1
                } while (j < sizeProduct)
            }

            // The grid uses two columns. ProductAdapter is an inner class, so its wishlist and
            // click handlers call this fragment's methods.
            val duIconAdapter = ProductAdapter(mActivity!!, timeModel!!.products, AppController.instance?.normalFont!!, AppController.instance?.semiBold!!)
            rcyProduct.layoutManager = GridLayoutManager(mActivity, 2)
            rcyProduct.adapter = duIconAdapter

            txtCloseProducts.setOnClickListener {
                btmSheetList!!.dismiss()
            }

            // Closing the list always resumes the bar, clears the guard and restarts every story
            // video.
            btmSheetList!!.setOnDismissListener {
                storiesProgressView!!.resume();
                bool_view = false
                val size = lnrVideos!!.childCount
                if (size > 0) {
                    var j = 0
                    do {
                        val relVideoPause = lnrVideos!!.getChildAt(j)
                        if (relVideoPause != null) {
                            val txtBettVideoPlayer = relVideoPause.findViewById(R.id.videoTimeline) as BetterVideoPlayer
                            txtBettVideoPlayer.start()
                        }
                        j += 1
                    } while (j < size)
                }
            }
            btmSheetList!!.show()
        }
    }

    /**
     * The configuration sheet is built in advance and shown only from txtCart. While options are
     * incomplete, txtOverlay covers the add button, and tapping it shakes the option rows to
     * prompt a choice.
     */
    private fun showConfig() {
        val convertConfigView = layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(mActivity!!)
        btmSheetConfig!!.setContentView(convertConfigView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)
        shake_anim = AnimationUtils.loadAnimation(mActivity, R.anim.shake_anim)

        linCustomOpt = convertConfigView.findViewById(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = convertConfigView.findViewById(R.id.txtAddBag) as TextView
        progressBarStatic = convertConfigView.findViewById(R.id.progressBarStatic) as ProgressBar?
        txtOverlay = convertConfigView.findViewById(R.id.txtOverlay) as TextView
        txtAddToCart?.typeface = AppController.instance?.buttonFont
        txtOverlay?.typeface = AppController.instance?.buttonFont

        txtOverlay?.setOnClickListener(View.OnClickListener {
            linCustomOpt!!.startAnimation(shake_anim)
        })

        // Adding requires a loaded model with is_saleable equal to 1. Configurable products take
        // the variant id from asyncConfig as entity_id. The option summary joins types and values.
        // For example, types [Color, Size] with values [Red, M] give "Color : Red,Size : M,".
        txtAddToCart!!.setOnClickListener(View.OnClickListener {
            if (getModel() != null) {
                if (getModel()!!.is_saleable == 1) {
                    if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                        getModel()!!.entity_id = strConfigProdId
                    }

                    val sizeAttr = arrListValues!!.size
                    var strOptions = ""
                    if (sizeAttr > 0) {
                        var attr_index = 0
                        do {
                            strOptions += arrListType!![attr_index] + " : " + arrListValues!![attr_index] + ","
                            attr_index += 1
                        } while (attr_index < sizeAttr)
                    }

                    getModel()!!.dbOptions = strOptions
                    // A non-empty strUserId means a signed-in user, whose item goes to the server
                    // cart through addToCart. A guest's item is stored only in the local cart, and
                    // no network check is made.
                    if (strUserId != "") {
                        if (cd!!.isConnectingToInternet()) {
                            strProductId = if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                                strConfigProdId
                            } else {
                                getModel()?.entity_id ?: ""
                            }
                            addToCart()
                        } else {
                            Snackbar.make(relMain!!, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                        }
                    } else {
                        // Only the first comma-separated id of each list is kept. They are passed
                        // as "option,attribute" in that order to insertUpdateCart.
                        val finalAttr = globalClass!!.removeLastCharacter(strOptionId).split(",")[0].trim()
                        val finalOption = globalClass!!.removeLastCharacter(strAttributeId).split(",")[0].trim()

                        if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                            getModel()!!.entity_id = strConfigProdId
                        }

                        getModel()!!.remaining_quantity = intRmngQty
                        getModel()!!.image_url = strConfigImage

                        globalClass!!.insertUpdateCart(helper!!,
                                getModel()!!, strParentId, "$finalAttr,$finalOption")
                        btmSheetConfig!!.dismiss()

                        // The guest path logs a Branch ADD_TO_CART event keyed on the product's
                        // entity_id, then offers continueShopping and confirms with a snackbar.
                        val branchUniversalObject = BranchUniversalObject()
                        branchUniversalObject.setContentMetadata(ContentMetadata().setProductName(strProductName).setSku(getModel()!!.sku).setPrice(getModel()!!.final_price_with_tax, AppController.instance?.currencyType).setQuantity(1.0))
                        branchUniversalObject.setTitle(strProductName)
                        branchUniversalObject.setCanonicalIdentifier("item/" + getModel()!!.entity_id)

                        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(branchUniversalObject).logEvent(mActivity)
                        continueShopping()
                        Snackbar.make(relMain!!, resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG).setAction("Action", null).show()

                    }
                } else {
                    Snackbar.make(relMain!!, resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                }
            } else {
                Snackbar.make(relMain!!, resources.getString(R.string.error_dialog), Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        })
    }

    /**
     * The product detail URL is built from the domain, the product id, the store code and
     * Global.MAGENTO_TOKEN. The typed response is re-serialized with Gson and read back as a
     * JSONArray, so every field after that is read by JSON key.
     */
    private fun loadProductDetail(strProductId: String) {

        val requestInterface = RequestInterface.create()

        val url = globalClass!!.DOMAIN + "products/" +
                strProductId + "/store/" + AppController.instance.storeCode + Global.MAGENTO_TOKEN

        mCompositeDisposable?.add(requestInterface.getProductDetail(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    if ((list[0] as ProductDetail).status.toString() == "200") {
                        val string = Gson().toJson(list)
                        val jsonObj = JSONArray(string)
                        val listGallery = ArrayList<String>()
                        val listConOpt = ArrayList<ProductDetailData.ConfigurableOption>()
                        val listUpsell = ArrayList<ProductDetailData.Upsell>()
                        val listRecentlyView = ArrayList<ProductDetailData.MatchLook>()
                        arrList = ArrayList()
                        arrListValues = ArrayList()
                        arrListType = ArrayList()
                        arrListSingleValue = ArrayList()

                        val objModule = jsonObj.getJSONObject(0)

                        if (objModule.getString("status").equals("200")) {

                            // Every gallery URL is collected for the pager. strConfigImage is
                            // reassigned to element 0 on each pass, so it ends as the first image.
                            val jsonArray = objModule.getJSONArray("gallery_images")
                            val intCountAttribute = jsonArray.length()
                            if (intCountAttribute > 0) {
                                for (w in 0 until intCountAttribute) {

                                    strConfigImage = jsonArray.getString(0)
                                    listGallery.add(jsonArray.getString(w))
                                }
                            }

                            // Each configurable option becomes a ConfigurableOption. Its
                            // attributes carry value, option_id, should_select, an attribute image
                            // URL and an optional images list. Every value is also added to
                            // arrListSingleValue.
                            val jsonArrayConfig = objModule.getJSONArray("configurable_option")
                            val intCount = jsonArrayConfig.length()
                            if (intCount > 0) {
                                for (i in 0 until intCount) {
                                    val configurableOption = jsonArrayConfig.getJSONObject(i)
                                    val listAttribute = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                    val lisAttrCount = configurableOption.getJSONArray("attributes").length()

                                    if (lisAttrCount > 0) {
                                        for (j in 0 until lisAttrCount) {
                                            val attribute = configurableOption.getJSONArray("attributes").getJSONObject(j)

                                            arrListSingleValue!!.add(attribute.getString("value"))

                                            val attr: ArrayList<String>
                                            if (attribute.has("images")) {
                                                val attrImage = attribute.getJSONArray("images")
                                                attr = ArrayList()
                                                val intImage = attrImage.length()
                                                if (intImage > 0) {
                                                    for (k in 0 until intImage) {
                                                        attr.add(attrImage[k].toString())
                                                    }
                                                }
                                            } else {
                                                attr = ArrayList()
                                            }

                                            listAttribute.add(ProductDetailData.ConfigurableOption.Attribute(attribute.getString("value"),
                                                    attribute.getString("option_id"),
                                                    attribute.getBoolean("should_select"),
                                                    attribute.getString("attribut_image_url"),
                                                    "",
                                                    attr))
                                        }
                                    }

                                    // The type names are joined with ", ". For example, Color
                                    // followed by Size gives "Color, Size". The field is not
                                    // cleared at the start of the request, so the text is appended
                                    // to whatever it already held.
                                    if (strConfigType.equals("")) {
                                        strConfigType = configurableOption.getString("type")
                                    } else {
                                        strConfigType = strConfigType + ", " + configurableOption.getString("type")
                                    }
                                    // Only the last option block is marked as reusable
                                    var strIsBlockReuseable: String
                                    if (i == jsonArrayConfig.length() - 1) {
                                        strIsBlockReuseable = "Yes"
                                    } else {
                                        strIsBlockReuseable = "No"
                                    }
                                    // Both lists start with the type name at each group index. The
                                    // Add to bag handler pairs them index by index after the
                                    // values are replaced.
                                    arrListValues!!.add(configurableOption.getString("type"))
                                    arrListType!!.add(configurableOption.getString("type"))

                                    listConOpt.add(ProductDetailData.ConfigurableOption(configurableOption.getString("type"), configurableOption.getString("attribute_id"),
                                            configurableOption.getString("attribute_code"), listAttribute, strIsBlockReuseable))
                                }

                            }

                            // "is_saleable" arrives either as a boolean or as an int
                            val objIsSave = objModule.get("is_saleable")
                            // A boolean is stored as 1 or 0, and an int is kept as it is. Any
                            // other JSON type leaves the value at 0, which hides the add button
                            // below.
                            var strIsSave = 0
                            if (objIsSave is Boolean) {
                                strIsSave = if (objModule.get("is_saleable") as Boolean) 1 else 0
                            } else if (objIsSave is Int) {
                                strIsSave = objModule.getInt("is_saleable")
                            }

                            // The same parsed option list is given for three constructor slots.
                            // All three refer to one list object.
                            model = ProductDetailData(objModule.getString("entity_id"),
                                    objModule.getString("type_id"),
                                    objModule.getString("prod_type_id"),
                                    objModule.getString("sku"),
                                    objModule.getString("name"),
                                    objModule.optString("meta_title", ""),
                                    objModule.optString("meta_description", ""),
                                    objModule.getString("rating"),
                                    objModule.getString("description"),
                                    objModule.getString("short_description"),
                                    objModule.optString("meta_keyword", ""),
                                    listConOpt,
                                    objModule.getDouble("regular_price_with_tax"),
                                    objModule.getDouble("regular_price_without_tax"),
                                    objModule.getDouble("final_price_with_tax"),
                                    objModule.getDouble("final_price_without_tax"),
                                    strIsSave,
                                    objModule.getString("image_url"),
                                    objModule.getString("product_type"),
                                    listConOpt,
                                    objModule.getString("total_reviews_count"),
                                    listGallery,
                                    objModule.getString("video_url"),
                                    objModule.getString("url"),
                                    objModule.getString("buy_now_url"),
                                    objModule.getString("is_in_stock"),
                                    false,
                                    listConOpt,
                                    listUpsell,
                                    listRecentlyView,
                                    "",
                                    false,
                                    objModule.getInt("remaining_quantity"),
                                    objModule.getInt("show_sale_badge"))

                            strVideoUrl = objModule.optString("video_url")
                            strProductName = model?.name ?: ""
                            strPrice = model?.final_price_with_tax.toString()
                            modelReset = model
                            strProductId_Reusable = model?.entity_id ?: ""

                            arrList?.add(model!!)

                            // The pager shows the gallery from the first page. The indicator shows
                            // at most 7 dots at once, and the page listener moves it on swipes.
                            pager!!.setAdapter(ImagePagerAdapter(listGallery))
                            pager!!.setCurrentItem(0)

                            viewPagerIndicator!!.setNoOfPages(listGallery.size)
                            viewPagerIndicator!!.setVisibleDotCounts(7)
                            viewPagerIndicator!!.onPageChange(0)

                            val animIn = AnimationUtils.loadAnimation(mActivity!!, R.anim.fade_in)
                            AnimationUtils.loadAnimation(mActivity!!, R.anim.fade_out)
                            pager!!.startAnimation(animIn)
                            pager!!.setVisibility(View.VISIBLE)

                            pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                }

                                override fun onPageSelected(position: Int) {
                                    viewPagerIndicator!!.onPageChange(position)
                                }

                                override fun onPageScrollStateChanged(state: Int) {

                                }
                            })

                            // This keeps the loaded options and a copy of the full type string, so
                            // later steps can restore them after the server narrows the choices.
                            arrListResetOption = model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>

                            strConfigTypeResuseble = strConfigType!!

                            // An unsaleable product shows neither the add button nor the overlay.
                            // A saleable one builds its chips through setConfig in "Config" mode,
                            // which also preselects colours.
                            if (model?.is_saleable == 0) {
                                txtAddToCart?.visibility = View.GONE
                                txtOverlay?.visibility = View.GONE
                            } else {
                                txtAddToCart?.setVisibility(View.VISIBLE)
                                txtOverlay?.setVisibility(View.GONE)
                                setConfig(model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>, model!!, "Config", linCustomOpt!!, pager!!, viewPagerIndicator!!)
                            }
                        }
                    }
                }
                ) { e -> e.printStackTrace() })

    }

  /**
   * will update config options:
   * disables the option views, re-enables the values contained in the given options
   * and applies the options that have only a single value
   * */
  private fun updateConfigOpts(
    arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>
  ) {
    // updateConfigOpts applies the options returned by asyncConfig. In the first pass, each
    // returned group is matched by attribute_id to a group of the loaded product. That group's
    // chips are all disabled, then the chips whose option_id was returned are set back to
    // unselected. For example, a returned Size group with ids {10, 12} over values {10, 11, 12}
    // leaves chip 11 disabled.
    val arrListRealtedLastOption = java.util.ArrayList<ProductDetailData.ConfigurableOption>()
    if (arrLstCompareConfig.count() > 0) {
      for (a in arrLstCompareConfig.indices) {
        for (b in 0 ..(arrList?.get(0)?.configurable_option?.size ?: 0)-1) {
          if (arrLstCompareConfig[a].attribute_id.equals(arrList?.get(0)?.configurable_option?.get(b)?.attribute_id) == true) {
            //when selecting a single item inside the product configuration list
            // the previous selected ones will be released
            val arrListConfigOptions = arrList?.get(0)?.configurable_option?.get(b)?.attributes
            resetToDisableConfigViews(
              arrLstArrTextConfig?.get(b) as ArrayList<TextView>,
              arrLstArrTypeConfig?.get(b) as ArrayList<String>,
              arrLstArrLayoutConfig?.get(b) as ArrayList<LinearLayout>
            )
            //the values still available for this option are shown as unselected again
            for (c in 0 until (arrLstCompareConfig[a].attributes?.size ?: 0)) {
              for (d in 0 until (arrListConfigOptions?.size ?: 0)) {
                if (arrLstCompareConfig[a].attributes?.get(c)?.option_id.equals(arrListConfigOptions?.get(d)?.option_id) == true) {
                  if (arrLstCompareConfig[a].attributes?.size == 1) {
                    // fails when the product has no configurable options
                    arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                  }
                  setUnSelectedState(
                    arrLstArrTextConfig?.get(b)?.get(d) as TextView,
                    arrLstArrTypeConfig?.get(b)?.get(d) ?: "",
                    arrLstArrLayoutConfig?.get(b)?.get(d) as LinearLayout
                  )
                  break
                }
              }
            }
            // Only the first product group with a matching attribute_id is updated for each
            // returned group.
            break
          }
        }
      }
    }

    //if the product configuration list is not empty
    if (arrLstCompareConfig.count() > 0) {
      //loop the product configuration list by updated value
      for (a in arrLstCompareConfig.indices) {
        //if the single value inside the product configuration is available means
        // need to check only single values in this list are assigning to next value in the list
        if (arrLstCompareConfig[a].attributes?.size == 1) {
          //again loop the full product configuration list
          for (b in arrLstCompareConfig.indices) {
            //checking selected product config is configured separately in the list
            if (arrLstCompareConfig[b].type.equals(arrLstCompareConfig[a].type) == true) {
              /*
              while adding single values in the product configuration list,
              the same in the values arrayList updating at the same time
              * */
              arrLstCompareConfig[b].attributes?.get(0)?.value?.let { arrListValues?.set(b, it) }
              // Options built in asyncConfig are always marked "No", so this branch removes the
              // type from strConfigType. For example, "Size, Color" with type Size becomes "
              // Color". On the last group, spaces are removed, giving "Color".
              if (arrLstCompareConfig[b].is_last != null && arrLstCompareConfig[b].is_last!!.equals("Yes") == false) {
                if (strConfigType?.contains(",") == true) {
                  strConfigType = strConfigType?.replace(
                    (arrLstCompareConfig[b].type + ",").toRegex(), ""
                  )
                } else {
                  strConfigType =
                    arrLstCompareConfig[b].type?.toRegex()?.let { regex ->
                      strConfigType?.replace(regex, "")
                    }
                }
                if (b==arrLstCompareConfig.size-1){
                  strConfigType =strConfigType?.replace(" ".toRegex(),"")
                }
              } else {
                strConfigType  = ""
              }

              // With exactly two loaded groups, each value of group 1 that matches a returned
              // single value becomes size_position. That chip is selected, and setAttributeOptions
              // runs with isSize true, which sends another request.
              if (arrListResetOption?.size==2){
                for (sizepos in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)){
                  for (value in 0 until arrLstCompareConfig.size){
                    if (arrListResetOption?.get(1)?.attributes?.get(sizepos)?.value.equals(arrLstCompareConfig[value].attributes?.get(0)?.value,true)){
                      size_position=sizepos
                      resetChildViewsToUnsel(a, arrLstCompareConfig)
                      setAttributeOptions(1, arrLstCompareConfig,true)
                      setSelectedColor(1,size_position)
                    }
                  }

                }
              }
            }
          }
        }

      }
    }
  }

    // Builds the option rows for a configurable product and, when opened from "Config",
    // preselects the colour and loads its images into the pager
    @SuppressLint("CheckResult")
    fun setConfig(
        arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>,
        poductModel: ProductDetailData,
        strFrom: String,
        linCustomOpt: LinearLayout,
        pager: AutoScrollViewPager,
        viewPagerIndicator: InstaDotView
    ) {
        // The loading bar in the sheet is hidden as soon as chips are built. With options present,
        // the overlay replaces the add button until a full choice exists.
        progressBarStatic!!.visibility = View.GONE
        if (arrListConfig.size > 0) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = ArrayList()
            arrLstArrTypeConfig = ArrayList()
            arrLstArrConfigBool = ArrayList()
            arrLstArrLayoutConfig = ArrayList()
            bool_single_item = true
            // The flag stays true only when every group has at most one value. The first group
            // with more than one value sets it to false and stops the loop.
            for (i in arrListConfig.indices) {
                if (bool_single_item) {
                    if (!(arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1)) {
                        bool_single_item = true
                    } else {
                        bool_single_item = false
                        break
                    }
                }
            }
            for (i in arrListConfig.indices) {
                val view =
                    LayoutInflater.from(mActivity!!).inflate(R.layout.item_custom_options, null)
                val txtCustom = view.findViewById<View>(R.id.txtCustom) as TextView
                val linItems = view.findViewById<View>(R.id.linItems) as LinearLayout
                txtCustom.text = arrListConfig[i].type?.trim()
                txtCustom.typeface = AppController.instance.semiBold
                // The row's view id is set to its group index, and each chip's id to its value
                // index. The click handler reads both to find its place in the parallel lists.
                linItems.id = i
                linItems.removeAllViews()
                val tvList: ArrayList<TextView> = ArrayList()
                val arrTypeList: ArrayList<String> = ArrayList()
                val layoutList: ArrayList<LinearLayout> = ArrayList()
                val tvBooleanList: ArrayList<Boolean> = ArrayList()
                if (arrListConfig[i].attributes != null) {
                    for (j in 0 until arrListConfig[i].attributes!!.size) {
                        val tvParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        val linItemLayout = LinearLayout(mActivity!!)
                        linItemLayout.layoutParams = tvParams
                        linItemLayout.removeAllViews()
                        val type: String
                        val textView1 = TextView(mActivity!!)
                        // A colour chip is a 30 dp TextView whose background becomes the value's
                        // image, loaded by Glide at 25 dp and rounded with a 600 px radius. A
                        // radius that large on a small bitmap gives a round swatch. Returning
                        // false from the listener lets Glide also set the bitmap into its
                        // ImageView target.
                        if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                            type = "Color"
                            val paramstv1 = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val txtImage = LinearLayout.LayoutParams(
                                resources.getDimension(R.dimen.thirty_dp).toInt(),
                                resources.getDimension(R.dimen.thirty_dp).toInt()
                            )
                            // Margins are mirrored for Arabic. The gap sits on the right in that
                            // layout and on the left otherwise.
                            if (AppController.instance.isLangArebic) {
                                paramstv1.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0)
                            } else {
                                paramstv1.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)
                            }
                            val imageView = ImageView(mActivity!!)
                            imageView.layoutParams = paramstv1
                            linItemLayout.setPadding(
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt()
                            )
                            linItemLayout.layoutParams = paramstv1
                            textView1.layoutParams = txtImage
                            textView1.id = j
                            if (!mActivity!!.isFinishing) {
                                Glide.with(mActivity!!)
                                    .asBitmap()
                                    .load(arrListConfig[i].attributes?.get(j)?.image_url)
                                    .override(
                                        resources.getDimension(R.dimen.twenty_five_dp).toInt(),
                                        resources.getDimension(R.dimen.twenty_five_dp).toInt()
                                    )
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Bitmap>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            model: Any?,
                                            target1: Target<Bitmap>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            val bitmap = getRoundedCornerBitmap(resource, 600)
                                            target1 as ImageViewTarget<*>
                                            textView1.background = BitmapDrawable(resources, bitmap)
                                            return false
                                        }
                                    }).into(imageView)
                            }
                        } else {
                            // Every attribute code other than "color" is drawn as a text chip of
                            // kind "Size". Its value is the label, on one line, with the
                            // eleven_textsize dimension.
                            type = "Size"
                            if (AppController.instance.isLangArebic) {
                                tvParams.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0)
                            } else {
                                tvParams.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                            }
                            textView1.text = arrListConfig[i].attributes?.get(j)?.value
                            textView1.layoutParams = tvParams
                            linItemLayout.layoutParams = tvParams
                            textView1.gravity = Gravity.CENTER
                            textView1.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.eleven_textsize)
                            )
                            textView1.maxLines = 1
                            textView1.setPadding(
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt()
                            )
                            textView1.id = j
                            textView1.typeface = AppController.instance.semiBold
                        }
                        linItemLayout.addView(textView1)
                        // When every group has at most one value, each group whose type equals
                        // group 0's type takes its first value. Configurable chips start
                        // unselected, while other product types show selected chips and the add
                        // button at once.
                        if (bool_single_item && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            for (k in arrListConfig.indices) {
                                if (arrListConfig[k].type.equals(
                                        arrListConfig[0].type,
                                        ignoreCase = false
                                    )
                                ) {
                                    if (arrListValues != null) {
                                        arrListValues!![k] =
                                            arrListConfig[k].attributes?.get(0)?.value.toString()
                                    }
                                }
                            }
                            tvBooleanList.add(true)
                            if (poductModel.product_type.equals("configurable", ignoreCase = true)) {
                                setUnSelectedState(textView1, type, linItemLayout)
                            } else {
                                setSelectedState(textView1, type, linItemLayout)
                                txtAddToCart!!.visibility = View.VISIBLE
                                txtOverlay!!.visibility = View.GONE
                            }
                        } else {
                            // Otherwise only the first group is open. Later groups start disabled
                            // and are enabled by the server reply after an earlier choice.
                            if (i == 0) {
                                setUnSelectedState(textView1, type, linItemLayout)
                            } else {
                                setDisableState(textView1, type, linItemLayout)
                            }
                            tvBooleanList.add(false)
                            txtAddToCart?.visibility = View.GONE
                            txtOverlay?.visibility = View.VISIBLE
                        }
                        tvList.add(textView1)
                        arrTypeList.add(type)
                        layoutList.add(linItemLayout)
                        // Picking a colour records its index and clears size_position. It swaps
                        // the pager to that colour's images when there are any. It also resets
                        // later groups to unselected and asks the server which options remain.
                        // Picking a size only recomputes the ids and sends the request.
                        textView1.setOnClickListener { v ->
                            // Group index comes from the row layout, option index from the tapped view
                            val parentPosition = linItems.id
                            val childPosition = v.id
                            if (arrListConfig[parentPosition].attribute_code.equals("color", ignoreCase = true)) {
                                color_position = childPosition
                                size_position = -1
                                setSelectedColor(parentPosition, childPosition)
                                val images = arrListConfig[parentPosition].attributes?.get(childPosition)?.images
                                if (images != null && images.size > 0) {
                                    pager.removeAllViews()
                                    pager.clearOnPageChangeListeners()
                                    pager.adapter = ImagePagerAdapter(images)
                                    pager.currentItem = 0
                                    viewPagerIndicator.setNoOfPages(images.size)
                                    viewPagerIndicator.onPageChange(0)
                                }
                                resetChildViewsToUnsel(parentPosition, arrListConfig)
                                setAttributeOptions(parentPosition, arrListConfig, false)
                            } else {
                                size_position = childPosition
                                setAttributeOptions(parentPosition, arrListConfig, true)
                            }
                        }
                        linItems.addView(linItemLayout)
                    }
                }
                // The lists are appended in the same order as the rows, so the outer index here
                // always equals the row's view id.
                arrLstArrTextConfig!!.add(tvList)
                arrLstArrTypeConfig!!.add(arrTypeList)
                arrLstArrLayoutConfig!!.add(layoutList)
                arrLstArrConfigBool!!.add(tvBooleanList)
                linCustomOpt.addView(view)
            }
        } else {
            // A product without options shows the add button directly and builds no chips.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }
        // In "Config" mode, colour groups are preselected. A colour group with a single value
        // selects it, fills arrListValues, strips its type from strConfigType, resets the
        // following groups and sends a request, then moves on to the next group.
        if (arrListConfig.size > 0 && strFrom == "Config") {
            val possssss = 0
            for (i in arrListConfig.indices) {
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                    if (arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size == 1) {
                        color_position = 0
                        size_position = -1
                        setSelectedColor(i, possssss)
                        if (arrListConfig[possssss].type.equals("color", ignoreCase = true)) {
                            if (arrListConfig[possssss].attributes != null) {
                                if (arrListConfig[possssss].attributes!![i] != null) {
                                    if (arrListConfig[possssss].attributes!![i]!!.images != null) {
                                        if (arrListConfig[possssss].attributes!![i]!!.images!!.size > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[possssss].attributes!![i]!!.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            pager.currentItem = 0
                                            viewPagerIndicator.setNoOfPages(arrListConfig[possssss].attributes!![i]!!.images!!.size)
                                            viewPagerIndicator.setVisibleDotCounts(7)
                                            viewPagerIndicator.onPageChange(0)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(
                                                    position: Int,
                                                    positionOffset: Float,
                                                    positionOffsetPixels: Int
                                                ) {
                                                }

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(position)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        }
                        for (k in arrListConfig.indices) {
                            if (arrListConfig[k].type.equals(arrListConfig[i].type, ignoreCase = false)) {
                                if (arrListValues != null) {
                                    arrListValues!![k] = arrListConfig[k].attributes?.get(possssss)?.value ?: ""
                                }
                                if (arrListConfig[k].is_last() != null) {
                                    if (!arrListConfig[k].is_last().equals("Yes", ignoreCase = false)) {
                                        if (strConfigType?.contains(",") == true) {
                                            strConfigType = strConfigType?.replace("${arrListConfig[k].type},".toRegex(), "")
                                        } else {
                                            strConfigType = strConfigType?.replace(arrListConfig[k].type!!.toRegex(), "")
                                        }
                                        if (k == arrListConfig.size - 1) {
                                            strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    } else {
                                        strConfigType = ""
                                    }
                                } else {
                                    strConfigType = ""
                                }
                            }
                        }
                        resetChildViewsToUnsel(i, arrListConfig)
                        setAttributeOptions(i, arrListConfig, false)
                        continue
                    }
                }
                // In a colour group with several values, each value flagged should_select that
                // differs from color_position is applied in turn. For example, with flags on
                // values 2 and 4, value 2 is applied and then value 4, so 4 ends up selected. Each
                // application also sends its own request.
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                    if (arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1) {
                        try {
                            for (j in 0 until arrListConfig[i].attributes!!.size) {
                                if (arrListConfig[i].attribute_code
                                        .equals(
                                            "color",
                                            ignoreCase = true
                                        ) && arrListConfig[i].attributes?.get(j)?.should_select == true && j != color_position
                                ) {
                                    color_position = j
                                    size_position = -1
                                    setSelectedColor(possssss, j)
                                    if (arrListConfig[possssss].attributes?.get(j)?.images != null) {
                                        if (arrListConfig[possssss].attributes!![j]!!.images!!.size > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[possssss].attributes!![j]!!.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            // The first image of the preselected colour becomes
                                            // strConfigImage, which a guest cart item stores as
                                            // its picture.
                                            strConfigImage = arrListConfig[possssss].attributes!![j]!!.images!![0] ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.setVisibleDotCounts(7)
                                            viewPagerIndicator.setNoOfPages(arrListConfig[possssss].attributes!![j]!!.images!!.size)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(
                                                    position: Int,
                                                    positionOffset: Float,
                                                    positionOffsetPixels: Int
                                                ) {
                                                }

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(position)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {
                                                }
                                            })
                                        }
                                    }
                                    for (k in arrListConfig.indices) {
                                        if (arrListConfig[k].type.equals(arrListConfig[possssss].type, ignoreCase = false)) {
                                            if (arrListValues != null) {
                                                arrListValues!![k] = arrListConfig[k].attributes?.get(j)?.value.toString()
                                            }
                                            if (arrListConfig[k].is_last() != null) {
                                                if (!arrListConfig[k].is_last().equals("Yes", ignoreCase = false)) {
                                                    if (strConfigType!!.contains(",")) {
                                                        strConfigType = strConfigType!!.replace("${arrListConfig[k].type},".toRegex(), "")
                                                    } else {
                                                        strConfigType = strConfigType!!.replace(arrListConfig[k].type!!.toRegex(), "")
                                                    }
                                                    if (k == arrListConfig.size - 1) {
                                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                                    }
                                                } else {
                                                    strConfigType = ""
                                                }
                                            } else {
                                                strConfigType = ""
                                            }
                                        }
                                    }
                                    resetChildViewsToUnsel(possssss, arrListConfig)
                                    setAttributeOptions(possssss, arrListConfig, false)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * The result is a same-size ARGB_8888 copy. The canvas is cleared to transparent, an opaque
     * rounded rectangle is painted, and the source is drawn with SRC_IN, so only the pixels inside
     * the rounded shape remain.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Every group after parent_position is reset, and the group itself is left alone. Pass i = 0
     * is skipped, so with three groups and parent 0, groups 1 and 2 become unselected with their
     * flags cleared. A parent at the last index changes nothing.
     */
    internal fun resetChildViewsToUnsel(parent_position: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parentPosition = parent_position

        for (i in 0..arrListOptions.size - 1 - parent_position) {
            if (i > 0) {
                parentPosition = parentPosition + 1

                for (j in 0..arrLstArrTextConfig!![parentPosition].size - 1) {
                    val textConfig = arrLstArrTextConfig!![parentPosition][j]
                    val strType = arrLstArrTypeConfig!![parentPosition][j]

                    val laytConfig = arrLstArrLayoutConfig!![parentPosition][j]

                    setUnSelectedState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parentPosition][j] = false
                }
            }
        }

    }

    /**
     * The selected flags from every group are collected into comma-terminated id lists. For
     * example, one colour chip in attribute 93 with option 50 gives "93," and "50,". The size
     * branch reads each option id from the group's first value. Without a connection, the lists
     * are still rebuilt but no request is sent.
     */
    internal fun setAttributeOptions(post: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>, isSize: Boolean) {

        if (!isSize) {
            strAttributeId = ""
            strOptionId = ""
            for (i in 0..arrLstArrConfigBool!!.size - 1) {
                for (j in 0..arrLstArrConfigBool!![i].size - 1) {
                    if (arrLstArrConfigBool!![i][j]) {
                        strAttributeId = strAttributeId + arrListOptions[i].attribute_id + ","
                        strOptionId = strOptionId + arrListOptions[i].attributes?.get(j)?.option_id + ","

                    }
                }
            }
        } else {
            strAttributeId = ""
            strOptionId = ""

            for (i in 0..arrLstArrConfigBool!!.size - 1) {
                for (j in 0..arrLstArrConfigBool!![i].size - 1) {
                    if (arrLstArrConfigBool!![i][j]) {
                        strAttributeId = strAttributeId + arrListOptions[i].attribute_id + ","
                        strOptionId = strOptionId + arrListOptions[i].attributes?.get(0)?.option_id + ","
                    }
                }
            }
        }

        if (cd!!.isConnectingToInternet) {
            // The group index and option list are stored in fields first, because
            // asyncConfig.onPostExecute reads them after the request completes.
            globalPost = post
            arrListOptionsGlobal = arrListOptions
            asyncConfig().execute()
        }
    }

    /**
     * A colour chip is marked through its wrapper's border. A size chip gets text colour, border
     * and enabled state. The same split between colour and size is used by setDisableState and
     * setSelectedState.
     */
    private fun setUnSelectedState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {

                laytConfig.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.secondary_color)) // set the color

            textConfig.setBackgroundResource(R.drawable.attributes_unsel_border)
            textConfig.setEnabled(true)
        }
    }

    /**
     * Disabling turns off only size chips through setEnabled. Colour chips change border only, so
     * they still take taps.
     */
    private fun setDisableState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {

                laytConfig.setBackgroundResource(R.drawable.attributes_disable_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.stroke_color)) // set the color
            textConfig.setBackgroundResource(R.drawable.attributes_disable_border)
            textConfig.setEnabled(false)
        }
    }

    private fun setSelectedState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {
            laytConfig.setBackgroundResource(R.drawable.attribute_sel_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.white)) // set the color
            textConfig.setBackgroundResource(R.drawable.attributes_sel_border)
            textConfig.setEnabled(true)
        }
    }

    /**
     * The chip at position is selected and flagged. Other chips revert to unselected unless their
     * text colour equals stroke_color, the colour that setDisableState gives size chips. Disabled
     * sizes therefore stay disabled, while colour chips always revert.
     */
    internal fun setSelectedColor(parent_position: Int, position: Int) {

        for (i in 0..arrLstArrTextConfig!![parent_position].size - 1) {
            val textConfig = arrLstArrTextConfig!![parent_position][i]
            val strType = arrLstArrTypeConfig!![parent_position][i]
            val laytConfig = arrLstArrLayoutConfig!![parent_position][i]
            if (i == position) {
                setSelectedState(textConfig, strType, laytConfig)
                arrLstArrConfigBool!![parent_position][i] = true

            } else {
                if (textConfig.currentTextColor != (resources.getColor(R.color.stroke_color))) {
                    setUnSelectedState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parent_position][i] = false

                }

            }
        }
    }

    /**
     * The pager adapter shows one page per image URL. Each page shows a spinner and loads its
     * image at the same size as the product image. Tapping any page opens the product detail
     * screen for strParentId.
     */
    inner class ImagePagerAdapter(
        private val images: ArrayList<String>
    ) : PagerAdapter() {
        private val inflater: LayoutInflater = layoutInflater

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(view: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val spin = imageLayout.findViewById<CamomileSpinner>(R.id.spin)
            val imageView = imageLayout.findViewById(R.id.imgImage) as ImageView
            val params = RelativeLayout.LayoutParams(screenWidth / 2 + 130, screenHeight / 2 + 50)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView.layoutParams = params
            spin.start()

            Global.loadImagesUsingCoilWithSize(
                mActivity!!,
                if (images[position] != null && images[position] != "") images[position] else Global.strNoImage,
                imageView,
                screenWidth / 2 + 130,
                screenHeight / 2 + 50
            )
            imageView.setOnClickListener {
                val i = Intent(mActivity!!, ProductDetailActivity::class.java)
                i.putExtra(
                    "id",
                    strParentId
                )
                i.putExtra("cat_id", "765")
                i.putExtra("name", strProductName)
                i.putExtra("size_guide", "")
                startActivity(i)
            }

            (view as ViewPager).addView(imageLayout)

            return imageLayout
        }

        override fun destroyItem(container: View, position: Int, obj: Any) {
            (container as ViewPager).removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        override fun saveState(): Parcelable? = null
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun startUpdate(container: View) {}
        override fun finishUpdate(container: View) {}
    }

    /**
     * Every chip in one group is disabled. The selected flags are left as they are.
     */
    private fun resetToDisableConfigViews(textConfigList: ArrayList<TextView>, configType: ArrayList<String>, laytConfig: ArrayList<LinearLayout>) {

        for (i in 0..textConfigList.size - 1) {
            val textConfig = textConfigList[i]
            val strType = configType[i]
            val laytSizeConfig = laytConfig[i]
            setDisableState(textConfig, strType, laytSizeConfig)
        }
    }

    /**
     * This works like resetChildViewsToUnsel, but the groups after parentPosition are disabled
     * rather than unselected, and their flags are cleared.
     */
    private fun resetChildViewsToDisable(parentPosition: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parentPosition1 = parentPosition
        for (i in 0..arrListOptions.size - 1 - parentPosition) {
            if (i > 0) {
                parentPosition1 = parentPosition1 + 1
                for (j in 0..arrLstArrTextConfig!![parentPosition1].size - 1) {
                    val textConfig = arrLstArrTextConfig!![parentPosition1][j]
                    val strType = arrLstArrTypeConfig!![parentPosition1][j]
                    val laytConfig = arrLstArrLayoutConfig!![parentPosition1][j]
                    setDisableState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parentPosition1][j] = false
                }
            }
        }

    }

    /**
     * The lines are joined with their line breaks dropped. A read error ends the loop and returns
     * what was read so far. The reader is not closed here.
     */
    private fun convertToString(inStream: InputStream): String {
        // Convert the InputStream into a string
        val reader = BufferedReader(InputStreamReader(inStream) as Reader)
        var str = ""
        var line: String?

        try {
            do {
                line = reader.readLine()
                if (line == null) {
                    break
                }
                str += line
            } while (true)
        } catch (e: Exception) {

        }

        return str
    }

    /**
     * This posts the user id, strProductId, strParentId and "1". strProductId was set by the Add
     * to bag handler to the variant id or entity_id just before this call.
     */
    private fun addToCart() {
        showProgress()
        val requestInterface = RequestInterface.create()
        val model   = AddCartRequestModel(strUserId, strProductId, strParentId, "1", AppController.instance.storeCode!!)
        mCompositeDisposable?.add(requestInterface.addCART( globalClass!!.DOMAIN+"customer/addcartproduct" , model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { cartModel -> handleReponse(cartModel) },
                        { error -> handleError(error) }
                ))
    }

    private fun handleReponse(cartModel: AddCartResponseModel) {
        // strProductId is restored from the loaded product first, because the Add to bag handler
        // had replaced it with the variant id.
        strProductId = strProductId_Reusable
        dismissProgress()
        btmSheetConfig!!.dismiss()
        try {
            // On "200", the item is also saved to the local cart with "0","0" as option ids, a
            // Branch event keyed on strParentId is logged, and the continue dialog opens. Any
            // other status shows the server message.
            if (cartModel.status.equals("200")) {
                if (model!!.product_type.equals("configurable", true))
                    model!!.entity_id = strConfigProdId
                model!!.remaining_quantity = intRmngQty
                globalClass!!.insertUpdateCart(helper!!, model!!, "0", "0")
                val buo = BranchUniversalObject()
                        .setContentMetadata(
                                ContentMetadata()
                                        .setProductName(strProductName)
                                        .setSku(model!!.sku)
                                        .setPrice(
                                                model!!.final_price_with_tax,
                                                AppController.getInstance().currencyType
                                        )
                                        .setQuantity(1.0)
                        )
                buo.title = strProductName
                buo.canonicalIdentifier = "item/$strParentId"
                BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .addContentItems(buo)
                        .logEvent(mActivity)
                continueShopping()
            } else {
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
     * A failed add-to-cart hides the loader and shows the shared error snackbar. The configuration
     * sheet stays open.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain!!)

    }

    /**
     * The dialog cannot be cancelled, because 0 > 1 is false. The button with id btnViewCart is
     * labelled "continue shopping" and only closes. The one with id btnContinue is labelled "view
     * cart" and opens CartActivity.
     */
    private fun continueShopping() {
        val mAlertDialogView = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(mActivity!!)
                .setView(mAlertDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        mAlertDialog.setCancelable(0 > 1)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.the_item_is_now_in_your_bag)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.continue_shopping)
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.view_cart)

        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.getInstance().normalFont
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
            startActivity(Intent(mActivity, CartActivity::class.java))
            mAlertDialog.dismiss()
        }
    }

    /**
     * The user id and wishlist ids are reloaded each time the page resumes. A sign-in done on
     * another screen therefore takes effect here, and an empty id sends Add to bag down the guest
     * path.
     */
    override fun onResume() {
        super.onResume()
        strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
        getWishlistIds()
    }

    /**
     * The list is rebuilt from column 0 of the local wishlist query. With an empty result it stays
     * empty, and an exception leaves whatever was read. The cursor and helper are closed in
     * finally.
     */
    fun getWishlistIds() {
        val helper = Helper(mActivity)
        arrListWishList = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            cursor!!.moveToFirst()
            if (cursor.moveToFirst())

                do {
                    arrListWishList!!.add(cursor.getString(0))
                } while (cursor.moveToNext())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            helper.close()
        }
    }

    /**
     * asyncConfig asks the server which options and variant remain for the current choice. The
     * cart button and overlay are disabled while it runs and enabled again in onPostExecute.
     */
    inner class asyncConfig :
        AsyncTask<Void, Void, JSONObject>() {
        override fun onPreExecute() {
            super.onPreExecute()
            txtCart!!.isEnabled = false

            txtOverlay!!.isEnabled = false

        }

        /**
         * The JSON body carries the parent product id, the attribute and option id lists and the
         * store code as "lang". It is sent with a blocking HTTP POST. Any network or read failure
         * produces an empty response.
         */
        override fun doInBackground(vararg params: Void?): JSONObject? {
            val jsonObject = JSONObject()
            val url = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jsonObject.put("parent_product_id", strProductId)
                jsonObject.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jsonObject.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jsonObject.put("lang", AppController.getInstance().getStoreCode())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val response = try {
                val httpclient = DefaultHttpClient()
                val httppost = HttpPost(url)
                httppost.entity = StringEntity(jsonObject.toString())
                httppost.setHeader("Accept", "application/json")
                httppost.setHeader("Content-type", "application/json")
                val resp = httpclient.execute(httppost)
                val `is` = resp.entity.content
                `is`?.let { convertToString(it) } ?: ""
            } catch (e: Exception) {
                ""
            }

            try {
                // An empty response or the text "null" becomes a synthetic status 500 with a
                // generic message. Text that is not valid JSON is turned into the same 500 object
                // by the JSONException handler.
                if (response != "" && response != "null") {
                    if (response.isNotEmpty()) {
                        return JSONObject(response)
                    }
                } else {
                    val object1 = JSONObject()
                    try {
                        object1.put("status", "500")
                        object1.put(
                            "message",
                            resources.getString(R.string.something_went_wrong)
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return object1
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                val `object` = JSONObject()
                try {
                    `object`.put("status", "500")
                    `object`.put(
                        "message",
                        resources.getString(R.string.something_went_wrong)
                    )
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

                return `object`
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * On status 200, data[0] is read. An object with "type" gives narrower option groups. One
         * without it gives the variant id and stock. A reply other than 200, or none, clears both
         * positions, restores the full type string and disables the groups after the tapped one.
         */
        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            var jsonObject: JSONObject
            var jsonData: JSONArray
            var jsonAttributes: JSONArray

            txtCart!!.isEnabled = true

            txtOverlay!!.isEnabled = true

            dismissProgress()

            try {
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    jsonData = result.getJSONArray("data")
                    jsonObject = jsonData.getJSONObject(0)

                    var arrLstConfigOpt = ArrayList<ConfigurableOption>()

                    try {
                        jsonAttributes = jsonObject.getJSONArray("attributes")

                        strConfigProdId = ""

                        val lenAtt = jsonAttributes.length()

                        if (lenAtt > 0) {
                            for (p in 0 until lenAtt) {
                                if (jsonObject.has("type")) {

                                    val attrLst = ArrayList<Attribute>()
                                    val lenAtt =
                                        jsonObject.getJSONArray("attributes").length()

                                    if (lenAtt > 0) {
                                        for (i in 0 until lenAtt) {
                                            var options = ArrayList<String>()

                                            if (jsonObject.getJSONArray("attributes")
                                                    .getJSONObject(i)
                                                    .has("images")
                                            ) {
                                                val json = jsonObject.getJSONArray("attributes")
                                                    .getJSONObject(i).getJSONArray("images")
                                                options = ArrayList()
                                                val len = json.length()
                                                if (len > 0) {
                                                    for (j in 0 until len) {
                                                        options.add(json.get(j).toString())
                                                    }
                                                }
                                            }

                                            attrLst.add(
                                                Attribute(
                                                    jsonObject.getJSONArray("attributes")
                                                        .getJSONObject(i).getString("value"),
                                                    jsonObject.getJSONArray("attributes")
                                                        .getJSONObject(i).getString("option_id"),
                                                    false,
                                                    "",
                                                    jsonObject.getString("entity_id"),
                                                    options
                                                )
                                            )
                                        }
                                    }

                                    arrLstConfigOpt.add(
                                        ConfigurableOption(
                                            jsonObject.getString("type"),
                                            jsonObject.getString("attribute_id"),
                                            "",
                                            attrLst,
                                            "No"
                                        )
                                    )

                                } else {
                                    // These lines only run for an object without "type", the
                                    // resolved-variant case. The id is empty when the key is
                                    // missing, and stock falls back to 1.
                                    strConfigProdId = if (jsonObject.has("entity_id")) {
                                        jsonObject.getString("entity_id")
                                    } else {
                                        ""
                                    }

                                    intRmngQty =
                                        if (jsonObject.has("remaining_quantity")) jsonObject.getInt(
                                            "remaining_quantity"
                                        ) else 1
                                }
                            }
                        }

                        if (jsonAttributes.length() == 0) {
                            strConfigProdId = if (jsonObject.has("entity_id")) {
                                jsonObject.getString("entity_id")
                            } else {
                                ""
                            }

                            intRmngQty =
                                if (jsonObject.has("remaining_quantity")) jsonObject.getInt(
                                    "remaining_quantity"
                                ) else 1
                        }

                        // With no entity id and no attributes, neither button shows. With no
                        // variant id yet, the overlay stays. With a variant id, the full type
                        // string is restored and the add button replaces the overlay.
                        if (!jsonObject.has("entity_id") && jsonAttributes.length() == 0) {
                            txtOverlay!!.visibility = View.GONE

                            txtAddToCart!!.visibility = View.GONE

                        } else {
                            if (strConfigProdId == "") {

                                txtOverlay!!.visibility = View.VISIBLE

                                txtAddToCart!!.visibility = View.GONE

                            } else {
                                strConfigType = strConfigTypeResuseble

                                txtOverlay!!.visibility = View.GONE

                                txtAddToCart!!.visibility = View.VISIBLE

                            }
                        }

                        // Returned groups narrow the chips through updateConfigOpts. Without them,
                        // the groups after the tapped one are disabled. Any exception while
                        // parsing also ends in that disabling.
                        if (arrLstConfigOpt.size > 0) {
                            updateConfigOpts(arrLstConfigOpt)
                        } else {
                            resetChildViewsToDisable(
                                globalPost!!,
                                arrListOptionsGlobal!!
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()

                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    }
                } else {

                    color_position = -1
                    size_position = -1

                    strConfigType = strConfigTypeResuseble

                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /** Adapter that bridges a collection of items with views  */
    inner class ProductAdapter(
        private val mContext: Context,
        var productArrList: ArrayList<TimeLineProduct>?,
        private val typeMedium: Typeface,
        private val typeSemibold: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var VIEW_TYPE_ITEM = 0
        private var strUserId: String
        private val helper: Helper
        private val globalClass: Global
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val margin3: Int
        private val gridWidth: Int
        private val grideHeight: Int
        private var amazingPrice: Double
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0

        /**
         * This view holder looks up each view once per inflated row, so binding only assigns data.
         */
        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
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
                imgProduct = itemView.findViewById<View>(R.id.imgProduct) as ImageView
                txtProductName = itemView.findViewById<View>(R.id.txtProductName) as TextView
                txtProductPrice = itemView.findViewById<View>(R.id.txtProductPrice) as TextView
                txtRegularPrice = itemView.findViewById<View>(R.id.txtRegularPrice) as TextView
                relMain = itemView.findViewById<View>(R.id.linMainLayout) as RelativeLayout
                relImage = itemView.findViewById<View>(R.id.relImage) as RelativeLayout
                rltMain = itemView.findViewById<View>(R.id.rltmain) as RelativeLayout
                relText = itemView.findViewById<View>(R.id.relText) as RelativeLayout
                spinProgress = itemView.findViewById<View>(R.id.spin) as CamomileSpinner
                togWishList = itemView.findViewById<View>(R.id.togWishList) as ToggleButton
            }
        }

        /**
         * Sizes are computed once per adapter. For example, 1080 px wide with a 21 px seven_dp
         * margin gives cells 519 px wide and (519 × 1.4) truncated = 726 px tall.
         */
        init {
            strUserId = ""
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val displayMetrics = mContext.getResources().getDisplayMetrics()
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            textWidth = (screenWidth / 2 - mContext.getResources()
                .getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.getResources()
                .getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.getResources()
                .getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.getResources()
                .getDimension(R.dimen.ten_dp).toInt()
            margin3 = mContext.getResources()
                .getDimension(R.dimen.corner_radius).toInt()
            gridWidth = screenWidth / 2 - margin7
            grideHeight = (gridWidth * 1.4).toInt()
            amazingPrice = AppController.getInstance().getAmazingPrice()
            colorFinalPrice = mContext.getResources().getColor(R.color.primary_text)
            colorRegularPrice =
                mContext.getResources().getColor(R.color.regular_price)
            colrAmazingPrice = mContext.getResources().getColor(R.color.final_price)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(
                R.layout.item_timeline_product, parent,
                false
            )
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                val holderItem = holder as ItemHolder
                val product = productArrList!![position]

                //Image settings and loading
                holderItem.spinProgress.start()
                holderItem.spinProgress.recreateWithParams(
                    mContext, DialogUtils.getColor(
                        mContext,
                        R.color.black
                    ), 120, true
                )
                val mLayoutParams = RelativeLayout.LayoutParams(gridWidth, grideHeight)

                //RelativeLayout for Image and name
                val mrelParams = RelativeLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                mrelParams.bottomMargin = margin5

                if (appController.isLangArebic()) {
                    mrelParams.leftMargin = margin10
                } else {
                    mrelParams.rightMargin = margin10
                }

                holderItem.rltMain.layoutParams = mrelParams
                holderItem.imgProduct.layoutParams = mLayoutParams
                holderItem.relImage.layoutParams = mLayoutParams

                holderItem.txtProductName.setText(product.name)

                // The prices are set only when non-empty. A recycled row with an empty price keeps
                // the text from its previous product.
                if (product.final_price != null && product.final_price.isNotEmpty()) {
                    holderItem.txtProductPrice.setText(
                        AppController.getInstance()
                            .getPriceFormatted(product.final_price)
                    )
                }

                if (product.regular_price != null && product.regular_price.isNotEmpty()) {
                    holderItem.txtRegularPrice.setText(product.regular_price)
                }

                holderItem.txtRegularPrice.visibility = View.VISIBLE
                holderItem.txtProductPrice.typeface = typeSemibold
                // A final price at or below the configured amazing price is drawn in the
                // final_price colour, and any other in primary_text. Parsing a non-numeric price
                // throws.
                if (product.final_price != null && product.final_price.isNotEmpty() && product.final_price.toDouble() <= amazingPrice) {
                    holderItem.txtProductPrice.setTextColor(colrAmazingPrice)
                } else {
                    holderItem.txtProductPrice.setTextColor(colorFinalPrice)
                }
                holderItem.txtRegularPrice.setPaintFlags(holderItem.txtRegularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

                val imgProduct = holder.itemView.findViewById<ImageView>(R.id.imgProduct)
                if (imgProduct != null) {

                    // As in showProduct, "http:" is put in front of non-empty image values. The
                    // spinner stops on success or on error.
                    val imgURL = if (product.image != null && product.image != "") {
                        "http:" + product.image
                    } else Global.strNoImage

                    imgProduct.load(imgURL) {
                        crossfade(true)
                        // The image is requested at the grid cell size.
                        size(gridWidth, grideHeight)
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        // Stop the loading spinner once the image request finishes
                        listener(object : ImageRequest.Listener {
                            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                holderItem.spinProgress.stop()
                            }

                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                holderItem.spinProgress.stop()
                            }
                        })
                    }

                }

                // A tap first sets the fragment's wishlist price and product id, then uses the
                // fragment's adddelWishlist. The row flag flips at once, and notifyDataSetChanged
                // rebinds the whole grid.
                holderItem.togWishList.setChecked(product.is_wishList)
                holderItem.togWishList.setOnClickListener {
                    strWishFinalPrice = product.final_price
                    strWishProductID = product.product_id.toString()
                    if (AppController.getInstance().isLoggedIn) {
                        if (product.is_wishList) {
                            val temp = helper.getItemIdFromWishList(
                                product.product_id.toString()
                            )
                            strWishItemID = temp
                            adddelWishlist("Delete")
                            holderItem.togWishList.setChecked(false)
                            product.is_wishList = false
                            notifyDataSetChanged()
                        } else {
                            adddelWishlist("Add")
                            holderItem.togWishList.setChecked(true)
                            product.is_wishList = true
                            notifyDataSetChanged()
                        }
                    } else {
                        holderItem.togWishList.setChecked(false)
                        val intent = Intent(mContext, LoginActivity::class.java)
                        mContext.startActivity(intent)
                    }
                }

                // The fragment's guard is cleared so showProduct opens over the list, which stays
                // open. The back arrow is shown, and closing the product sheet leaves the story
                // paused while the list is still showing.
                holderItem.itemView.setOnClickListener {
                    bool_view = false
                    showProduct(product, true)
                }

            }
        }

        /**
         * Every position reports VIEW_TYPE_ITEM, so onBindViewHolder always takes the item branch.
         */
        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        /**
         * The list must not be null. Its size is the number of grid cells.
         */
        override fun getItemCount(): Int {
            return productArrList!!.size
        }
    }
}
