/*
 * Holds nullable status, success and message strings plus an optional Item list, all null by
 * default.
 */
package com.lorbelia.riva.Wishlist

import java.util.ArrayList

data class WIshListtemData(
    val status: String? = null,
    val success: String? = null,
    val message: String? = null,
    val items: ArrayList<Item>? = null
)
