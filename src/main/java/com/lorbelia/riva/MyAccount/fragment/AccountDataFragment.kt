package com.lorbelia.riva.MyAccount.fragment

/**
 * Argument bundle keys, private to this file and matching the strings AccountFragment uses.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
