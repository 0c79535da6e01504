/*
 * A callback that the video manager calls with the metadata of the item whose video it has just
 * started.
 */
package com.lorbelia.riva.Util.manager;

import com.lorbelia.riva.Util.meta.MetaData;

/** Told when another list item's video becomes the one playing. */
public interface PlayerItemChangeListener {
    void onPlayerItemChanged(MetaData currentItemMetaData);
}
