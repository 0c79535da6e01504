package com.lorbelia.riva.HOME

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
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
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    internal var storiesProgressView: StoriesProgressView? = null
    internal var lnrVideos: LinearLayout? = null
    private var lnrImages: LinearLayout? = null
    private var swipeUp: View? = null
    private var lnrSwipe: LinearLayout? = null
    private var arrTimeLine = ArrayList<TimeLineModel>()

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Equals the number of segments in the bar, which is set to arrTimeLine.size on each reset.
     */
    private var PROGRESS_COUNT: Int = 0
    /**
     * The index of the current story in arrTimeLine, and also the index of the bar segment that is
     * playing.
     */
    private var storyCounter = 0
    private var pressTime: Long = 0
    private var mActivity: Activity? = null

    // global class
    private var globalClass: Global? = null
    private var loading: Dialog? = null

    //composite
    private var mCompositeDisposable: CompositeDisposable? = null

    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strUserId = ""
    private var strProductName = ""
    private var strProductId = ""

    // special model
    private var model: ProductDetailData? = null
    private var mUserVisibleHint: Boolean = false
    /**
     * Same steps as setTimeLine. It is called for the first story shown by resetStory and by the
     * onPrev fallback.
     */
    private fun setTimeLineZero(position: Int) {

        Global.storyView()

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
        css.setStoryDuration(storyDetailData[position].duration !!)

        if(arrTimeLine[position].products.size >=1){
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        }else{
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }

        if (arrTimeLine[position].media_type == "I") {
            val itemView = layoutInflater.inflate(R.layout.item_images, null)
            val imageView = itemView.findViewById<ImageView>(R.id.imageTimeLine)
            val spin = itemView.findViewById<CamomileSpinner>(R.id.spinTime)
            spin.start()
            val llParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageView.layoutParams = llParams
            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE


            Glide.with(mActivity!!)
                 .load(if (arrTimeLine[position].image != null && arrTimeLine[position].image  != "") arrTimeLine[position].image else Global.strNoImage)
                    .override(screenWidth, screenHeight)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide carry on with its default handling. On
                        // failure only the spinner stops and nothing resumes the bar, so the story
                        // stays paused.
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

            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))

            // This flag is local to each inflated item, so every new video starts in the stopped
            // state.
            var strIsPlay = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer) {

                }

                override fun onPaused(player: BetterVideoPlayer) {

                }

                override fun onPreparing(player: BetterVideoPlayer) {

                }

                // The video is paused as soon as it is prepared, so it never plays on its own;
                // playback starts only through the tap toggle below.
                override fun onPrepared(player: BetterVideoPlayer) {
                    player.pause()

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onError(player: BetterVideoPlayer, e: java.lang.Exception) {

                }

                override fun onCompletion(player: BetterVideoPlayer) {

                }

                // Each tap toggles play state. Stopping also rewinds to 0 and pauses the bar, so
                // the next play restarts both the clip and the segment together.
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
     * Shows the story at position, which must be a valid index into arrTimeLine. Its duration must
     * be non-null or the call throws.
     */
    private fun setTimeLine(position: Int) {

        Global.storyView()

        // Every player is released before its view is removed. Dropping the views alone would
        // leave the players unreleased.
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
        css.setStoryDuration(storyDetailData[position].duration !!)

        // INVISIBLE rather than GONE keeps the swipe area's space in the layout when the story has
        // no products.
        if(arrTimeLine[position].products.size >=1){
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.VISIBLE
        }else{
            swipeUp!!.visibility = View.GONE
            lnrSwipe!!.visibility = View.INVISIBLE
        }

        if (arrTimeLine[position].media_type == "I") {
            val itemView = layoutInflater.inflate(R.layout.item_images, null)
            val imageView = itemView.findViewById<ImageView>(R.id.imageTimeLine)
            val spin = itemView.findViewById<CamomileSpinner>(R.id.spinTime)
            spin.start()
            // The view is sized to the screen, and the same size is passed to override() so the
            // bitmap is decoded at display size.
            val llParams = RelativeLayout.LayoutParams(screenWidth, screenHeight)
            imageView.layoutParams = llParams
            lnrVideos!!.visibility = View.GONE
            lnrImages!!.visibility = View.VISIBLE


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

            videoTimeline.setSource(Uri.parse(arrTimeLine[position].media_file))

            var strIsPlay = false
            videoTimeline.setCallback(object : BetterVideoCallback {
                override fun onStarted(player: BetterVideoPlayer) {

                }

                override fun onPaused(player: BetterVideoPlayer) {

                }

                override fun onPreparing(player: BetterVideoPlayer) {

                }

                override fun onPrepared(player: BetterVideoPlayer) {
                    player.pause()

                }

                override fun onBuffering(percent: Int) {

                }

                override fun onError(player: BetterVideoPlayer, e: java.lang.Exception) {

                }

                override fun onCompletion(player: BetterVideoPlayer) {

                }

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
     * Order matters here: the old run is destroyed and its listener detached before the count and
     * duration change, so no onNext or onComplete from the previous run fires against the new
     * list.
     */
    private fun resetStory() {
        storiesProgressView!!.destroy()
        storiesProgressView!!.setStoriesListener(null)

        // When returning to this page (is_back), playback resumes at the saved index; for example,
        // story_position 3 starts on the fourth segment. Otherwise it starts at 0.
        if(AppController.instance.is_back){
            storyCounter = AppController.instance.story_position
        }else{
            storyCounter = 0
        }

        PROGRESS_COUNT = arrTimeLine.size

        storiesProgressView!!.setStoriesCount(PROGRESS_COUNT)
        storiesProgressView!!.setStoryDuration(arrTimeLine[storyCounter].duration )
        storiesProgressView!!.isComplete = false
        storiesProgressView!!.setStoriesListener(this)
        storiesProgressView!!.startStories(storyCounter)
        pressTime = System.currentTimeMillis()
        // The bar is paused right after starting and is resumed only when the image is ready or
        // the video is tapped to play.
        storiesProgressView!!.pauseView()
        setTimeLineZero(storyCounter)

        // The saved position is cleared after use, so only one return restores it and later resets
        // start at 0.
        AppController.instance.is_back = false
        AppController.instance.story_position = 0
    }
    /**
     * Advances one story. The bar is paused until the new media is ready. Any exception thrown
     * while loading is swallowed here.
     */
    override fun onNext() {
           try {
        pressTime = System.currentTimeMillis()

        storiesProgressView!!.pauseView()
               storyCounter++
           if(storyCounter != 0){
               setTimeLine(storyCounter)
           }

           }catch (e:Exception){

           }

    }

    override fun onPrev() {
          try {
              // With 5 stories, storyCounter moves between 0 and 4. Going back from 0 hands off to
              // the activity instead.
              if (storyCounter - 1 >= 0) {
                  pressTime = System.currentTimeMillis()
                  storiesProgressView!!.pauseView()
                  storyCounter--
                  setTimeLine(storyCounter)
              } else {
                  if (mActivity == null) {
                      throw NullPointerException("null cannot be cast to non-null type com.lorbelia.riva.HOME.TimeStoryFragmentActivity")
                  }
                  // If the activity moved to the previous page, this page's bar is stopped.
                  // Otherwise story 0 is rebuilt in place, since storyCounter is 0 in this branch.
                  if ((mActivity as TimeStoryFragmentActivity).swipePreviousPage()) {
                      storiesProgressView!!.destroy()
                      storiesProgressView!!.setStoriesListener(null)
                  } else {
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
     * After the last segment finishes, the activity moves on to the next page. This assumes
     * mActivity is a TimeStoryFragmentActivity.
     */
    override fun onComplete() {

        (mActivity as TimeStoryFragmentActivity).swipeNextPage()

    }

    /**
     * A reset happens only when the page becomes visible and its views already exist. A hint that
     * arrives before the view is created does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mUserVisibleHint = isVisibleToUser
        if (mUserVisibleHint && storiesProgressView != null) {
            resetStory()
        }
    }


    private fun showProgress() {
        loading = Dialog(mActivity!!, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        // A transparent window background means only the custom loading layout is visible.
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        // Touches outside the dialog do not dismiss it, so it stays up until dismissProgress is
        // called.
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Safe to call before showProgress; it does nothing if no dialog was created.
     */
    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    @SuppressLint("CheckResult")
    private fun adddelWishlist(strType: String, strWishProductID: String, name: String, finalPrice: String) {

        showProgress()
        Global.itemAddedWishlistInsider(strProductName,strProductId,"",strWishProductID)
        val mService = RequestInterface.create()
        if (strType.equals("Add")) {
            // The request body uses the field this.strWishProductID. The parameter of the same
            // name is passed only to the tracking call above.
            val addWishlist = AddToWishLishModel(strUserId, this.strWishProductID, "1", "",AppController.instance.storeCode!!)
            // Requests are issued only while the disposable container exists, and they are added
            // to it so they can be cleared together.
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                        mService.addToWishlist(globalClass!!.getDOMAIN() + "customer/addwishlistproduct", addWishlist).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { wishlistModel -> handleWish(wishlistModel) }
                                ) { error -> handleWishListError(error) })
            }
        } else {
            // Removal is keyed by strWishItemID, not the product ID.
            val removeWList = RemoveFromWishList(strUserId, strWishItemID,AppController.instance.storeCode!!)
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                        mService.removeFromWishlist(globalClass!!.getDOMAIN() + "customer/deletewishlistproduct", removeWList)
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { wishListModel -> handleDelWish(wishListModel) }
                                ) { error -> handleWishListError(error) })
            }
        }

    }

    companion object {

        /**
         * The keys "post", "arrList", "frag_post", "first" and "image" must match the ones the
         * fragment reads back from its arguments. The list is stored as Serializable, so each
         * TimeLineModel must be serializable too.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isFirst: Boolean, img: String): StoryFragment {
            val bundle = Bundle()
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList as Serializable)
            bundle.putSerializable("frag_post", post as Serializable)
            bundle.putBoolean("first", isFirst)
            bundle.putString("image", img)
            val fragment = StoryFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
}
