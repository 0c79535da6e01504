/*
 * Remembers the last view it started and stops that view before starting a different one, then
 * tells the listener which item now plays.
 */
package com.lorbelia.riva.Util.manager;

import com.lorbelia.riva.Util.meta.MetaData;
import com.lorbelia.riva.Util.ui.VideoPlayerView;

/** Keeps at most one video of a list playing: starting one stops the one before. */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {
    private final PlayerItemChangeListener listener;
    private VideoPlayerView current;

    public SingleVideoPlayerManager(PlayerItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView videoPlayerView, String videoUrl) {
        // Playing again on the same view skips the stop, so that view just gets the path again and
        // restarts.
        if (current != null && current != videoPlayerView) current.stop();
        current = videoPlayerView;
        videoPlayerView.setVideoPath(videoUrl);
        videoPlayerView.start();
        listener.onPlayerItemChanged(currentItemMetaData);
    }

    @Override
    public void stopAnyPlayback() {
        if (current != null) current.stop();
    }

    @Override
    public void resetMediaPlayer() {
        if (current != null) current.stop();
        // Once the view is forgotten, a later playNewVideo has nothing to stop. stopAnyPlayback,
        // in contrast, keeps the reference.
        current = null;
    }
}
