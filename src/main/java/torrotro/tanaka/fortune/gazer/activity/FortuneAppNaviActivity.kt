/*
 * Loads a web page into the appNaviContent WebView with JavaScript enabled and, from Lollipop on,
 * mixed content allowed. The progress bar fades out on a fixed timer that does not depend on the
 * page finishing loading. The back button finishes the activity.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.setAlphaAnimation

class FortuneAppNaviActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        setAlphaAnimation(progressBar, 1F, 0F, 5000L, 1000L)

        // mixedContentMode exists only from API 21, so on older devices this call is skipped and
        // the WebView default applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.appNaviContent).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.appNaviContent).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.appNaviContent).loadUrl("https://app.example/osusume/osusumes")

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener { finish() }

    }
}
