/*
 * Implements all four Animator.AnimatorListener callbacks as empty methods, so a subclass passed
 * to an animator's addListener overrides only the moments it needs, such as the end.
 */
package com.lorbelia.riva.ViewPagerIndicator;

import android.animation.Animator;

/** An Animator.AnimatorListener whose callbacks do nothing until a subclass overrides them. */
public class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
