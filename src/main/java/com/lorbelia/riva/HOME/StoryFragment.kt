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

/**
 * One page of the story pager. It plays a list of TimeLineModel items in sequence with
 * StoriesProgressView, and a swipe up shows the current item's products.
 */
class StoryFragment() : Fragment(), StoriesProgressView.StoriesListener {

    var mUserVisibleHint: Boolean = false

    var storiesProgressView: StoriesProgressView? = null
    private var relMain: RelativeLayout? = null
    private var imgClose: ImageView? = null
    private var lnrSwipe: LinearLayout? = null
    private var swipeUp: View? = null
    var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null

    internal var limit = 500L

    private var PROGRESS_COUNT = 0

    lateinit var pager: AutoScrollViewPager
    lateinit var viewPagerIndicator: InstaDotView
    var position = 0

    private var mActivity: Activity? = null
    private var helper: Helper? = null
    private var globalClass: Global? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strImgae: String? = null

    private var cd: ConnectionDetector? = null

    private var arrList: ArrayList<ProductDetailData>? = null
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    var arrListValues: ArrayList<String>? = null
    private var arrListWishList: ArrayList<String>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    var boolSwiped = false
    private var bool_view = false
    private var bounce_anim: Animation? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var btmSheetProduct: BottomSheetDialog? = null
    var fragment_post = 0
    private var image: ImageView? = null
    var length = 0f
    private var linCustomOpt: LinearLayout? = null
    lateinit var listener: View.OnTouchListener
    private var loading: Dialog? = null
    var model: ProductDetailData? = null
    var modelReset: ProductDetailData? = null
    private var pagerCurrentItem = 0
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
    private var storyCounter = 0
    private var togWishListProduct: ToggleButton? = null
    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    var arrTimeLine = ArrayList<TimeLineModel>()
    private var strWishProductID = ""
    private var strWishItemID = ""
    var strUserId = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strWishFinalPrice = ""
    var strConfigType = ""
    private var strConfigTypeResuseble = ""
    internal var bool_single_item = true
    private var strAttributeId = ""
    private var strOptionId = ""
    private var strConfigProdId = ""
    private var intRmngQty = 1
    var strConfigImage = ""
    private var strVideoUrl = ""
    private var strPrice = ""
    private var strProductId_Reusable = ""
    var color_position = -1
    var size_position = -1
    private var globalPost: Int? = 0
    private var strParentId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = activity
        globalClass = Global(mActivity!!)

        // These keys must match the ones written in newInstance. requireArguments throws if the
        // fragment was built without them.
        arrTimeLine = requireArguments().getSerializable("arrList") as ArrayList<TimeLineModel>
        position = requireArguments().getInt("post")
        fragment_post = requireArguments().getInt("frag_post")
        strImgae = requireArguments().getString("image")

        mCompositeDisposable = CompositeDisposable()

        // One progress segment per timeline entry; an empty list gives 0.
        PROGRESS_COUNT = arrTimeLine.size

        helper = Helper(mActivity)
        cd = ConnectionDetector(mActivity)

        // The division is integer before the conversion, so 480 dpi gives 80f and 420 dpi gives
        // 70f.
        length = (resources.displayMetrics.densityDpi / 6).toFloat()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_story, container, false)


        val displayMetrics = resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        storiesProgressView = view.findViewById<View>(R.id.storiesProgressView) as StoriesProgressView
        relMain = view.findViewById(R.id.relMain)
        imgClose = view.findViewById(R.id.imgClose)
        lnrSwipe = view.findViewById(R.id.lnrSwipe)
        swipeUp = view.findViewById(R.id.swipeUp)
        lnrVideos = view.findViewById(R.id.lnrVideos)
        lnrImages = view.findViewById(R.id.lnrImages)
        reverse = view.findViewById(R.id.reverse)
        skip = view.findViewById(R.id.skip)

        // The swipe-up hint starts hidden.
        swipeUp!!.visibility = View.GONE
        lnrSwipe!!.visibility = View.GONE

        bounce_anim = AnimationUtils.loadAnimation(mActivity, R.anim.bounce_anim)

        // Every item gets a duration before the progress bar reads it. A video gets its
        // video_time_period plus one, times 1000, so a period of 9 gives 10000. Any other
        // media_type always gets 5000.
        if (arrTimeLine.size>0) {
            for (j in arrTimeLine.indices) {
                if (arrTimeLine[j].media_type == "V") {
                    arrTimeLine[j].duration =  (arrTimeLine[j].video_time_period + 1 )* 1000
                } else {
                    arrTimeLine[j].duration = 5000
                }
            }
        }

        // Only the page whose position equals frag_post and is visible wires up the progress bar;
        // other pages leave it unset. This reads arrTimeLine[0], so the list must not be empty
        // here.
        if (position == fragment_post && userVisibleHint) {
            storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
            storiesProgressView!!.setStoryDuration(arrTimeLine[0].duration)
            storiesProgressView!!.setStoriesListener(this)
            // pressTime is taken just before pausing. storyCounter is still 0 on this first setup.
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pauseView()

            setTimeLineZero(storyCounter)
        }

        val txtSwipe = view.findViewById<View>(R.id.txtSwipe) as TextView
        txtSwipe.typeface = AppController.getInstance().getSemiBold()
        txtSwipe.setShadowLayer(10F, -2F, -2F, Color.GRAY)
        val imgSwipeArrow = view.findViewById<View>(R.id.imgSwipeArrow) as ImageView
        imgSwipeArrow.setColorFilter(Color.parseColor("#ffffff"))
        // The repeat count is set before startAnimation so the arrow keeps bouncing.
        bounce_anim!!.repeatCount = Animation.INFINITE
        imgSwipeArrow.startAnimation(bounce_anim)

        imgClose!!.setColorFilter(Color.parseColor("#ffffff"))

        imgClose!!.setOnClickListener {
            try {
                // Every player in lnrVideos is released before leaving. Each child must hold an
                // R.id.videoTimeline BetterVideoPlayer. A failure is caught so the close still
                // goes through.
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

        skip!!.setOnTouchListener(object : OnSwipeTouchListenerSkip(mActivity!!) {
            override fun onSwipeUp() {

                pressTime = System.currentTimeMillis()
                storiesProgressView!!.pause()

                // The swipe-up handlers on skip and reverse must stay identical. One product opens
                // its detail directly and several open the list. With no products the story is
                // resumed, since it was paused just above and would otherwise stay paused.
                if (arrTimeLine[storyCounter].products.size == 1) {
                    showProduct(arrTimeLine[storyCounter].products[0], false)
                }else if (arrTimeLine[storyCounter].products.size > 1) {
                    showProductList(arrTimeLine[storyCounter])
                }else{
                    storiesProgressView!!.resume()
                }

            }
        })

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
         * position is stored under "post" and post under "frag_post". onCreate reads them back
         * crosswise into position and fragment_post.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean,
                        img: String): StoryFragment {
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)


            val fragment = StoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
