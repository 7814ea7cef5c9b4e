/*
 * Lists the fortune tellers saved for the current search category as title views and sends the
 * user onward from them. Tapping a teller shows the progress bar and saves that teller's contents
 * info. On success it records the teller as the selected data and opens the menu list; on failure
 * it shows a connection error. The back button returns to the top or my-page screen, depending on
 * where the user came from.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.make.classes.makeTellerTitle

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        initialize(findViewById(R.id.progressBar))

        // 来た道把握用。
        val selectedDataParams = realmManager.getSelectedData()
        // ※カテゴリ選択してから来たかフリーワード検索してから来たかを判断するには category id があるかどうかで関係なくこれでおｋ。

        // 占い師の表示設定。
        val categorySearchFortuneTellersData = realmManager.getCategorySearchFortuneTellers(spm.searchCategoryId.toString())
        // ひとまず読み込み終え次第。
        for (i in 0 until categorySearchFortuneTellersData.size) {
            // The !! throws if the stored list holds a null entry.
            val categorySearchFortuneTellersParams = categorySearchFortuneTellersData[i]!!
            val appCode = categorySearchFortuneTellersParams.appCode
            val tellerTitle = makeTellerTitle(
                this,
                idManager,
                appCode,
                categorySearchFortuneTellersParams.fortuneName,
                categorySearchFortuneTellersParams.simpleIntro,
                {
                    // A visible progress bar marks a save in progress, so repeated taps are
                    // ignored until the success or error callback hides the bar again.
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                        /* 選ばれた占い師の情報があるかないかのチェックをしてなければ裏で通信タスクを起動する。 */
                        // 占い師リストを更新保存。
                        CommonMethods.saveContentsInfo(
                            realmManager,
                            appCode,
                            {
                                // 事後処理。
                                realmManager.saveSelectedData(appCode, "", "SearchActivity", 0)
                                progressBar.visibility = View.INVISIBLE
                                //画面遷移。
                                this.presentNextActivity(this, Intent(this, MenuListActivity::class.java), true, "right")
                            },
                            {
                                // 占い師情報が保存されなかった際の通信エラー。
                                connectionError(this) {
                                    progressBar.visibility = View.INVISIBLE
                                }
                            }
                        )
                    }
                }
            )
            tellerTitleLinearLayout.addView(tellerTitle)
        }

        // 戻るボタン。
        backButton.setOnClickListener {
            // selectedDataParams was read once in onCreate, before any teller tap overwrote the
            // selected data, so it still reflects the screen the user came from; any name
            // containing Top goes back to TopActivity.
            if (selectedDataParams.beforeViewName.contains("Top")) {
                this.presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
            } else {
                this.presentNextActivity(this, Intent(this, MyPageActivity::class.java), true, "right")
            }
        }
    }

}
