/*
 * Base activity that every screen extends. It holds shared managers and the navigation helpers.
 * Subclasses must call initialize in onCreate before using realmManager or spm. initialize also
 * writes the screen size into Prefix.displaySize and keeps the progress bar that onStart uses. On
 * each onStart, local push data is saved. If the "GAZ" teller information has a changed
 * description or URL, a dialog is shown that either opens a web link or loads a contents list.
 * onDestroy closes the Realm that initialize opened.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.showAlertDialog
import torrotro.tanaka.fortune.gazer.model.BillingManager
import torrotro.tanaka.fortune.gazer.model.IdManager
import torrotro.tanaka.fortune.gazer.model.SharedPreferencesManager
import torrotro.tanaka.fortune.gazer.model.realm.FortuneTellerInformationParams
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager
import torrotro.tanaka.fortune.gazer.processAsembly.StartUpProcessing
import torrotro.tanaka.fortune.gazer.processAsembly.VariousUpdateProcessing

import io.realm.Realm

/**
 * 他の全ての画面で継承するActivity
 * overrideが必要な場合以外は直接presentNextActivity()などを継承すればOK
 */
open class CustomActivity: AppCompatActivity() {

    //-----このクラスでよく使う変数-----
    var progressBarVariable: ProgressBar? = null
    /**
     * Each activity instance builds its own set of managers. Data reaches other screens only
     * through what these managers persist.
     */
    val spm: SharedPreferencesManager = SharedPreferencesManager()
    val realmManager: RealmManager = RealmManager()
    val startUpProcessing: StartUpProcessing = StartUpProcessing()
    val variousUpdateProcessing: VariousUpdateProcessing = VariousUpdateProcessing()
    val idManager = IdManager()
    val matchParent = RelativeLayout.LayoutParams.MATCH_PARENT
    val wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT
    val billingManager: BillingManager = BillingManager()

    /**
     * Returns other when the receiver is true, otherwise null; for example (n > 0) then "a" gives
     * "a" for n = 1 and null for n = 0.
     */
    infix fun <T> Boolean.then(other: T): T? {
        return if(this) other else null
    }

    /**
     * Realm.init has to come before realmManager.initRealm, and spm.init needs this context before
     * spm is read anywhere.
     */
    fun initialize(progressBarVariable: ProgressBar) {
        //ライブラリなどの初期設定
        Realm.init(this)
        realmManager.initRealm()
        spm.init(this)
        //画面の縦横サイズを取得
        val display = this.windowManager.defaultDisplay
        // getSize fills the Point held in Prefix.displaySize; screens read its x value, as
        // AppraisalHistoryActivity does when sizing rows.
        display.getSize(Prefix.displaySize)
        //プログレスバー要素を紐づけ
        this.progressBarVariable = progressBarVariable
    }

    /**
     * 次の画面へ遷移する
     */
    fun presentNextActivity(context: Context, intent: Intent, isFinish: Boolean, fadeType: String) {
        if(fadeType == "") {

        }
        // When isFinish is true, finish runs before startActivity, so the current screen leaves
        // the back stack; with false, back returns to it.
        if(isFinish) finish()
        context.startActivity(intent)
    }

    /**
     * 次の画面へ遷移する
     */
    @Suppress("UNUSED")
    fun presentNextActivity(context: Context, intent: Intent, isFinish: Boolean, fadeType: String, advanceAction: () -> Unit) {
        if(fadeType == "") {

        }
        // advanceAction runs before finish and before the new screen starts, so anything it saves
        // is ready when the next activity reads it.
        advanceAction()
        if(isFinish) finish()
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initRealm in initialize; the Realm opened for this activity is closed when it
        // is destroyed.
        realmManager.closeRealm()
    }

    /**
     * サーバーとの通信に失敗した場合のエラー
     * @param context コンテキスト
     * @param action OKボタンが押されたらするaction
     */
    fun connectionError(context: Context, action: () -> Unit) {
        // The dialog has a single "ok" button, and the caller's action runs when it is pressed.
        showAlertDialog(context, "サーバーとの通信に失敗しました。", "通信環境をお確かめ下さい。", "ok", callBack = {
            action()
        })
    }

    /**
     * アプリ起動中に通知が届いた場合に動作させる処理
     */
    override fun onStart() {
        super.onStart()

        // successAction compares the stored push description and URL with the values now in the
        // "GAZ" teller information.
        CommonMethods.saveLocalPushData(realmManager, successAction = {
            val oldPushDescription = spm.pushDescription
            val oldPushUrl = spm.pushUrl
            val fortuneTellerInformation: FortuneTellerInformationParams = realmManager.getFortuneTellerInformation("GAZ")
            val newPushDescription = fortuneTellerInformation.simpleIntro
            val newPushUrl = fortuneTellerInformation.intro
            val activationCount = spm.activationCount
            if(activationCount <= 1) {
                spm.pushDescription = newPushDescription
                spm.pushUrl = newPushUrl
                return@saveLocalPushData
            }
            val className = this@CustomActivity.javaClass.name
            if(oldPushDescription != newPushDescription || oldPushUrl != newPushUrl) {
                if(newPushDescription != "none") {
                    if(!className.contains("LaunchActivity") && !className.contains("AnimationActivity")) {
                        showAlertDialog(this@CustomActivity, newPushDescription, "", "OK", "CANCEL", positiveCallBack = {
                            when {
                                // A URL containing "http" is handed to an external viewer through
                                // ACTION_VIEW.
                                newPushUrl.contains("http") -> {
                                    val uri = Uri.parse(newPushUrl)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    startActivity(intent)
                                }
                                // A three-character value is used as an app code: its contents
                                // info is fetched, the selection is saved with "TopActivity", and
                                // MenuListActivity opens.
                                newPushUrl.length == 3 -> {
                                    // Because the bar is already VISIBLE while a load runs, a
                                    // second tap does not start a second request.
                                    if (progressBarVariable!!.visibility != View.VISIBLE) {
                                        progressBarVariable!!.visibility = View.VISIBLE
                                        CommonMethods.saveContentsInfo(realmManager, newPushUrl, successAction = {
                                            realmManager.saveSelectedData(newPushUrl, "", "TopActivity", 0)
                                            progressBarVariable!!.visibility = View.INVISIBLE
                                            presentNextActivity(this@CustomActivity, Intent(this@CustomActivity, MenuListActivity::class.java), false, "right")
                                        }, errorAction = {
                                            progressBarVariable!!.visibility = View.INVISIBLE
                                        })
                                    }
                                }
                            }
                        }, negativeCallBack = {
                        })
                        // The values are stored as soon as the dialog is shown, whether the user
                        // picks OK or CANCEL, so the same notice is not shown again.
                        spm.pushDescription = newPushDescription
                        spm.pushUrl = newPushUrl
                    }
                }
            }
        }, errorAction = {

        })
    }

}
