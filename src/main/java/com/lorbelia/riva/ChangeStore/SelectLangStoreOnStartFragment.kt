package com.lorbelia.riva.ChangeStore

/**
 * Argument keys, private to this file so no other file can use them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
