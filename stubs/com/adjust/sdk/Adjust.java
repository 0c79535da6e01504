// Stand-in for the Adjust attribution SDK, which the registry does not serve. Plain: events are
// accepted and nothing is sent.
package com.adjust.sdk;

public class Adjust {
    /**
     * Sessions are not tracked here, unlike Adjust.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
