/*
 * Builds a ranking list, adding one title row per entry returned by realmManager.getRanking(),
 * numbered from 1 in that order. A tap on a row is ignored while the progress bar is visible.
 * Otherwise it shows the bar, and CommonMethods.saveContentsInfo is called with that row's
 * appCode. On success the selection is recorded and the menu list opens; on failure a connection
 * error hides the bar again. The back button is not gated by the bar.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.make.classes.makeTellerTitle
import torrotro.tanaka.fortune.gazer.model.realm.RankingParams

class RankingActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        initialize(progressBar)

        //ランキングの作成
        val results = realmManager.getRanking()
        // The rank shown is the position in the result, not a field of the entry, e.g. the third
        // entry named "X" becomes "3. X".
        for(i in 0 until results.size){
            // A null entry in the result makes the !! throw and stops building the list.
            val params:RankingParams = results[i]!!
            val appCode = params.appCode
            var name = params.name
            name = "${i+1}. ${name}"
            // Converts HTML-style breaks into line breaks, e.g. "A<br>B" shows as two lines.
            val simpleIntro = params.simpleIntro.replace("<br>", "\n")
            // Each click lambda captures its own params, so a row always loads the appCode it was
            // built with.
            findViewById<LinearLayout>(R.id.tellerTitleLinearLayout).addView(makeTellerTitle(this, idManager,appCode,name,simpleIntro){
                //クリックイベント実装
                if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    // 通信開始
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                    // The bar stays visible until one of the two callbacks runs, which blocks
                    // repeated taps on any row meanwhile.
                    CommonMethods.saveContentsInfo(realmManager, params.appCode, {
                        //realmに記録
                        realmManager.saveSelectedData(params.appCode,"","RankingActivity",0)
                        //リストに遷移
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        // The bar is hidden before the transition, so returning to this screen
                        // leaves the rows clickable.
                        presentNextActivity(this, Intent(this, MenuListActivity::class.java),false,"right")
                    }, {
                        //通信エラー
                        connectionError(this){findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE}
                    })
                }
            })
        }

        //戻るボタン押下
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            //TOP画面へ遷移
            presentNextActivity(this, Intent(this, TopActivity::class.java),true,"right")
        }
    }
}
