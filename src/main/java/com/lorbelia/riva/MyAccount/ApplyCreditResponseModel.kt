/*
 * Holds credit balances, order totals, a message and a status code.
 */
package com.lorbelia.riva.MyAccount

/**
 * Only order_value is a var, so it alone can change after construction.
 */
data class ApplyCreditResponseModel (
    val credit_balance:Double,
    val credit_new_balance:Double,
    val credit_used:Double,
    val grand_total:Double,
    val sub_total:Double,
    val shipping_amount:Double,
    val message:String,
    var order_value:Double,
    val special_savings:Double,
    val status:Int
)
