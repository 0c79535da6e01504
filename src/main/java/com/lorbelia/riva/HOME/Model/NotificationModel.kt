/*
 * Carries a notification's image URL, title, message and deep link between Android components as a
 * Parcelable, every field optional.
 */
package com.lorbelia.riva.HOME.Model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationModel(
    val imageurl: String? = null,
    val title: String? = null,
    val message: String? = null,
    val deep_links: DeepLink? = null,
) : Parcelable {
}
