/*
 * Fades the firstAnimation1 image in and then out, then stores fortune-teller information under
 * the code "ZZZ" through CommonMethods. On success it records this activity's class name as the
 * selection, with empty codes, and opens RegisterActivity. On failure it shows a connection error
 * whose callback ends the process.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.setAlphaAnimation

class FirstAnimationActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_animation)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val animationImage = findViewById<ImageView>(R.id.firstAnimation1)

        animationImage.alpha = 0F

        setAlphaAnimation(animationImage, 0F, 1F, 0L, 1000L) {
            // The fade-out starts from the fade-in's completion callback, so the two run one after
            // the other, and the save begins only after both have finished.
            setAlphaAnimation(animationImage, 1F, 0F, 0L, 1000L) {
                CommonMethods.saveFortuneTellerInformation(realmManager, "ZZZ", {
                    realmManager.saveSelectedData("", "", this.localClassName, 0)
                    presentNextActivity(this, Intent(this, RegisterActivity::class.java), true, "right")
                }) {
                    connectionError(this) {
                        System.exit(0)
                    }
                }
            }
        }
    }
}
