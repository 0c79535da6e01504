/*
 * Asks NetworkUtil for the connection type of the held context on each call; any type other than
 * TYPE_NOT_CONNECTED counts as connected.
 */
package com.lorbelia.riva.Util;

import android.content.Context;

/** Tells whether the device has a working network connection. */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED;
    }
}
