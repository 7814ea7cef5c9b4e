/*
 * A callback that hides the soft keyboard on the register screen, using the window token of the
 * view that currently has focus.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Context
import android.view.inputmethod.InputMethodManager

class HideKeyboardAction(private val activity: RegisterActivity): () -> Unit {

    override fun invoke() {
        // フォーカス中のビューがあればソフトキーボードを閉じる。
        val view = activity.currentFocus
        // With no focused view there is no token to pass, so nothing happens.
        view?.let {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The flag value 0 asks for no extra hide options.
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

}
