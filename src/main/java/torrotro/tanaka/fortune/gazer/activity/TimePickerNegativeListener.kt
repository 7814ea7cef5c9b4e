/*
 * Reports 不明 as the birth time when the picker's negative button is pressed, leaving pHour and
 * pMin unchanged.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.DialogInterface

/*
目的：
時間選択用ピッカーの不明ボタンを押した時の挙動決定用リスナークラス。
 */
// 指定無しボタンを押した時。
class TimePickerNegativeListener (
    private val parent: TimePickerClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        parent.setBirthtime("不明")
    }
}
