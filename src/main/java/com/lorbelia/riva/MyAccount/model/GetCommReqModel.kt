/*
 * Carries a nullable customer id and lang, both null unless given.
 */
package com.lorbelia.riva.MyAccount.model

data class GetCommReqModel(
    val customer_id: String? = null,
    val lang: String? = null
)
