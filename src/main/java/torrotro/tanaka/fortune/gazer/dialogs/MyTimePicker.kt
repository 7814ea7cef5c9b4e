/*
 * Shows a 24-hour TimePicker inside an AlertDialog, opened on the hour and minute in the
 * arguments. OK copies the picked time into hour and min before calling the positive listener, so
 * that listener reads the new values.
 */
package torrotro.tanaka.fortune.gazer.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.TimePicker

/**
 * Opens on the "hour" and "min" arguments in 24-hour mode. The negative button "不明" marks the
 * time unknown.
 */
class MyTimePicker : DialogFragment() {

    var hour = 12
        private set
    var min = 0
        private set
    private var positiveListener: DialogInterface.OnClickListener? = null
    /**
     * The negative button only forwards to this listener and leaves hour and min as they were.
     */
    private var negativeListener: DialogInterface.OnClickListener? = null

    fun setOnPositiveListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    fun setOnNegativeListener(listener: DialogInterface.OnClickListener) {
        negativeListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimePicker(activity)
        picker.setIs24HourView(true)
        // arguments!! throws if no arguments were set, and a missing key reads as 0, so a missing
        // hour opens at 00.
        picker.hour = arguments!!.getInt("hour")
        picker.minute = arguments!!.getInt("min")
        return AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton("OK") { dialog, which ->
                    hour = picker.hour
                    min = picker.minute
                    positiveListener?.onClick(dialog, which)
                }
                .setNegativeButton("不明") { dialog, which -> negativeListener?.onClick(dialog, which) }
                .create()
    }
}
