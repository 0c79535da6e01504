// Stand-in for Instabug's touch tracking: plain, it records nothing.
package com.instabug.library;

import android.app.Activity;
import android.view.MotionEvent;

public class InstabugTrackingDelegate {
    public static void notifyActivityGotTouchEvent(MotionEvent event, Activity activity) {
    }
}
