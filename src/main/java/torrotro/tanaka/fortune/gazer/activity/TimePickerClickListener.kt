/*
 * Calls hideInputWindow, then opens a time picker prefilled from the activity's stored hour and
 * minute. The positive and negative listeners both receive this listener, which lets them reach
 * the activity and setBirthtime.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.os.Bundle
import android.view.View

import torrotro.tanaka.fortune.gazer.dialogs.MyTimePicker

/*
目的：
時間選択用のピッカーをポップアップで表示し、指定された時間で出生時刻ボタンのテキスト表示を更新する為のリスナークラス。
 */
class TimePickerClickListener (
    val activity: RegisterActivity,
    val hideInputWindow: () -> Unit,
    val setBirthtime: (String) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        hideInputWindow()
        val timePicker = MyTimePicker()
        val bundle = Bundle()
        // After a confirmed pick, pHour and pMin hold zero-padded text such as "07", which toInt
        // turns into 7 for the picker.
        bundle.putInt("hour", activity.pHour.toInt())
        bundle.putInt("min", activity.pMin.toInt())
        timePicker.arguments = bundle
        timePicker.setOnPositiveListener(
            TimePickerPositiveListener(timePicker, this))
        timePicker.setOnNegativeListener(
            TimePickerNegativeListener(this))
        timePicker.show(activity.supportFragmentManager, "")
    }
}
