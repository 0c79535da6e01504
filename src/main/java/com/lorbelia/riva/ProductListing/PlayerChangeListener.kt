/*
 * Player item change listener that ignores every change, including null metadata.
 */
package com.lorbelia.riva.ProductListing

import com.lorbelia.riva.Util.manager.PlayerItemChangeListener
import com.lorbelia.riva.Util.meta.MetaData

class PlayerChangeListener: PlayerItemChangeListener {
    override fun onPlayerItemChanged(currentItemMetaData: MetaData?) {
    }
}
