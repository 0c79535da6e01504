/*
 * A callback interface with one method, which takes the tapped item's DeepLink.
 */
package com.lorbelia.riva.HOME

import com.lorbelia.riva.HOME.Model.DeepLink

/** A tap on a notification or coupon, handing on where it leads. */
interface OnNotificationClickListener {
    fun onNotificationClicked(deepLink: DeepLink)
}
