// Stand-in for Google Analytics (play-services-analytics), which the registry does not serve.
// Plain: trackers accept hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        // The property ID is ignored here.
        return new Tracker();
    }
}
