/*
 * Holds one constant, the key that reads the stored customer id.
 */
package com.lorbelia.riva.Util;

/** Keys of the signed-in customer's data (Helper.getLoginSharedData()). */
public class PreferenceKeys {
    public static final String CUSTOMER_ID = "user_id";
}
