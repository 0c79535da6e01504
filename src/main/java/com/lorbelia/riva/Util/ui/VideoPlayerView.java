/*
 * MediaPlayerView under its own type, so that VideoPlayerManager can take it; it adds only the two
 * standard view constructors, which pass straight through.
 */
package com.lorbelia.riva.Util.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The video view of a list item, played by the list's video player manager. */
public class VideoPlayerView extends MediaPlayerView {
    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
