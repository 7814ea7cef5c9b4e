/*
 * Shows the fortune tellers found in the stored reading history as tappable titles, one per
 * history entry, each built by makeTellerTitle from that entry's app code and the matching teller
 * information. A tap shows the progress bar and calls CommonMethods.saveContentsInfo for that app
 * code. On success it saves the selection and opens MenuListActivity, keeping this screen alive.
 * On error it shows a connection error and hides the bar. The back button opens MyPageActivity and
 * finishes this screen.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.make.classes.makeTellerTitle
import kotlinx.android.synthetic.main.activity_reading_fortune_teller_history.*

class ReadingFortuneTellerHistoryActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_fortune_teller_history)

        initialize(progressBar)

        val readingFortuneTellerHistoryDatas = realmManager.getReadingFortuneTellerHistory()
        // Each history entry's app code is used to look up its teller's name and short intro from
        // realmManager before its title is built.
        for (i in 0 until readingFortuneTellerHistoryDatas.size) {
            val readingFortuneTellerHistoryParams = readingFortuneTellerHistoryDatas[i]!!
            val appCode = readingFortuneTellerHistoryParams.appCode
            val fortuneTellerInformationParams = realmManager.getFortuneTellerInformation(appCode)
            val tellerTitle = makeTellerTitle(
                    context = this,
                    idManager = idManager,
                    appCode = appCode,
                    name = fortuneTellerInformationParams.fortuneName,
                    simpleIntro = fortuneTellerInformationParams.simpleIntro,
                    tappAction = {
                        // Ignore taps while a request is already in progress
                        if (progressBar.visibility != View.VISIBLE) {
                            // The progress bar's visibility also serves as a busy flag: making it
                            // visible here makes later taps on any title do nothing until the
                            // success or error path hides it again.
                            progressBar.visibility = View.VISIBLE
                            CommonMethods.saveContentsInfo(
                                    realmManager = realmManager,
                                    appCode = appCode,
                                    successAction = {
                                        realmManager.saveSelectedData(
                                                appCode = appCode,
                                                itemcd = "",
                                                beforeViewName = "ReadingFortuneTellerHistory",
                                                selectedAppraisalHistoryIndexNumber = 0
                                        )
                                        progressBar.visibility = View.INVISIBLE
                                        presentNextActivity(
                                                context = this,
                                                intent = Intent(this, MenuListActivity::class.java),
                                                isFinish = false,
                                                fadeType = "right"
                                        )
                                    },
                                    errorAction = {
                                        connectionError(this, {
                                            // Hiding the bar when the error dialog's callback runs
                                            // is what lets taps work again after a failed request.
                                            progressBar.visibility = View.INVISIBLE
                                        })
                                    }
                            )
                        }
                    }
            )
            // Titles are appended in the same order the history list returns them.
            tellerTitleLinearLayout.addView(tellerTitle)
        }

        // Unlike the tap path, this passes isFinish = true, so this screen is finished rather than
        // kept behind MyPageActivity.
        backButton.setOnClickListener {
            presentNextActivity(
                    context = this,
                    intent = Intent(this, MyPageActivity::class.java),
                    isFinish = true,
                    fadeType = "right"
            )
        }
    }
}
