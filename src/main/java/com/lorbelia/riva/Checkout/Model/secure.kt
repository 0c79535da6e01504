/*
 * Immutable value holding five authentication result strings, all non-null and required when
 * constructed.
 */
package com.lorbelia.riva.Checkout.Model

data class secure(
    val acsEci: String,
    val authenticationStatus: String,
    val authenticationToken: String,
    val enrollmentStatus: String,
    val xid: String
)
