/*
 * Writes whatever string it is invoked with into the register screen's targetBirthtime text view,
 * replacing its current text.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R

class TargetBirthtimeTextSetter(private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        val targetBirthtime = activity.findViewById<TextView>(R.id.targetBirthtime)
        targetBirthtime.text = value
    }

}
