/*
 * Writes whatever string it is invoked with into the register screen's birthtime text view,
 * replacing its current text.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R

class BirthtimeTextSetter(private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        val birthtime = activity.findViewById<TextView>(R.id.birthtime)
        birthtime.text = value
    }

}
