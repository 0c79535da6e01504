/*
 * Glide listener for a timeline image: once the image is ready, it hides the spinner and resumes
 * the fragment's stories progress, unless `boolSwiped` is set. A failed load changes nothing, so
 * the spinner stays visible.
 */
package com.lorbelia.riva.HOME

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner

class TimelineImageLoadListener(
    private val spinTime: CamomileSpinner,
    private val fragment: StoryFragment
) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        spinTime.stop()
        spinTime.visibility = View.GONE
        // While `boolSwiped` is true, the progress view is left paused.
        if (!fragment.boolSwiped) {
            System.currentTimeMillis()
            fragment.storiesProgressView!!.resumeView()
            fragment.limit
            fragment.pressTime
        }
        // False lets Glide still put the drawable into its target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        return false
    }
}
