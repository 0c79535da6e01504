package com.lorbelia.riva.OrderDetails.fragments

/**
 * These are private to this file, so the same names elsewhere do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
