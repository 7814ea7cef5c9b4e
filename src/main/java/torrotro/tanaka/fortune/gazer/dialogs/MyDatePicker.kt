/*
 * Shows a DatePicker inside an AlertDialog, opened on the date in the arguments. OK copies the
 * picked date into year, month and day before calling the positive listener, so that listener
 * reads the new values.
 */
package torrotro.tanaka.fortune.gazer.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker

/**
 * Opens on the "year", "month" and "day" arguments. The month is 1-based here, as callers pass
 * and read it, while DatePicker counts from 0.
 */
class MyDatePicker : DialogFragment() {

    var year = 1970
        private set
    var month = 1
        private set
    var day = 1
        private set
    private var positiveListener: DialogInterface.OnClickListener? = null

    fun setOnPositiveListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = DatePicker(activity)
        // arguments!! throws if the fragment was shown without arguments, and getInt gives 0 for a
        // missing key.
        picker.init(arguments!!.getInt("year"), arguments!!.getInt("month") - 1, arguments!!.getInt("day"), null)
        return AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton("OK") { dialog, which ->
                    year = picker.year
                    // DatePicker month 3 becomes month 4 here.
                    month = picker.month + 1
                    day = picker.dayOfMonth
                    positiveListener?.onClick(dialog, which)
                }
                .create()
    }
}
