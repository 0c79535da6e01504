/*
 * A VideoView that keeps its repeat and volume settings in fields and applies them to the
 * MediaPlayer once it is prepared. It forwards prepare, completion, error and stop to every
 * registered listener in the order they were added. Setters called before preparation, or after
 * stop() drops the player, only store the value until the next prepare applies it.
 */
package com.lorbelia.riva.Util.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/** A video view that plays a URL, can repeat and be muted, and reports its events. */
public class MediaPlayerView extends VideoView {
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private boolean repeat;
    private float volume = 1f;
    private MediaPlayer player;

    public MediaPlayerView(Context context) {
        this(context, null);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> {
            player = mp;
            mp.setLooping(repeat);
            mp.setVolume(volume, volume);
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) {
                // Each listener gets the video size before the prepared event, so it can size
                // itself before it reacts.
                l.onVideoSizeChangedMainThread(mp.getVideoWidth(), mp.getVideoHeight());
                l.onVideoPreparedMainThread();
            }
        });
        setOnCompletionListener(mp -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoCompletionMainThread();
        });
        setOnErrorListener((mp, what, extra) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onErrorMainThread(what, extra);
            // Returning true marks the error as handled. VideoView then neither shows its own
            // error dialog nor calls the completion listener.
            return true;
        });
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        // The player is null before preparation and after stop(), so the flag is then only kept
        // for the prepared listener.
        if (player != null) player.setLooping(repeat);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    /** Pauses on the caller's request, even while the list would keep it playing. */
    public void doOverridePause() {
        pause();
    }

    public void stop() {
        stopPlayback();
        player = null;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoStoppedMainThread();
    }
}
