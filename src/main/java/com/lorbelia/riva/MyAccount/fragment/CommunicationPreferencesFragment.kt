package com.lorbelia.riva.MyAccount.fragment

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Private constant, so each fragment file keeps its own copy of this key.
 */
private const val ARG_PARAM2 = "param2"
