/*
 * Wraps one float ValueAnimator. setValueAnimator must be called first, because the listener and
 * start methods all use the field it sets and throw NullPointerException before it is set. Calling
 * setValueAnimator again replaces the animator and drops the listeners added to the old one.
 */
package com.sollevia.petshop.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A float ValueAnimator with a progress listener and an end listener.
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;

    public void setValueAnimator(float from, float to, long duration) {
        valueAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
    }

    public void addUpdateListener(UpdateListener listener) {
        // Unboxes the animated value, which ofFloat makes a Float, and passes it to progress on
        // every frame.
        valueAnimator.addUpdateListener(animation -> listener.progress((Float) animation.getAnimatedValue()));
    }

    public void addEndListner(EndListener listener) {
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.endUpdate(animation);
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
