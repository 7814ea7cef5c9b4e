/*
 * Runs when the partner's birthday picker is confirmed. It stores the chosen date on the activity
 * as zero-padded tYear, tMonth and tDay, then passes a joined label to setTargetBirthday.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.DialogInterface
import torrotro.tanaka.fortune.gazer.dialogs.MyDatePicker

class TargetBirthdayPickerPositiveListener(private val picker: MyDatePicker,
                                           private val listener: DatePickerClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

        listener.activity.apply {

            // For example, 2001, 12 and 5 become "2001", "12" and "05", and the label reads
            // "2001年12月05日".
            tYear = "%04d".format(picker.year)
            tMonth = "%02d".format(picker.month)
            tDay = "%02d".format(picker.day)
            listener.setTargetBirthday(tYear + "年" + tMonth + "月" + tDay + "日")

        }

    }

}
