/*
 * On confirmation, stores the picked hour and minute on the activity and sends a display label to
 * the birth-time callback.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.DialogInterface

import torrotro.tanaka.fortune.gazer.dialogs.MyTimePicker

/*
目的：
時間選択用ピッカーの設定ボタンを押した時の挙動決定用リスナークラス。
 */
class TimePickerPositiveListener(
    private val picker: MyTimePicker,
    private val parent: TimePickerClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = parent.activity
        // %02d pads to two digits, so hour 7 and minute 5 become 07 and 05 and the label 07時05分;
        // these stored values prefill the picker the next time it opens.
        activity.pHour = String.format("%02d", picker.hour)
        activity.pMin = String.format("%02d", picker.min)
        parent.setBirthtime(activity.pHour + "時" + activity.pMin + "分")
    }
}
