package com.lorbelia.riva.Checkout.Model

/** Body of the order creation. */
data class OrderRequest(
    val customer_id: String,
    val quote_id: String,
    val address_id: String,
    val shipping_method: String,
    val payment_method: String,
    val pickup_store_id: String,
    val delivery_time: String,
    val mobile: String,
    val lang: String,
    val app_device_token: String,
    val app_device_type: String,
    val app_device_model: String,
    val app_app_version: String,
    val app_os_version: String,
    val app_user_lang: String,
    val app_user_country: String
)
