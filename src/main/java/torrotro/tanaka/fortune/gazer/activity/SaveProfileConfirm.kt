/*
 * Builds a ProfileParams record from the register form and the activity's stored date and time
 * strings, and saves it through realmManager. It then picks the next screen from the substring
 * found in beforeViewName. The partner fields are filled only when the activity reports partner
 * input. The record is saved before any screen change starts.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Handler
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.then
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams

class SaveProfileConfirm(val listener: SaveProfileClickListener) : () -> Unit {

    override fun invoke() {

        // ここでRealmに保存する。
        val profileDatas: List<ProfileParams> = listener.activity.realmManager.getProfile()
        val profileParams = ProfileParams()
        // The new id is one more than the number of stored profiles, so with 2 saved profiles it
        // becomes 3.
        profileParams.id = profileDatas.size + 1
        // The family name comes first and the two are joined with no separator, so 山田 and 太郎 give
        // "山田太郎".
        profileParams.fullName = listener.activity.findViewById<EditText>(R.id.lastName).text.toString() + listener.activity.findViewById<EditText>(R.id.firstName).text.toString() // 自分の名前
        profileParams.lastName = listener.activity.findViewById<EditText>(R.id.lastName).text.toString()   // 自分の苗字
        profileParams.firstName = listener.activity.findViewById<EditText>(R.id.firstName).text.toString() // 自分の名前
        profileParams.lastNameKana = listener.activity.findViewById<EditText>(R.id.lastNameKana).text.toString()      // 自分の苗字ふりがな
        profileParams.firstNameKana = listener.activity.findViewById<EditText>(R.id.firstNameKana).text.toString()    // 自分の名前ふりがな
        // The parts are already zero-padded by the picker listener, so 1990, 3 and 7 are joined as
        // "19900307".
        profileParams.birthday = listener.activity.pYear + listener.activity.pMonth + listener.activity.pDay    // 生年月日

        // The hour and minute strings are joined the same way, and the result is stored even when
        // the time is marked unknown.
        profileParams.birthtime = listener.activity.pHour + listener.activity.pMin
        // 出生時間が不明の人へ対応するために、unknownフラグを入れる。
        if (listener.activity.findViewById<TextView>(R.id.birthtime).text == "不明") {
            profileParams.birthtimeUnknown = true
        }

        // 男性 comes from then when genderM is checked, and 女性 is the ?: fallback when then gives
        // null.
        profileParams.gender = listener.activity.findViewById<RadioButton>(R.id.genderM).isChecked.then("男性") ?: "女性" // 性別

        // もし、誰かの相性占いをするための情報が新規登録時に入力されていたら保存処理をする。
        if (listener.activity.isInputedTargetProfile()) {
            profileParams.targetFullName = listener.activity.findViewById<EditText>(R.id.targetLastName).text.toString() + listener.activity.findViewById<EditText>(R.id.targetFirstName).text.toString()       // 相手の名前
            profileParams.targetLastName = listener.activity.findViewById<EditText>(R.id.targetLastName).text.toString()   // 相手の苗字
            profileParams.targetFirstName = listener.activity.findViewById<EditText>(R.id.targetFirstName).text.toString() // 相手の名前
            profileParams.targetLastNameKana = listener.activity.findViewById<EditText>(R.id.targetLastNameKana).text.toString()      // 相手の苗字ふりがな
            profileParams.targetFirstNameKana = listener.activity.findViewById<EditText>(R.id.targetFirstNameKana).text.toString()    // 相手の名前ふりがな
            profileParams.targetBirthday = listener.activity.tYear + listener.activity.tMonth + listener.activity.tDay                                                                                                            // 相手の生年月日

            profileParams.targetBirthtime = listener.activity.tHour + listener.activity.tMin
            // 出生時間が不明の人へ対応するために、unknownフラグを入れる。
            if (listener.activity.findViewById<TextView>(R.id.targetBirthtime).text == "不明") {
                profileParams.targetBirthtimeUnknown = true
            }

            profileParams.targetGender = listener.activity.findViewById<RadioButton>(R.id.targetGenderM).isChecked.then("男性") ?: "女性" // 相手の性別
        }

        // プロフィールを保存する。
        listener.activity.realmManager.saveProfile(profileParams)

        // The branches test substrings in order and the first match wins, so a name containing
        // both FirstAnimation and IndexSearch goes to FirstOpenSelectionActivity.
        if (listener.beforeViewName.contains("FirstAnimation") || listener.beforeViewName.contains("LaunchActivity")) {
            listener.activity.presentNextActivity(listener.activity, Intent(listener.activity, FirstOpenSelectionActivity::class.java), true, "right")

        // 初回起動時の占い選択画面からきた場合。
        } else if (listener.beforeViewName.contains("FirstOpenSelection")) {
            // SelectedDataをきめる。
            val selectedDataParams = listener.activity.realmManager.getSelectedData()
            // The appCode and itemcd already stored are saved again together with this activity's
            // localClassName and -1.
            val appCode = selectedDataParams.appCode
            val itemcd = selectedDataParams.itemcd
            listener.activity.realmManager.saveSelectedData(appCode, itemcd, listener.activity.localClassName, -1)
            // A Handler made with no arguments uses the current thread's looper, so
            // SlideLoadRunnable runs after this click handling returns.
            val handler = Handler()
            handler.post(SlideLoadRunnable(this, appCode, itemcd))

        // 占い選択画面からやってきた場合。
        } else if (listener.beforeViewName.contains("IndexSearch")) {
            // Both this branch and the next open PreResultActivity with the same arguments.
            listener.activity.presentNextActivity(listener.activity, Intent(listener.activity, PreResultActivity::class.java), true, "right")

        // メニュー画面、結果画面、トップ画面からきた場合は、結果画面へ遷移する。
        } else if (listener.beforeViewName.contains("MenuList") || listener.beforeViewName.contains("PreResult") || listener.beforeViewName.contains("TopActivity")) {
            listener.activity.presentNextActivity(listener.activity, Intent(listener.activity, PreResultActivity::class.java), true, "right")

        // それ以外の場合はマイページへ遷移する。
        } else {
            // Any beforeViewName that matches none of the listed substrings, including an empty
            // one, lands here.
            listener.activity.presentNextActivity(listener.activity, Intent(listener.activity, MyPageActivity::class.java), true, "right")
        }

    }

}
