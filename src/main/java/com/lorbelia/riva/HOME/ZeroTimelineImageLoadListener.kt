/*
 * Glide listener for the first timeline image. It hides the spinner and, unless `boolSwiped` is
 * set, either resumes the stories progress or, if the progress has not started yet, starts it from
 * the first story.
 */
package com.lorbelia.riva.HOME

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner

class ZeroTimelineImageLoadListener(
    private val spinTime: CamomileSpinner,
    private val fragment: StoryFragment
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        spinTime.stop()
        spinTime.setVisibility(View.GONE)
        if (!fragment.boolSwiped) {
            // `isStarted` decides between resuming a running progress and starting it fresh with
            // startStories(0).
            if (fragment.storiesProgressView!!.isStarted) {
                System.currentTimeMillis()
                fragment.storiesProgressView!!.resumeView()
                fragment.limit
                fragment.pressTime
            } else {
                fragment.storiesProgressView!!.startStories(0)
            }
        }

        // False leaves Glide's normal display of the image in place.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // On failure the spinner is not stopped and the stories progress is not started.
        return false
    }
}
