/*
 * Holds a customer id, a credit-removal value and a language.
 */
package com.lorbelia.riva.MyAccount

import com.google.gson.annotations.SerializedName

/**
 * Gson maps remove_credit to the JSON key remove-credit.
 */
data class RemoveStoreCreditRequestModel(
    val customer_id: String,
    @SerializedName("remove-credit") val remove_credit: String,
    val lang: String
)
