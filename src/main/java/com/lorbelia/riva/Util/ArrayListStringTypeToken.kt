/*
 * Captures the generic type ArrayList<String> so Gson can deserialize string lists.
 */
package com.lorbelia.riva.Util

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

internal class ArrayListStringTypeToken : TypeToken<ArrayList<String>>()
