/*
 * Builds its VideoView in code with a MediaController for play, pause and seeking, and starts
 * playback once the source is ready.
 */
package com.lorbelia.riva.HOME

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.lorbelia.riva.Util.BaseActivity

/** Plays a home or editorial video full screen (extras video_path, name). */
class VideoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("name")
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("video_path") ?: ""))
        // Playback starts in the prepared callback because the source must be loaded before start
        // can play it.
        videoView.setOnPreparedListener { it.start() }
    }
}
