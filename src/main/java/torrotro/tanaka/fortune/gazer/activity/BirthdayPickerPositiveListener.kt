/*
 * Runs when the birthday picker's OK button is pressed. It stores the chosen year, month and day
 * on the activity as zero-padded strings, then shows them as a label through the setter.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.DialogInterface
import torrotro.tanaka.fortune.gazer.dialogs.MyDatePicker

class BirthdayPickerPositiveListener(private val picker: MyDatePicker,
                                     private val listener: BirthdayPickerClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

        listener.activity.apply {

            // For example, year 1990, month 3 and day 7 become "1990", "03" and "07", and the
            // label reads "1990年03月07日".
            pYear = "%04d".format(picker.year)
            pMonth = "%02d".format(picker.month)
            pDay = "%02d".format(picker.day)
            listener.setBirthday(listener.activity.pYear + "年" + listener.activity.pMonth + "月" + listener.activity.pDay + "日")

        }

    }

}
