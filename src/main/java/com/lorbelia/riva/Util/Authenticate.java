/*
 * Static shortcut to AppController.isLoggedIn, which reads the stored flag on each call.
 */
package com.lorbelia.riva.Util;

/** Whether a customer is signed in. */
public class Authenticate {
    public static boolean isLoggedIn() {
        return AppController.getInstance().isLoggedIn();
    }
}
