/*
 * Opens a date picker seeded from the register activity's stored birthday parts and shows it as a
 * dialog. The picker's OK button is wired to a listener that writes the chosen date back through
 * setBirthday.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.os.Bundle
import android.view.View
import torrotro.tanaka.fortune.gazer.dialogs.MyDatePicker

class BirthdayPickerClickListener(val activity: RegisterActivity,
                                  val setBirthday: BirthDayTextSetter) : View.OnClickListener {

    override fun onClick(view: View?) {

        val picker = MyDatePicker()

        picker.arguments = Bundle().apply {

            // pYear, pMonth and pDay are strings parsed with toInt(), so each must hold only
            // digits whenever the button is tapped.
            putInt("year", activity.pYear.toInt())
            putInt("month", activity.pMonth.toInt())
            putInt("day", activity.pDay.toInt())

        }

        picker.setOnPositiveListener(BirthdayPickerPositiveListener(picker, this))

        picker.show(activity.supportFragmentManager, "")

    }

}
