/*
 * A connectivity check that counts any NetworkUtil status other than TYPE_NOT_CONNECTED as online,
 * and a short Toast of the given text.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.widget.Toast;

/** Network check and a short message, for the product listing. */
public class Utilz {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED;
    }

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
