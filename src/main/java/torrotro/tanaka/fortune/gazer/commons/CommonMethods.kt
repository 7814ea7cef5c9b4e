package torrotro.tanaka.fortune.gazer.commons

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * Yields null when the receiver is false, e.g. (n > 0) then "x" is "x" or null.
 */
infix fun <T> Boolean.then(other: T): T? = if (this) other else null

// Size that spans the screen width scaled by increaseWidth, keeping the content's aspect ratio
fun calculationWebViewFitIncreaseWidth(context: Context, increaseWidth: Float, contentPixcelSize: Point): Point {
    val windowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    val display by lazy {
        Point().also {
            windowManager.defaultDisplay.getSize(it)
        }
    }

    val imageRatio = contentPixcelSize.x.toFloat() / contentPixcelSize.y
    val imageWidth = (display.x * increaseWidth).toInt()
    // E.g. screen width 1080, increaseWidth 0.5, content 400x200: ratio 2, so 540x270.
    val imageHeight = ((display.x / imageRatio) * increaseWidth).toInt()
    return Point(imageWidth, imageHeight)
}
