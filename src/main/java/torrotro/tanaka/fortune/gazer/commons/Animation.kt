/*
 * Starts one-shot property animations on a view. Each helper builds an ObjectAnimator on
 * translationX, translationY or alpha, sets the start delay and duration, and starts it at once
 * without keeping a reference.
 */
package torrotro.tanaka.fortune.gazer.commons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * Only the end value is given, so the view moves from its current translationX to value. A
 * repeatCount of 0 plays the animation once.
 */
fun setTranslationXAnimation(v: View, value: Float, delay: Long, duration: Long) {
    val animator = ObjectAnimator.ofFloat(v, "translationX", value)
    animator.duration = duration
    animator.startDelay = delay
    animator.repeatCount = 0
    animator.start()
}

fun setTranslationYAnimation(v: View, value: Float, delay: Long, duration: Long) {
    val animator = ObjectAnimator.ofFloat(v, "translationY", value)
    animator.duration = duration
    animator.startDelay = delay
    animator.repeatCount = 0
    animator.start()
}

/**
 * Unlike the translation helpers, both ends are given, so the fade runs from fromValue rather than
 * from the view's current alpha.
 */
fun setAlphaAnimation(v: View, fromValue: Float, toValue: Float, delay: Long, duration: Long) {
    val animator = ObjectAnimator.ofFloat(v, "alpha", fromValue, toValue)
    animator.duration = duration
    animator.startDelay = delay
    animator.repeatCount = 0
    animator.start()
}

fun setAlphaAnimation(v: View, fromValue: Float, toValue: Float, delay: Long, duration: Long, endAction: () -> Unit) {
    val animator = ObjectAnimator.ofFloat(v, "alpha", fromValue, toValue)
    animator.duration = duration
    animator.startDelay = delay
    animator.repeatCount = 0
    animator.start()
    // The listener is attached after start(). endAction runs once when the animator ends, and
    // ObjectAnimator also reports end after a cancel.
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            endAction()
        }
    })
}
