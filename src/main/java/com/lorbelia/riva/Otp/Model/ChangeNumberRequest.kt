/*
 * Mutable holder pairing a customer and order with a new mobile number and language.
 */
package com.lorbelia.riva.Otp.Model

data class ChangeNumberRequest (
    var customer_id:String,
    var order_id:String,
    var mobile:String,
    var lang:String
)
