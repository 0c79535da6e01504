/*
 * Slides the last child left over the first child by setting its translationX, from touches or
 * from open and close, and tells one stateListener of each open or close. Touch down records the
 * finger's x and the front's translation; each move adds the finger's travel to that start;
 * release or cancel snaps to the nearer end. The listener is told when the slide starts, before an
 * animated slide ends.
 */
package com.lorbelia.riva.SwipeRevealLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose front view (the last child) slides sideways to reveal the view behind it (the first
 * child), such as a remove button.
 */
public class SwipeRevealLayout extends FrameLayout {
    interface OnStateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean open);
    }

    private float downX;
    private float startTranslation;
    OnStateListener stateListener;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View front() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        View back = getChildCount() > 1 ? getChildAt(0) : null;
        // Example: a 400 px row with an 80 px back view reveals max(80, 100) = 100 px; with a
        // single child it is 0, so the front cannot slide.
        return back == null ? 0 : Math.max(back.getWidth(), getWidth() / 4);
    }

    public void open(boolean animate) {
        move(-revealWidth(), animate);
        if (stateListener != null) stateListener.onStateChanged(this, true);
    }

    public void close(boolean animate) {
        move(0, animate);
        if (stateListener != null) stateListener.onStateChanged(this, false);
    }

    private void move(float x, boolean animate) {
        View front = front();
        if (front == null) return;
        if (animate) front.animate().translationX(x).setDuration(150).start();
        else front.setTranslationX(x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = front();
        if (front == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = front.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: starting at -100, a finger 30 px to the right gives -70, and 200 px to
                // the right clamps to 0.
                float x = Math.max(-revealWidth(), Math.min(0, startTranslation + event.getX() - downX));
                front.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 100 px reveal, -60 opens the row and -40 closes it.
                if (front.getTranslationX() < -revealWidth() / 2f) open(true);
                else close(true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
