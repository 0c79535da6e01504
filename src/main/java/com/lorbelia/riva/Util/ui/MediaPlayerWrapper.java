/*
 * A holder for the callback interface through which MediaPlayerView reports a video's size,
 * readiness, end, errors and stop; the class itself has no state or behaviour.
 */
package com.lorbelia.riva.Util.ui;

/** The media player's events, delivered on the main thread. */
public class MediaPlayerWrapper {
    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }
}
