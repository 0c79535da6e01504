/*
 * Holds one store-credit transaction row, with every field kept as a nullable string as received
 * from the server.
 */
package com.lorbelia.riva.MyAccount

data class StoreCreditTransTransactionModel(
    val action: String?,
    val balance_amount: String?,
    val balance_delta: String?,
    val balance_id: String?,
    val created_at: String?,
    val email: String?,
    val firstname: String?,
    val is_notified: String?,
    val lastname: String?,
    val message: String?,
    val name: String?,
    val transaction_id: String?,
    val updated_at: String?
)
