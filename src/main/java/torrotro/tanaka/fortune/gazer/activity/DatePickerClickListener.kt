/*
 * Opens a date picker dialog prefilled with the activity's stored year, month and day. It hands
 * the dialog and this listener to a positive-button listener, which can reach the activity and the
 * setTargetBirthday callback through this listener.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.os.Bundle
import android.view.View

import torrotro.tanaka.fortune.gazer.dialogs.MyDatePicker

/*
目的：
日付選択用のピッカーをポップアップで表示し、指定された日付で生年月日ボタンのテキスト表示を更新する為のリスナークラス。
 */
class DatePickerClickListener (
    val activity: RegisterActivity,
    val setTargetBirthday: (String) -> Unit): View.OnClickListener {
    override fun onClick(view: View) {
        val datePicker = MyDatePicker()
        val bundle = Bundle()
        bundle.putInt("year", activity.tYear.toInt())
        bundle.putInt("month", activity.tMonth.toInt())
        bundle.putInt("day", activity.tDay.toInt())
        datePicker.arguments = bundle
        datePicker.setOnPositiveListener(
            TargetBirthdayPickerPositiveListener(datePicker, this))
        datePicker.show(activity.supportFragmentManager, "")
    }
}
