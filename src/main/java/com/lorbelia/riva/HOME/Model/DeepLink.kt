package com.lorbelia.riva.HOME.Model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where a notification or coupon leads: a target kind and the id and names of what it opens. */
@Parcelize
data class DeepLink(
    val category: String? = null,
    val id: String? = null,
    val name: String? = null,
    val namear: String? = null,
    val target: String? = null
) : Parcelable
