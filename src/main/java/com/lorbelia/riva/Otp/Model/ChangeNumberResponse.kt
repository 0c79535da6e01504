/*
 * Holds a nullable message and integer status; either may be absent.
 */
package com.lorbelia.riva.Otp.Model

data class ChangeNumberResponse (
    val message: String?,
    val status: Int?

)
