/*
 * Function object that title-cases only the first character of a string in the default locale and
 * keeps the rest unchanged; an empty string is returned as is.
 */
package com.lorbelia.riva.ProductDetail

import java.util.Locale

/**
 * Capitalizes the first character of a string using the default locale.
 */
object LikeImagePagerCapitalizer : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return if (it.isNotEmpty()) {
            it[0].let { firstChar ->
                val capitalized = if (Character.isLowerCase(firstChar)) {
                    // titlecase returns a String that may be longer than one char, e.g. "ßig"
                    // becomes "Ssig".
                    firstChar.titlecase(Locale.getDefault())
                } else {
                    firstChar.toString()
                }
                // For "shoe" this gives "S" + "hoe" = "Shoe"; for "Shoe" or "1shoe" the first
                // character is kept.
                capitalized + it.substring(1)
            }
        } else {
            it
        }
    }
}
