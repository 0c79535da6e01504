package com.lorbelia.riva.HOME.fragment

/**
 * File-private keys, so the same names elsewhere in the package never clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
