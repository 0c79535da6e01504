/*
 * One balance entry; the activity displays only amount, formatted as price.
 */
package com.lorbelia.riva.MyAccount

data class StoreCreditTransBalanceModel (
        val amount: String?,
        val is_subscribed: String?
)
