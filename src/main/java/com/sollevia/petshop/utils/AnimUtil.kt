package com.sollevia.petshop.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/** A float ValueAnimator with a progress listener and an end listener. */
class AnimUtil {
    private var valueAnimator: ValueAnimator? = null

    fun setValueAnimator(from: Float, to: Float, duration: Long) {
        valueAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration)
    }

    fun addUpdateListener(listener: UpdateListener) {
        valueAnimator?.addUpdateListener { listener.progress(it.animatedValue as Float) }
    }

    fun addEndListner(listener: EndListener) {
        valueAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                listener.endUpdate(animation)
            }
        })
    }

    fun startAnimator() {
        valueAnimator?.start()
    }

    interface UpdateListener {
        fun progress(progress: Float)
    }

    interface EndListener {
        fun endUpdate(animator: Animator?)
    }
}
