/*
 * Implements every media player callback as a no-op, so a listener registered through
 * MediaPlayerView.addMediaPlayerListener can override just the events it needs. Each method
 * ignores its arguments and returns at once.
 */
package com.lorbelia.riva.Util.ui;

/** A media player listener that ignores every event until a subclass overrides it. */
public class SimpleMainThreadMediaPlayerListener implements MediaPlayerWrapper.MainThreadMediaPlayerListener {
    @Override
    public void onVideoSizeChangedMainThread(int width, int height) {
    }

    @Override
    public void onVideoPreparedMainThread() {
    }

    @Override
    public void onVideoCompletionMainThread() {
    }

    @Override
    public void onErrorMainThread(int what, int extra) {
    }

    @Override
    public void onBufferingUpdateMainThread(int percent) {
    }

    @Override
    public void onVideoStoppedMainThread() {
    }
}
