/*
 * Holds one parsed store-credit response: balances, status fields, and transactions grouped into
 * nested lists.
 */
package com.lorbelia.riva.MyAccount

data class StoreCreditTransResponseModel(
    val balance: ArrayList<StoreCreditTransBalanceModel>?,
    val message: String?,
    val status: String?,
    val success: String?,
    val transactions: ArrayList<ArrayList<StoreCreditTransTransactionModel>>?
)
