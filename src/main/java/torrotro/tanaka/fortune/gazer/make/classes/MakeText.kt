/*
 * Creates a TextView with text, size in sp, colour and width/height, giving it RelativeLayout
 * params that carry one rule so callers can cast them back and add more.
 */
package torrotro.tanaka.fortune.gazer.make.classes

import android.content.Context
import android.graphics.Point
import android.widget.RelativeLayout as RL
import android.widget.TextView

fun makeText(context: Context,
                     text: String,
                     textSize: Float,
                     textColor: Int,
                     size:Point,
                     refID: Int,
                     option: Int): TextView {
    val tv = TextView(context, null)
    tv.text = text
    tv.textSize = textSize
    tv.setTextColor(textColor)
    val layoutParams = RL.LayoutParams(size.x, size.y)
    // Applies the option rule anchored to refID; callers pass 0, 0 when they want no rule, since
    // RelativeLayout treats an anchor of 0 as unset.
    layoutParams.addRule(option, refID)
    tv.layoutParams = layoutParams

    return tv
}
