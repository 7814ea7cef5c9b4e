/*
 * Lists the user's saved appraisal history as tappable menu rows and returns to the my-page screen
 * on back. onCreate first runs the inherited initialize. For each history record it looks up
 * contents info by appCode and itemcd, builds a row with makeMenuTitle and appends it to the
 * linear layout. Tapping a row saves that record as the selected data, tagged "AppraisalHistory"
 * with the record id, then opens the animation screen.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle

/**
 * 鑑定履歴画面
 */
class AppraisalHistoryActivity: CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appraisal_history)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // This must run before any realmManager query, because it calls Realm.init and initRealm.
        initialize(progressBar)

        //-----メニューを描画-----
        val appraisalHistoryDatas = realmManager.getAppraisalHistory()
        for (appraisalHistoryData in appraisalHistoryDatas) {
            val appCode = appraisalHistoryData.appCode
            val itemcd = appraisalHistoryData.itemcd
            val contentsInfoData = realmManager.getContentsInfo(appCode, itemcd)
            // The row's refId comes from idManager.getBeforeId() and is used with
            // RelativeLayout.BELOW.
            val menuTitle = makeMenuTitle(this, spm, idManager, contentsInfoData, Prefix.displaySize.x, iconDisp = true, isPurchased = false, hideDiscription = false, hideBottomBar = false, refId = idManager.getBeforeId(), option = RelativeLayout.BELOW, tappAction = {
                realmManager.saveSelectedData(appCode, itemcd, "AppraisalHistory", appraisalHistoryData.id)
                presentNextActivity(this, Intent(this, AnimationActivity::class.java), false, "right")
            })
            // The id is assigned only after makeMenuTitle has read getBeforeId, so this order is
            // kept on each pass.
            menuTitle.id = idManager.getNewId()
            findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(menuTitle)
        }

        //-----アクションを実装-----
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // isFinish is true here, so this screen is finished. Row taps pass false and leave it
            // on the back stack.
            presentNextActivity(this, Intent(this, MyPageActivity::class.java), true, "right")
        }

    }

}
