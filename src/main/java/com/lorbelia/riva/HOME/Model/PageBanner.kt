/*
 * Describes one Serializable page banner; its height and active flag must always be supplied.
 */
package com.lorbelia.riva.HOME.Model

import java.io.Serializable

data class PageBanner(
        val type: String? = null,
        val banner_image: String? = null,
        val banner_height: Int,
        val is_active: Int
) : Serializable
