/*
 * Function object mapping a string to a copy whose first lowercase character is title-cased with
 * the default locale; other first characters and empty input pass through unchanged.
 */
package com.lorbelia.riva.ProductDetail

import java.util.Locale

/**
 * Capitalizes the first character of a string using the default locale.
 */
object LikeImagePagerCapitalizerAlt : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return if (it.isNotEmpty()) {
            it[0].let { firstChar ->
                val capitalized = if (Character.isLowerCase(firstChar)) {
                    firstChar.titlecase(Locale.getDefault())
                } else {
                    firstChar.toString()
                }
                capitalized + it.substring(1)
            }
        } else {
            it
        }
    }
}
