/*
 * Writes whatever string it is invoked with into the register screen's birthDay text view,
 * replacing its current text.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R

class BirthDayTextSetter(private val activity: RegisterActivity) : (String) -> Unit {

    override fun invoke(value: String) {
        val birthDay = activity.findViewById<TextView>(R.id.birthDay)
        birthDay.text = value
    }

}
