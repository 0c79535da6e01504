// Stand-in for Instabug's device properties: the app's own package name.
package com.instabug.library.internal.device;

import android.content.Context;

public class InstabugDeviceProperties {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
