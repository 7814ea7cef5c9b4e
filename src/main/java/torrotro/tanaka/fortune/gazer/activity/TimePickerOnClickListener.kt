/*
 * Handles taps on the birth-time field by hiding the keyboard and opening a time picker seeded
 * with the activity's tHour and tMin. The chosen time or "不明" is then reported through
 * setTargetBirthtime.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import torrotro.tanaka.fortune.gazer.dialogs.MyTimePicker

class TimePickerOnClickListener(
        private val activity: RegisterActivity,
        private val hideInputWindow: () -> Unit,
        private val setTargetBirthtime: (String) -> Unit)
    : View.OnClickListener {

    override fun onClick(view: View) {
        hideInputWindow()

        val picker = MyTimePicker()
        val args = Bundle()
        // toInt() throws if tHour or tMin does not hold numeric text.
        args.putInt("hour", activity.tHour.toInt())
        args.putInt("min", activity.tMin.toInt())
        picker.arguments = args

        picker.setOnPositiveListener(DialogInterface.OnClickListener {
            _,_ ->
            activity.tHour = String.format("%02d", picker.hour)
            activity.tMin = String.format("%02d", picker.min)
            setTargetBirthtime(activity.tHour + "時" + activity.tMin + "分")
        })

        // Cancelling leaves tHour and tMin unchanged, so the picker reopens at the previous time.
        picker.setOnNegativeListener(DialogInterface.OnClickListener {
            _,_ ->
            setTargetBirthtime("不明")
        })

        picker.show(activity.supportFragmentManager, "")
    }
}
