package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods

class SlideLoadRunnable(
        private val outer: RegisterActivityOnCreate12_1,
        private val appCode: String,
        private val itemcd: String)
    : Runnable {

    override fun run() {
        // A visible progress bar marks a load in progress, so further taps do nothing until an
        // error or success hides it again.
        if(outer.outer.outer.findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
            outer.outer.outer.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            val errorAction = {
                outer.outer.outer.connectionError(outer.outer.outer) { outer.outer.outer.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE }
            }

            val slideDatas = outer.outer.outer.realmManager.getSlide()
            // Steps run strictly in sequence, each starting from the previous success callback,
            // and any failure stops the chain. first() needs at least one stored slide.
            CommonMethods.saveContentsInfo(outer.outer.outer.realmManager, slideDatas.first()!!.appCode, {
                CommonMethods.saveContentsInfo(outer.outer.outer.realmManager, appCode, {
                    CommonMethods.savePreResult(outer.outer.outer.realmManager, appCode, itemcd, {
                        val profileDatas = outer.outer.outer.realmManager.getProfile()
                        val contentsInfoParams = outer.outer.outer.realmManager.getContentsInfo(appCode, itemcd)

                        outer.outer.outer.spm.resultRecommendMenus = contentsInfoParams.recommends
                        // recommends holds item codes joined by underscores, so "a_b" sends two
                        // requests.
                        val recommendItemcds = contentsInfoParams.recommends.split("_")
                        var recommendItemcdRequestEndedCount = 0
                        for (recommendItemcd in recommendItemcds) {
                            CommonMethods.saveResult(outer.outer.outer.realmManager, appCode, recommendItemcd, profileDatas.last()!!.id, {
                                // Failures are counted too, so the wait below ends even if some
                                // recommendation requests fail.
                                recommendItemcdRequestEndedCount++
                            }, {
                                recommendItemcdRequestEndedCount++
                            })
                        }

                        // waits until every recommended item request has ended, then saves the selected item
                        CommonMethods.waitHandler({ recommendItemcdRequestEndedCount != recommendItemcds.size },
                                {
                                    // The selected item is saved only after every recommendation
                                    // request has ended, and only this save leads on to
                                    // ResultActivity.
                                    CommonMethods.saveResult(outer.outer.outer.realmManager, appCode, itemcd, profileDatas.last()!!.id, {
                                        outer.outer.outer.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                        outer.outer.outer.spm.endedFirstOpenFortune = true
                                        outer.outer.outer.presentNextActivity(outer.outer.outer, Intent(outer.outer.outer, ResultActivity::class.java), true, "right")
                                    }, { errorAction() })
                                })
                    }, { errorAction() })
                }, { errorAction() })
            }, { errorAction() })
        }
    }
}
