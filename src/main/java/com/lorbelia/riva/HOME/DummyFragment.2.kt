package com.lorbelia.riva.HOME

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.halilibo.bettervideoplayer.BetterVideoCallback
import com.halilibo.bettervideoplayer.BetterVideoPlayer

/**
 * One page of the story timeline. It shows one item of arrTimeLine at a time and drives a
 * StoriesProgressView. Its host must be a TimeStoryFragmentActivity, because onPrev and onComplete
 * cast mActivity to that type to change pages.
 */
class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    /**
     * Equals arrTimeLine.size after resetStory.
     */
    private var PROGRESS_COUNT = 0
    lateinit var listener: View.OnTouchListener
    private var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null
    private var lnrSwipe: LinearLayout? = null
    private var loading: Dialog? = null
    private var mActivity: Activity? = null
    /**
     * Set to the current time whenever the progress bar is paused for a new item.
     */
    internal var pressTime: Long = 0

    /**
     * Index into arrTimeLine of the item on screen.
     */
    private var storyCounter = 0

    private var mUserVisibleHint = false
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var arrTimeLine = ArrayList<TimeLineModel>()

    // Called when time line is need to be shown at zero position
    private fun setTimeLineZero(position: Int) {
        // Both containers are cleared so that only the current item's view stays attached.
        lnrVideos!!.removeAllViews()
        lnrImages!!.removeAllViews()
        // The progress bar gets this item's duration before its media is loaded.
        val time = (arrTimeLine[position].duration).toLong()
        storiesProgressView!!.setStoryDuration(time)
        // The swipe row stays INVISIBLE rather than GONE when there are no products. It keeps its
        // layout space, so the page does not shift between items.
        if (arrTimeLine[position].products.size >= 1) {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        } else {
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }
        // "I" shows an image and "V" a video. Any other media_type leaves both containers empty.
        if (arrTimeLine[position].media_type == "I") {
            val viewImage = layoutInflater.inflate(R.layout.item_images, null)
            val imageTimeLine = viewImage.findViewById<ImageView>(R.id.imageTimeLine)
            // The image is sized to the full display in pixels, taken from the system Resources
            // rather than the window.
            val layoutParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageTimeLine!!.layoutParams = layoutParams

            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE

            // A null or empty image falls back to Global.strNoImage.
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
                            // The progress bar is paused in resetStory, onNext and onPrev before
                            // the image is requested. It resumes only once the image has loaded,
                            // so load time does not use up the item's display duration.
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

            // Playback is not started automatically when the source is set.
            videoTimeline!!.setAutoPlay(false)
            videoTimeline.setHideControlsOnPlay(true)
            videoTimeline.hideControls()
            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))
            // isLimit is local to this item. It is false until this video completes.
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
        // The old bars are torn down and the listener is detached before reconfiguring. This keeps
        // the previous run from firing onNext or onComplete into this fragment.
        storiesProgressView!!.destroy()
        storiesProgressView!!.setStoriesListener(null)
        // When returning to this page, playback resumes at the story_position saved in
        // AppController. Both flags are cleared at the end of this method, so the next reset
        // starts at item 0.
        if (AppController.instance.is_back) {
            storyCounter = AppController.instance.story_position
        } else {
            storyCounter = 0
        }
        // Precondition: arrTimeLine is non-empty and storyCounter is below its size. Otherwise the
        // lookup on the next lines throws IndexOutOfBoundsException.
        PROGRESS_COUNT = arrTimeLine.size

        storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
        val time = (arrTimeLine[storyCounter].duration).toLong()
        storiesProgressView!!.setStoryDuration(time)

        storiesProgressView!!.isComplete = false
        storiesProgressView!!.setStoriesListener(this)

        // Stories are started and then paused at once. For images they resume from the load
        // listener when the picture is ready.
        storiesProgressView!!.startStories(storyCounter)
        pressTime = System.currentTimeMillis()
        storiesProgressView!!.pauseView()
        setTimeLineZero(storyCounter)
        AppController.instance.is_back = false
        AppController.instance.story_position = 0
    }

    // This function is called on next time line
    override fun onNext() {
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
            // At the first item there is no earlier story on this page, so the host pages back
            // instead. The progress view is torn down only if that page change really happened.
            if (storyCounter - 1 < 0) {
                if ((mActivity as TimeStoryFragmentActivity).swipePreviousPage()) {
                    storiesProgressView!!.destroy()
                    storiesProgressView!!.setStoriesListener(null)
                }
            } else {
                // The bar is paused before stepping back so the new item's duration starts fresh.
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
     * The display size is read before inflating and is used for every image layout and decode
     * size.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
        screenHeight = Resources.getSystem().displayMetrics.heightPixels

        return inflater.inflate(R.layout.timeline_layout, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that page changes can be delegated to the host activity.
        this.mActivity = context as Activity
    }

    /**
     * The pager calls this when the page becomes visible or hidden. The story restarts on every
     * show, but only after storiesProgressView has been assigned.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUserVisibleHint = isVisibleToUser
        if (isVisibleToUser && null != storiesProgressView) {
            resetStory()
        }
    }

    private fun showProgress() {
        // A translucent loading dialog that a touch outside it does not dismiss.
        loading = Dialog(mActivity!!, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null) loading!!.dismiss()
    }

    internal var storiesProgressView: StoriesProgressView? = null
    private var swipeUp: View? = null

    companion object {

        // Creates a DummyFragment with the given arguments
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean, img: String): DummyFragment {
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
