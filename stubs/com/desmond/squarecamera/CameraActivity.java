// Stand-in for SquareCamera's CameraActivity, which the registry does not serve. The camera is a
// device this host lacks: the screen closes at once with no picture (RESULT_CANCELED).
package com.desmond.squarecamera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
