/*
 * Plain immutable value holding a customer's shipping address, with contact numbers, location
 * parts and country given as both id and name.
 */
package com.lorbelia.riva.OrderHistory.Model

/**
 * house, notes and address_line are typed Any, so callers must check their runtime type before
 * using them.
 */
data class ShippingAddress(
    val customer_address_id: String,
    val firstname: String,
    val lastname: String,
    val company: String,
    val country_id: String,
    val country_name: String,
    val street: String,
    val mobile_number: String,
    val telephone: String,
    val location_type: String,
    val block: String,
    val house:Any,
    val region: String,
    val postcode: String,
    val fax:String,
    val city: String,
    val notes:Any,
    val address_line: Any
)
