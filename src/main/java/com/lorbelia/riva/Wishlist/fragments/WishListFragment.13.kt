package com.lorbelia.riva.Wishlist.fragments

/**
 * Argument keys; a value stored under one of these is read back only with the same string.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
