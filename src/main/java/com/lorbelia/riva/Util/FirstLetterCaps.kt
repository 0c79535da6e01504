/*
 * Title-cases a string's first character in the default locale when it is lowercase, leaving the
 * rest and empty input unchanged; usable as a function value.
 */
package com.lorbelia.riva.Util

import java.util.Locale

object FirstLetterCaps : (String) -> CharSequence {
    override fun invoke(input: String): String {
        var output = input
        if (output.isNotEmpty()) {
            output = StringBuilder()
                .append(if (output[0].isLowerCase()) output[0].titlecase(Locale.getDefault()) else output[0])
                .append(output.substring(1))
                .toString()
        }
        return output
    }
}
