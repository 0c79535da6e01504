/*
 * Holds every field of an add-address request as a string, from the customer, name and country
 * down to latitude, longitude, floor and apartment number. As a data class it gets equals,
 * hashCode, toString and copy from its constructor fields.
 */
package com.lorbelia.riva.Address.Model

/**
 * Every field is a non-null String, so numeric values such as region_id, latitude and longitude
 * must be turned into text first. A field with no value still needs some string.
 */
data class AddRequestModel(
    val customer_id: String,
    val firstname: String,
    val lastname: String,
    val company: String,
    val country_id: String,
    val street: String,
    val block: String,
    val house: String,
    val region: String,
    val region_id: String,
    val mobile_number: String,
    val telephone: String,
    val location_type: String,
    val postcode: String,
    val fax: String,
    val city: String,
    val address_line: String,
    val notes: String,
    val is_default_shipping: String,
    val lang: String,
    val latitude: String,
    val longitude: String,
    val area: String,
    val floor_number: String,
    val apartment_number: String
)
