/*
 * Immutable value that bundles a payment update request's strings with nested order, device,
 * transaction and funding objects.
 */
package com.lorbelia.riva.Checkout.Model

/**
 * Every property is non-null, so constructing one requires all sixteen values.
 */
data class UpdatePayReqModel(
    val apiVersion: String,
    val authorizationResponse: AuthorizationResponse,
    val customer_id: String,
    val device: Device,
    val gatewayEntryPoint: String,
    val lang: String,
    val merchant: String,
    val order: Order,
    val order_id: String,
    val response: Response,
    val result: String,
    val sourceOfFunds: SourceOfFunds,
    val timeOfRecord: String,
    val token: String,
    val transaction: Transaction,
    val version: String
)
