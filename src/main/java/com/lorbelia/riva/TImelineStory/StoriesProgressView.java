/*
 * Builds one horizontal ProgressBar per story and fills them one after another with a
 * ValueAnimator. startStories sets up the bars and plays one. Each finished fill calls next, which
 * either plays the following bar and calls onNext, or marks the set complete and calls onComplete.
 * skip and reverse cancel the running fill and jump, and pause and resume hold it. setStoriesCount
 * must come before startStories, which does nothing while there are no bars.
 */
package com.lorbelia.riva.TImelineStory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars at the top of a story: one bar a story, filling over the story's duration. When a bar
 * is full the next story starts; skip and reverse jump forward and back.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    /**
     * Progress runs from 0 to 1000, so the animated fill moves in fine steps.
     */
    private static final int MAX = 1000;
    private final List<ProgressBar> bars = new ArrayList<>();
    private long duration = 3000;
    /**
     * -1 means no story has played yet, and skip and reverse do nothing until one has.
     */
    private int current = -1;
    private ValueAnimator animator;
    private StoriesListener listener;
    private boolean started, complete, jumping;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            // Plain bars that show on the dark story: a see-through white track, filled white.
            LayerDrawable track = new LayerDrawable(new Drawable[]{new ColorDrawable(0x66FFFFFF),
                    new ClipDrawable(new ColorDrawable(Color.WHITE), Gravity.START, ClipDrawable.HORIZONTAL)});
            // ProgressBar finds its track and fill by these ids and sets the level of the progress
            // layer, so the clip shows only the filled share.
            track.setId(0, android.R.id.background);
            track.setId(1, android.R.id.progress);
            bar.setProgressDrawable(track);
            float density = getResources().getDisplayMetrics().density;
            // A width of 0 with weight 1 gives every bar an equal share of the row; each is 3 dp
            // tall with 2 dp on either side.
            LayoutParams params = new LayoutParams(0, Math.round(3 * density), 1f);
            params.setMargins(Math.round(2 * density), 0, Math.round(2 * density), 0);
            addView(bar, params);
            bars.add(bar);
        }
    }

    public void setStoryDuration(int duration) {
        setStoryDuration((long) duration);
    }

    public void setStoryDuration(long duration) {
        // The duration is read when a story starts playing, so a new value applies from the next
        // story on.
        this.duration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    /** Starts at story [from]: the bars before it are full. */
    public void startStories(int from) {
        if (bars.isEmpty()) return;
        // Example: with 4 bars and from = 2, bars 0 and 1 are full and bars 2 and 3 empty. A from
        // past the end fills every bar and replays the last one.
        for (int i = 0; i < bars.size(); i++) bars.get(i).setProgress(i < from ? MAX : 0);
        started = true;
        complete = false;
        play(Math.max(0, Math.min(from, bars.size() - 1)));
    }

    private void play(int index) {
        // The old animator is cancelled first, so its end event cannot advance the stories a
        // second time.
        cancelAnimator();
        current = index;
        final ProgressBar bar = bars.get(index);
        animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> bar.setProgress((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel is followed by onAnimationEnd, so this flag, one per fill, keeps a
                // cancelled fill from calling next.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) next();
            }
        });
        animator.start();
    }

    private void next() {
        // Fills the bar completely, so a bar cut short by skip shows as done.
        bars.get(current).setProgress(MAX);
        if (current + 1 < bars.size()) {
            play(current + 1);
            // onNext fires after the next fill has started, so current already points at the new
            // story.
            if (listener != null) listener.onNext();
        } else {
            complete = true;
            if (listener != null) listener.onComplete();
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    /** Ends the current story now and moves to the next. */
    public void skip() {
        if (current < 0 || complete) return;
        cancelAnimator();
        next();
    }

    /** Goes back to the previous story (or restarts the first). */
    public void reverse() {
        if (current < 0) return;
        cancelAnimator();
        bars.get(current).setProgress(0);
        // On the first story previous is 0, so that story restarts. reverse also works after
        // completion, and it clears the complete flag.
        int previous = Math.max(0, current - 1);
        bars.get(previous).setProgress(0);
        complete = false;
        play(previous);
        if (listener != null) listener.onPrev();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    /** Holds the story, as while its picture loads or a product sheet is open over it; the bars stay shown. */
    public void pauseView() {
        pause();
    }

    public void resumeView() {
        resume();
    }

    public void destroy() {
        // Stops the fill without calling next and drops the listener; started and complete keep
        // their values.
        cancelAnimator();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
