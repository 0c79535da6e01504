/*
 * Callback for a timeline video in BetterVideoPlayer. It copies the play and pause state into a
 * shared Kotlin BooleanRef that the creating code can read. When buffering reaches 100, it starts
 * playback and resumes the fragment's stories progress. On completion it releases every video
 * player found under `lnrVideos`.
 */
package com.lorbelia.riva.HOME

import android.view.View
import com.lorbelia.riva.R
import com.halilibo.bettervideoplayer.BetterVideoCallback
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import kotlin.jvm.internal.Ref

class TimelineVideoCallback(
    private val boolPause: Ref.BooleanRef,
    private val fragment: StoryFragment,
    private val videoTimeline: BetterVideoPlayer
) : BetterVideoCallback {

    override fun onStarted(player: BetterVideoPlayer) {
        boolPause.element = false
    }

    override fun onPaused(player: BetterVideoPlayer) {
        boolPause.element = true
    }

    override fun onPreparing(player: BetterVideoPlayer) {

    }

    override fun onPrepared(player: BetterVideoPlayer) {

    }

    override fun onBuffering(percent: Int) {
        // Only exactly 100 triggers this, so at 99 playback and the progress bar stay as they are.
        if (percent == 100) {
            videoTimeline.start()
            System.currentTimeMillis()
            fragment.storiesProgressView!!.resumeView()
            fragment.limit
            fragment.pressTime
        }
    }

    override fun onError(player: BetterVideoPlayer, e: Exception) {

    }

    override fun onCompletion(player: BetterVideoPlayer) {
        // Every child is released, not only the player that finished. Each non-null child must
        // contain an R.id.videoTimeline view, or the cast fails.
        for (i in 0 until fragment.lnrVideos!!.childCount) {
            val myView = fragment.lnrVideos!!.getChildAt(i)
            if (myView != null) {
                val aVideoPlayer = myView.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                aVideoPlayer.release()
            }
        }
    }

    override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {

    }
}
