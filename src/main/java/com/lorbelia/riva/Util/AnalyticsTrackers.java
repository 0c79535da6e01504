/*
 * Final holder for a Target enum whose only value is APP.
 */
package com.lorbelia.riva.Util;

public final class AnalyticsTrackers {

    public enum Target {
        APP
    }
}
