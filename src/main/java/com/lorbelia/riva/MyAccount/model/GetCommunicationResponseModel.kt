/*
 * Wraps an optional CommPrefData with message, status and success strings, all defaulting to null.
 */
package com.lorbelia.riva.MyAccount.model

data class GetCommunicationResponseModel(
    val comm_pref: CommPrefData? = null,
    val message: String? = null,
    val status: String? = null,
    val success: String? = null
)
