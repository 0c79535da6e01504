// Stand-in for Huawei HiAnalytics: accepts profiles and events, sends nothing.
package com.huawei.hms.analytics;

import android.os.Bundle;

public class HiAnalyticsInstance {
    public void setUserProfile(String name, String value) {
    }

    public void setUserId(String id) {
    }

    public void onEvent(String name, Bundle params) {
    }
}
