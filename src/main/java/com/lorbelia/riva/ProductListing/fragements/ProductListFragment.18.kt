package com.lorbelia.riva.ProductListing.fragements

/**
 * Private to this file; the key that writes a value and the key that reads it must match exactly.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
