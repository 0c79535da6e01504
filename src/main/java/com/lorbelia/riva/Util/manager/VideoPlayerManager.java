/*
 * A contract typed by item metadata: start a URL in a given view, stop playback, or stop and drop
 * the current player.
 */
package com.lorbelia.riva.Util.manager;

import com.lorbelia.riva.Util.meta.MetaData;
import com.lorbelia.riva.Util.ui.VideoPlayerView;

/** Plays the videos of a list, one at a time. */
public interface VideoPlayerManager<T extends MetaData> {
    void playNewVideo(T currentItemMetaData, VideoPlayerView videoPlayerView, String videoUrl);

    void stopAnyPlayback();

    void resetMediaPlayer();
}
