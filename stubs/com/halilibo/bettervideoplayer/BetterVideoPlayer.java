// Stand-in for BetterVideoPlayer (com.halilibo), which the registry does not serve: a VideoView
// in a frame that reports its states to a BetterVideoCallback.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private BetterVideoCallback callback;
    private boolean autoPlay = false;
    private boolean hideControlsOnPlay = false;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            if (callback != null) callback.onPrepared(this);
            if (autoPlay) start();
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("Video error " + what + "/" + extra));
            return true;
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void hideControls() {
        if (callback != null) callback.onToggleControls(this, false);
    }

    public void start() {
        videoView.start();
        if (hideControlsOnPlay) hideControls();
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        videoView.pause();
        if (callback != null) callback.onPaused(this);
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
