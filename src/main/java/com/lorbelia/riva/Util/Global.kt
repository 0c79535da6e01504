package com.lorbelia.riva.Util

import android.content.Context

/**
 * App-wide helpers: the backend addresses and tokens, messages, image loading, formatting and the
 * local cart writes. Screens hold one instance (`globalClass`); the shared parts are static.
 */
class Global(val context: Context)
