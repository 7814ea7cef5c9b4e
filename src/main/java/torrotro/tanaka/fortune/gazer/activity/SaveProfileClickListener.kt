/*
 * Handles the save button. It checks the form and either asks the user to confirm the profile,
 * with SaveProfileConfirm as the OK action, or shows the validation message as a toast.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.view.View
import android.widget.Toast
import torrotro.tanaka.fortune.gazer.commons.showAlertDialog

class SaveProfileClickListener(val activity: RegisterActivity,
                               val beforeViewName: String) : View.OnClickListener {

    override fun onClick(view: View?) {

        // プロフィールに不備があったらバリデーションによる抑制を行う。
        val validateResult: String = activity.validateProfile()
        // Only the exact string "success" counts as valid, and any other result is treated as text
        // to show the user.
        if (validateResult == "success") {

            showAlertDialog(activity, "プロフィール登録確認",
                    "このプロフィールで登録してよろしいですか？",
                    "OK",
                    "CANCEL",
                    SaveProfileConfirm(this),
                    EmptyAction
            )

        } else {
            // バリデーションエラーがある場合はそのエラーメッセージを表示。
            Toast.makeText(activity, validateResult, Toast.LENGTH_SHORT).show()
        }

    }

}
