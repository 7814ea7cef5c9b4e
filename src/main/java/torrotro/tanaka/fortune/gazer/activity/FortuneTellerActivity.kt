/*
 * Shows the selected fortune teller's HTML intro, looked up by the app code of the stored
 * selection. The HTML is parsed in compact mode on Android N and later, links are made clickable,
 * and the text is centered when a "<center>" tag appears near the start.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R

class FortuneTellerActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val selectedData = realmManager.getSelectedData()

        val fortuneTellerInformation = realmManager.getFortuneTellerInformation(selectedData.appCode)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.introductionText).text = Html.fromHtml(fortuneTellerInformation.intro, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.introductionText).text = Html.fromHtml(fortuneTellerInformation.intro)
        }

        // only the start of the intro is checked for a centering tag
        val preview = fortuneTellerInformation.intro!!.take(20)

        // take(20) keeps indices 0 to 19. With a 13-character lead such as "<p>hello!</p>", the
        // tag's last character lands at index 20, so the text stays uncentered.
        if (preview.contains("<center>")) {
            findViewById<TextView>(R.id.introductionText).textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        // Without this, links in the parsed HTML are displayed but tapping them does nothing.
        findViewById<TextView>(R.id.introductionText).movementMethod = LinkMovementMethod.getInstance()

        val backButton = findViewById<ImageButton>(R.id.backButton)
        // back to MenuListActivity
        backButton.setOnClickListener {
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        }

    }
}
