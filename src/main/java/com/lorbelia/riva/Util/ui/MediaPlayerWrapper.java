package com.lorbelia.riva.Util.ui;

/** The media player's events, delivered on the main thread. */
public class MediaPlayerWrapper {
    public abstract static class MainThreadMediaPlayerListener {
        public abstract void onVideoSizeChangedMainThread(int width, int height);

        public abstract void onVideoPreparedMainThread();

        public abstract void onVideoCompletionMainThread();

        public abstract void onErrorMainThread(int what, int extra);

        public abstract void onBufferingUpdateMainThread(int percent);

        public abstract void onVideoStoppedMainThread();
    }
}
