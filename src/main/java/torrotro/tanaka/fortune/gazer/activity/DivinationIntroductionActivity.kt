/*
 * Shows the fortune teller's introduction for the currently selected app code. The text is
 * rendered from HTML, its links can be tapped, and back returns to the menu list. The selected
 * data saved by an earlier screen supplies appCode, which picks the teller record from Realm.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import torrotro.tanaka.fortune.gazer.R

/**
 * 占い師の紹介がある画面
 */
class DivinationIntroductionActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divination_introduction)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val selectedData = realmManager.getSelectedData()
        val fortuneTellerData = realmManager.getFortuneTellerInformation(selectedData.appCode)
        // API 24 and above use the FROM_HTML_MODE_COMPACT overload; older versions fall back to
        // the deprecated single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.introductionText).text = Html.fromHtml(fortuneTellerData.tellingIntro, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.introductionText).text = Html.fromHtml(fortuneTellerData.tellingIntro)
        }
        val intro: String = fortuneTellerData.tellingIntro
        // 先頭20文字（短い場合は全体）に<center>があれば中央寄せ
        val preview: String = intro.substring(0, minOf(20, intro.length))
        if(preview.contains("<center>")) {
            // The alignment applies to the whole TextView, not only to the part inside the tag.
            findViewById<TextView>(R.id.introductionText).textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        // Without LinkMovementMethod, links produced by Html.fromHtml would show but not respond
        // to taps.
        findViewById<TextView>(R.id.introductionText).movementMethod = LinkMovementMethod.getInstance()

        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // isFinish is false, so this screen stays on the back stack under a new
            // MenuListActivity.
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        }

    }
}
