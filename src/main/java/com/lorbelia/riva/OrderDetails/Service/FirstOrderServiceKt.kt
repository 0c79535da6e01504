/*
 * Sets the JVM class name for this file and declares private string constants for two intent
 * actions and two intent extras, visible only within this file.
 */
@file:JvmName("FirstOrderServiceKt")

package com.lorbelia.riva.OrderDetails.Service

private const val ACTION_FOO = "com.lorbelia.riva.OrderDetails.Service.action.FOO"
private const val ACTION_BAZ = "com.lorbelia.riva.OrderDetails.Service.action.BAZ"

private const val EXTRA_PARAM1 = "com.lorbelia.riva.OrderDetails.Service.extra.PARAM1"
private const val EXTRA_PARAM2 = "com.lorbelia.riva.OrderDetails.Service.extra.PARAM2"
