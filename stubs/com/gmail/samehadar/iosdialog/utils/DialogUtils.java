// Stand-in for the iOS-dialog spinner library's helpers: a colour resource's value.
package com.gmail.samehadar.iosdialog.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class DialogUtils {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
