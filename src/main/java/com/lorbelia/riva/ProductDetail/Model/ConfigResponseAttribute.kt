/*
 * Pairs an option id with its value, and both may be null.
 */
package com.lorbelia.riva.ProductDetail.Model

data class ConfigResponseAttribute(val option_id: String? = null, val value: String? = null)
