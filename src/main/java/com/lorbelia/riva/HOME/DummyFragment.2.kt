/*
 * Fragment that, when its view is created, stores the display's size in pixels in screenWidth and
 * screenHeight and then inflates the timeline layout as its view.
 */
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

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {
    /**
     * Both sizes come from Resources.getSystem(), which reads the system display metrics rather
     * than this fragment's context, so they are set before any view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        screenWidth = Resources.getSystem().displayMetrics.widthPixels
        screenHeight = Resources.getSystem().displayMetrics.heightPixels

        // Passing false lets the container supply only layout parameters, since the fragment
        // manager adds the returned view to it.
        return inflater.inflate(R.layout.timeline_layout, container, false)
    }

}
