/*
 * Holds the browser value of a device as a single string.
 */
package com.lorbelia.riva.Checkout.Model

data class Device(
        val browser: String)
