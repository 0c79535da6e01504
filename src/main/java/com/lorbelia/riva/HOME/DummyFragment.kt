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

class DummyFragment : Fragment, StoriesProgressView.StoriesListener {

    internal var storiesProgressView: StoriesProgressView? = null

    var position: Int = 0
    var fragment_post: Int = 0

    private var screenWidth: Int = 0
    var mUserVisibleHint: Boolean = false
    var diffx: Float = 0.toFloat()
    var diffy: Float = 0.toFloat()
    var x1: Float = 0.toFloat()
    var x2: Float = 0.toFloat()
    var y1: Float = 0.toFloat()
    var y2: Float = 0.toFloat()
    var length: Float = 0.toFloat()
    lateinit var listener: View.OnTouchListener
    private var storyCounter: Int = 0
    private var screenHeight: Int = 0
    private var PROGRESS_COUNT: Int = 0
    internal lateinit var viewPagerIndicator: InstaDotView
    private var relMain: RelativeLayout? = null
    private var imgClose: ImageView? = null
    private var lnrSwipe: LinearLayout? = null
    private var swipeUp: View? = null
    private var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null
    internal var limit: Long = 500
    private var bounce_anim: Animation? = null
    internal var pressTime: Long = 0
    private var mActivity: Activity? = null
    private var image: ImageView? = null
    private var strImgae: String? = null
    private var relImage: RelativeLayout? = null
    private var globalClass: Global? = null
    private var shake_anim: Animation? = null
    private var bool_view: Boolean = false
    var reverse: View? = null
    var skip: View? = null
    private var relProduct: RelativeLayout? = null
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
    private var strWishProductID: String = ""
    private var strWishItemID: String = ""
    var strUserId: String = ""
    private var strProductName: String = ""
    private var strProductId: String = ""
    private var strWishFinalPrice: String = ""
    internal var strConfigType: String = ""
    private var strConfigTypeResuseble: String = ""
    internal var color_position = -1
    internal var size_position = -1
    internal var bool_single_item = true
    private var arrListWishList: ArrayList<String>? = null
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    private var strConfigProdId: String = ""
    private var intRmngQty: Int = 1
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var linCustomOpt: LinearLayout? = null
    internal var strConfigImage: String = ""
    private var strVideoUrl: String = ""
    private var strPrice: String = ""
    private var strProductId_Reusable: String = ""
    var modelReset: ProductDetailData? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var txtCart: TextView? = null
    private var txtAddToCart: TextView? = null
    internal lateinit var arrListValues: ArrayList<String>
    var model: ProductDetailData? = null
    private var arrList: ArrayList<ProductDetailData>? = null
    private var pager: AutoScrollViewPager? = null
    var arrTimeLine = ArrayList<TimeLineModel>()
    private var progressBarStatic: ProgressBar? = null
    private var strParentId: String = ""

    constructor() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity!!
        globalClass = Global(mActivity!!)
        // These keys must match newInstance. A fragment created without those arguments fails on
        // the !! here.
        arrTimeLine = arguments!!.getSerializable("arrList") as ArrayList<TimeLineModel>
        position = arguments!!.getInt("post")
        fragment_post = arguments!!.getInt("frag_post")
        strImgae = arguments!!.getString("image")
        mCompositeDisposable = CompositeDisposable()

        // There is one progress segment per timeline item.
        PROGRESS_COUNT = arrTimeLine.size
        helper = Helper(mActivity)
        cd = ConnectionDetector(mActivity)
        // Integer division runs before the conversion, so 420 dpi gives 70f rather than 70.67f.
        length = (resources.displayMetrics.densityDpi / 6).toFloat()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_story, container, false)
        val displayMetrics = this.resources.displayMetrics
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

        // The swipe hint starts hidden and is hidden again on a long press.
        swipeUp!!.visibility = View.GONE
        lnrSwipe!!.visibility = View.GONE
        bounce_anim = AnimationUtils.loadAnimation(mActivity, R.anim.bounce_anim)

        //setting duration of video

        for (i in arrTimeLine.indices) {
            if (arrTimeLine[i].getMedia_type() == "V") {
                // A video runs one second past its stated period, so a period of 9 gives 10000 ms.
                // Every other media type gets a fixed 5000 ms.
                arrTimeLine[i].setDuration((arrTimeLine[i].getVideo_time_period() + 1) * 1000)
            } else {
                arrTimeLine[i].setDuration(5000)
            }
        }

        //Seting Progress count
        if (position == fragment_post) {

            if (userVisibleHint) {

                storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
                // Only the first item's duration is passed here; the durations set on later items
                // are not read in this method.
                storiesProgressView!!.setStoryDuration(arrTimeLine[0].getDuration().toLong())
                storiesProgressView!!.setStoriesListener(this)

                // Starting at index 0 and pausing at once leaves the first segment frozen until a
                // touch resumes it. pressTime marks when that pause began.
                storiesProgressView!!.startStories(0)

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pauseView()

                setTimeLineZero(storyCounter)

            }

        }

        val txtSwipe = view.findViewById(R.id.txtSwipe) as TextView

        txtSwipe.setTypeface(AppController.getInstance().getSemiBold())
        val imgSwipeArrow = view.findViewById(R.id.imgSwipeArrow) as ImageView
        imgSwipeArrow.setColorFilter(Color.parseColor("#ffffff"))
        bounce_anim!!.setRepeatCount(Animation.INFINITE)

        imgSwipeArrow.startAnimation(bounce_anim)



        imgClose!!.setColorFilter(Color.parseColor("#ffffff"))

        // The host activity must be TimeStoryFragmentActivity, or the cast throws
        // ClassCastException when close is tapped.
        imgClose!!.setOnClickListener(View.OnClickListener { (mActivity as TimeStoryFragmentActivity).onBackPressed() })

        skip!!.setOnClickListener(View.OnClickListener {
            pressTime = System.currentTimeMillis()
            // A tap on skip pauses the progress rather than advancing it, and records when the
            // pause started.
            storiesProgressView!!.pause()

        })
        skip!!.setOnTouchListener(object : OnSwipeTouchListenerSkip(mActivity!!) {

            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                // One product opens its detail directly and several open a list. With none, the
                // paused progress resumes at once.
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



    open inner class OnSwipeTouchListenerSkip(ctx: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        /**
         * This shadows the fragment's pressTime, so ACTION_DOWN stamps only this copy.
         */
        internal var pressTime: Long = 0

        internal var gestureDetector: GestureDetector? = null
        internal var ctx: Activity? = null

        internal var listener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                    e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                    velocityY: Float
            ): Boolean {
                var result = false
                try {
                    // e1 can be null when the detector never saw the matching down event. The
                    // exception is caught and the fling is reported as unhandled.
                    val diffY = e2.y - e1!!.y
                    val diffX = e2.x - e1.x
                    // Vertical movement must dominate, and it must exceed both 100 px and 100 px/s
                    // before it counts as a swipe.
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD
                                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                        ) {
                            // Screen y grows downward, so a negative diffY is an upward fling. A
                            // downward fling still returns true but triggers nothing.
                            if (diffY < 0) {
                                onSwipeUp()
                            }
                            result = true
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }
        }

        init {
            gestureDetector = GestureDetector(listener)
            this.ctx = ctx
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            gestureDetector!!.onTouchEvent(event)
            when (event.action) {
                // Returning true on ACTION_DOWN keeps the move and up events coming to this view,
                // which the detector needs in order to see the fling.
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    performClick()
                    return true
                }

            }

            return false
        }

        fun performClick(): Boolean {
            // A press longer than 150 ms hides the swipe hint and resumes the stories
            if (System.currentTimeMillis() - pressTime > 150) {

                swipeUp!!.setVisibility(View.GONE)
                lnrSwipe!!.setVisibility(View.GONE)
                storiesProgressView!!.resume()

                // This writes the fragment's limit, not a field of this listener.
                limit = 500


            }

            return true
        }

        open fun onSwipeUp() {}

    }


    /**
     * Same gesture handling as OnSwipeTouchListenerSkip, attached to the reverse view instead.
     */
    open inner class OnSwipeTouchListenerReverse(ctx: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        internal var pressTime: Long = 0

        internal var gestureDetector: GestureDetector? = null
        internal var ctx: Activity? = null

        internal var listener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                    e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                    velocityY: Float
            ): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1!!.y
                    val diffX = e2.x - e1.x
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD
                                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                        ) {
                            if (diffY < 0) {
                                onSwipeUp()
                            }
                            result = true
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }
        }

        init {
            gestureDetector = GestureDetector(listener)
            this.ctx = ctx
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            gestureDetector!!.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    performClick()
                    return true
                }

            }

            return false
        }

        fun performClick(): Boolean {
            // A press longer than 150 ms hides the swipe hint and resumes the stories
            if (System.currentTimeMillis() - pressTime > 150) {

                swipeUp!!.setVisibility(View.GONE)
                lnrSwipe!!.setVisibility(View.GONE)
                storiesProgressView!!.resume()

                limit = 500


            }

            return true
        }

        open fun onSwipeUp() {}

    }



    companion object {
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isVisibleToUser: Boolean, img: String): DummyFragment {

            // Store instance variables based on arguments passed
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            // frag_post is stored with putSerializable yet read with getInt in onCreate. This
            // works because the stored value is a boxed Int.
            args.putSerializable("frag_post", post)
            args.putBoolean("first", isVisibleToUser)
            args.putString("image", img)

            val fragmentFirst = DummyFragment()
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }

}
