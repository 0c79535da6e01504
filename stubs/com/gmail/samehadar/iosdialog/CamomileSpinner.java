// Stand-in for the iOS-dialog spinner library (CamomileSpinner), which the registry does not
// serve: an indeterminate progress wheel that starts and stops.
package com.gmail.samehadar.iosdialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class CamomileSpinner extends ProgressBar {
    public CamomileSpinner(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CamomileSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        setVisibility(View.GONE);
    }

    public void recreateWithParams(Context context, int color, int duration, boolean clockwise) {
        // Only the colour is applied here; duration and direction are ignored.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
