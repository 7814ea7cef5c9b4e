/*
 * Runs a tween fade that changes only how the view is drawn, not its alpha property, and starts at
 * once.
 */
package torrotro.tanaka.fortune.gazer.commons

import android.view.View
import android.view.animation.AlphaAnimation

fun setAlphaAnimation(view: View, fromValue: Float, toValue: Float, duration: Long) {
    val animation = AlphaAnimation(fromValue, toValue)
    animation.duration = duration
    view.startAnimation(animation)
}
