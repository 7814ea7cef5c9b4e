/*
 * Shows platform alert dialogs with a title and a message: one with positive and negative buttons
 * and one with a single neutral button. Each button click runs its callback, and the dialog then
 * closes.
 */
package torrotro.tanaka.fortune.gazer.commons

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Dismissing the dialog by back press or an outside tap runs neither callback.
 */
fun showAlertDialog(context: Context, mainMessage: String, subMessage: String, positiveButtonName: String, negativeButtonName: String, positiveCallBack: () -> Unit, negativeCallBack: () -> Unit) {
    AlertDialog.Builder(context)
            .setTitle(mainMessage)
            .setMessage(subMessage)
            .setPositiveButton(positiveButtonName) { _, _ -> positiveCallBack() }
            .setNegativeButton(negativeButtonName) { _, _ -> negativeCallBack() }
            .show()
}

fun showAlertDialog(context: Context, mainMessage: String, subMessage: String, neutralButtonName: String, callBack: () -> Unit) {
    AlertDialog.Builder(context)
            .setTitle(mainMessage)
            .setMessage(subMessage)
            .setNeutralButton(neutralButtonName) { _, _ -> callBack() }
            .show()
}
