/*
 * A Builder collects colours, margins and whether a tap dismisses the overlay. attachTo then adds
 * a hidden FrameLayout with a centred indeterminate ProgressBar to the activity's content view and
 * wraps it in a LoadingView. show(), hide() and isShowing() only set and read that overlay's
 * visibility, and nothing removes it from the activity. Each attachTo call adds another overlay.
 */
package com.lorbelia.riva.loadingdialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A full-screen loading overlay laid over an activity's content: a spinner on a tinted
 * background that swallows touches while it shows.
 */
public class LoadingView {

    public enum ProgressStyle { CYCLIC }

    private final FrameLayout overlay;

    private LoadingView(FrameLayout overlay) {
        this.overlay = overlay;
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay to the end of the content view's children, so views added
        // after attachTo don't cover it.
        overlay.bringToFront();
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public static class Builder {
        private final Context context;
        private final boolean cancelable;
        /**
         * The colour fields hold resource ids that are resolved through ContextCompat only in
         * attachTo. The defaults give a black spinner on a transparent background.
         */
        private int progressColor = android.R.color.black;
        private int backgroundColor = android.R.color.transparent;
        private int left, top, right, bottom;

        public Builder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder setProgressColorResource(@ColorRes int color) {
            progressColor = color;
            return this;
        }

        public Builder setBackgroundColorRes(@ColorRes int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setProgressStyle(ProgressStyle style) {
            return this;
        }

        public Builder setCustomMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public LoadingView attachTo(Activity activity) {
            FrameLayout overlay = new FrameLayout(context);
            overlay.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
            // A non-cancelable overlay is clickable, so it takes touches and the content beneath
            // can't be tapped. A cancelable one gets the click listener below, which also makes it
            // clickable and hides it when tapped.
            overlay.setClickable(!cancelable);
            overlay.setVisibility(View.GONE);
            if (cancelable) overlay.setOnClickListener(v -> v.setVisibility(View.GONE));
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, progressColor)));
            overlay.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins are raw pixels inside the content view, so a top margin leaves that strip of
            // the screen uncovered and tappable.
            params.setMargins(left, top, right, bottom);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, params);
            return new LoadingView(overlay);
        }
    }
}
