/*
 * Runs a chained loading sequence that shows the progress bar and then performs a series of save
 * calls, each started only from the previous call's success callback. It saves contents info for
 * the first stored slide's app code, then for appCode, then a preliminary result. Next it fires
 * one saveResult per recommended item and polls until all have ended. Finally it saves the
 * selected item and opens ResultActivity. Any failure in the chained saves goes to the shared
 * connection-error handler, whose callback hides the bar.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods

class SlideLoadRunnable(
        private val outer: SaveProfileConfirm,
        private val appCode: String,
        private val itemcd: String)
    : Runnable {

    override fun run() {
        // A visible progress bar means a load is already running, so a repeated run does nothing
        // until the bar is hidden again.
        if(outer.listener.activity.findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
            outer.listener.activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            val errorAction = {
                outer.listener.activity.connectionError(outer.listener.activity) { outer.listener.activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE }
            }

            val slideDatas = outer.listener.activity.realmManager.getSlide()
            // first()!! requires at least one stored slide record, otherwise this throws before
            // any request is made.
            CommonMethods.saveContentsInfo(outer.listener.activity.realmManager, slideDatas.first()!!.appCode, {
                CommonMethods.saveContentsInfo(outer.listener.activity.realmManager, appCode, {
                    CommonMethods.savePreResult(outer.listener.activity.realmManager, appCode, itemcd, {
                        val profileDatas = outer.listener.activity.realmManager.getProfile()
                        val contentsInfoParams = outer.listener.activity.realmManager.getContentsInfo(appCode, itemcd)

                        outer.listener.activity.spm.resultRecommendMenus = contentsInfoParams.recommends
                        // For example, recommends "a_b" gives two requests, while an empty string
                        // still gives one entry, "".
                        val recommendItemcds = contentsInfoParams.recommends.split("_")
                        // Both the success and failure callbacks increment this counter, so the
                        // wait ends even if some recommended requests fail, and those failures
                        // never reach errorAction.
                        var recommendItemcdRequestEndedCount = 0
                        for (recommendItemcd in recommendItemcds) {
                            // last()!! uses the id of the most recently stored profile and throws
                            // if no profile exists.
                            CommonMethods.saveResult(outer.listener.activity.realmManager, appCode, recommendItemcd, profileDatas.last()!!.id, {
                                recommendItemcdRequestEndedCount++
                            }, {
                                recommendItemcdRequestEndedCount++
                            })
                        }

                        // waits until every recommended item request has ended, then saves the selected item
                        CommonMethods.waitHandler({ recommendItemcdRequestEndedCount != recommendItemcds.size },
                                {
                                    CommonMethods.saveResult(outer.listener.activity.realmManager, appCode, itemcd, profileDatas.last()!!.id, {
                                        outer.listener.activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                        // Set only after the final save succeeds, so a failed load
                                        // leaves the first-open flag unchanged.
                                        outer.listener.activity.spm.isEndedFirstOpenFortune = true
                                        outer.listener.activity.presentNextActivity(outer.listener.activity, Intent(outer.listener.activity, ResultActivity::class.java), true, "right")
                                    }, { errorAction() })
                                })
                    }, { errorAction() })
                }, { errorAction() })
            }, { errorAction() })
        }
    }
}
