/*
 * A FrameLayout that sees every touch before its children and reports press and release to the
 * hosting Context, when that Context implements the nested callback. The listener is fixed at
 * construction, and the event always goes on to the children unchanged.
 */
package com.lorbelia.riva.Util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the screen when the user touches the map and when the finger
 * lifts, so the pin can follow the camera.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInterection {
        void onUpdateMapAfterUserInterection(boolean isMapTouched);
    }

    private final UpdateMapAfterUserInterection listener;

    public TouchableWrapper(Context context) {
        super(context);
        listener = context instanceof UpdateMapAfterUserInterection ? (UpdateMapAfterUserInterection) context : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onUpdateMapAfterUserInterection(true);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is treated like a lift, so an interrupted touch still ends
                // the touched state.
                case MotionEvent.ACTION_CANCEL:
                    listener.onUpdateMapAfterUserInterection(false);
                    break;
                default:
                    break;
            }
        }
        // Returning super's result leaves the map's own gesture handling as it was.
        return super.dispatchTouchEvent(event);
    }
}
