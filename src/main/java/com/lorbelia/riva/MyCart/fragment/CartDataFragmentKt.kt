/*
 * Declares two private string key constants, visible only inside this file.
 */
package com.lorbelia.riva.MyCart.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
