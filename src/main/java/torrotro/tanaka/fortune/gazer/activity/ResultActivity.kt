/*
 * Builds the screen shown after a reading is bought or reopened: the profile the reading was made
 * for, scaled motif images, purchasable sub menus, recommended menus and menus from the first
 * slide's app, plus navigation buttons and an advertising WebView. All data comes from
 * realmManager. It starts with the selection that the previous screen saved, whose appCode, itemcd
 * and beforeViewName decide which rows load and how they behave. Each tap handler uses the
 * progress bar's visibility as a busy flag. It then saves a new selection with saveSelectedData
 * before opening the next activity, so the next screen reads where it came from.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.calculationWebViewFitIncreaseWidth
import torrotro.tanaka.fortune.gazer.make.classes.convertDpToPixel
import torrotro.tanaka.fortune.gazer.make.classes.makeImage
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle
import torrotro.tanaka.fortune.gazer.make.classes.makeSubMenu
import torrotro.tanaka.fortune.gazer.model.realm.ResultImageParams
import torrotro.tanaka.fortune.gazer.model.realm.ResultSubMenuParams
import torrotro.tanaka.fortune.gazer.model.realm.SlideParams
import io.realm.RealmResults

/**
 * Relies on realmManager, spm, idManager, billingManager, matchParent, wrapContent and the
 * navigation helpers inherited from CustomActivity; all work happens once in onCreate.
 */
class ResultActivity: CustomActivity() {
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        initialize(progressBar)
    
        // beforeViewName is the origin string the earlier screen passed to saveSelectedData; it
        // decides trial mode, the return-top button and the back button target.
        val selectedDataParams = realmManager.getSelectedData()
        val itemcd = selectedDataParams.itemcd
        val appCode = selectedDataParams.appCode
        val beforeViewName = selectedDataParams.beforeViewName
        // isTrial is false only when the previous screen name contains "PreResult",
        // "ResultToResult" or "AppraisalHistory" (a re-read of an appraised reading) and does not
        // contain "Partly". Any other origin, including one containing "Partly", gets the trial sub menus.
        var isTrial = beforeViewName.contains("Partly")
        if (!beforeViewName.contains("PreResult") && !beforeViewName.contains("ResultToResult") && !beforeViewName.contains("AppraisalHistory")) {
            isTrial = true
        }
        val contentsInfoParams = realmManager.getContentsInfo(selectedDataParams.appCode, selectedDataParams.itemcd)
        // The layout's generated views get ids from idManager. This title and the new-teller
        // titles are anchored with idManager.getBeforeId() and RelativeLayout.BELOW, while
        // recommend titles pass 0 and 0 instead.
        val menuTitle: RelativeLayout = makeMenuTitle(this, spm, idManager, contentsInfoParams, Prefix.displaySize.x, true, false, true, false, idManager.getBeforeId(), RelativeLayout.BELOW, {})
        menuTitle.id = idManager.getNewId()
        findViewById<RelativeLayout>(R.id.menuTitleRelativeLayout).addView(menuTitle)
        
    
        /** プロファイル基本情報画面作成 */
        var profileParams = realmManager.getLastProfile()
        // An index above zero means a stored appraisal history entry is open, so its own profile
        // replaces the last profile. The taps on this screen save -1, which keeps the last
        // profile. The !! throws if that profile id no longer resolves.
        if (selectedDataParams.selectedAppraisalHistoryIndexNumber > 0) {
            val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
            profileParams = realmManager.getProfile(appraisalHistoryParams.profileId)!!
        }
        // 鑑定者
        val name: TextView = findViewById(R.id.name)
        // Each profile value is appended to the label text already set in the layout rather than
        // replacing it.
        name.text = "${name.text}${profileParams.lastName} ${profileParams.firstName}"
        val nameKana: TextView = findViewById(R.id.nameKana)
        nameKana.text = "${nameKana.text}${profileParams.lastNameKana} ${profileParams.firstNameKana}"
        val birthday: TextView = findViewById(R.id.birthday)
        // Birthday is read as an eight-character yyyyMMdd string: "19900412" becomes 1990年04月12日.
        // A shorter string makes substring throw.
        birthday.text = "${birthday.text}${profileParams.birthday.substring(0, 4)}年${profileParams.birthday.substring(4, 6)}月${profileParams.birthday.substring(6, 8)}日"
        val gender: TextView = findViewById(R.id.gender)
        gender.text = "${gender.text}${profileParams.gender}"
        // ターゲット
        if (profileParams.targetLastName != "" && contentsInfoParams.person == "2") {
            val targetName: TextView = findViewById(R.id.targetName)
            targetName.text = "${targetName.text}${profileParams.targetLastName} ${profileParams.targetFirstName}"
            val targetNameKana: TextView = findViewById(R.id.targetNameKana)
            targetNameKana.text = "${targetNameKana.text}${profileParams.targetLastNameKana} ${profileParams.targetFirstNameKana}"
            val targetBirthday: TextView = findViewById(R.id.targetBirthday)
            targetBirthday.text = "${targetBirthday.text}${profileParams.targetBirthday.substring(0, 4)}年${profileParams.targetBirthday.substring(4, 6)}月${profileParams.targetBirthday.substring(6, 8)}日"
            val targetGender: TextView = findViewById(R.id.targetGender)
            targetGender.text = "${targetGender.text}${profileParams.targetGender}"
        } else {
            findViewById<LinearLayout>(R.id.profileLinearLayout).removeView(findViewById<LinearLayout>(R.id.targetProfileLinearLayout))
        }
    
        /** 図像画像表示 */
        val resultImageDatas: RealmResults<ResultImageParams> = realmManager.getResultImage()
        for (resultImage in resultImageDatas) {
            // Image sizes are scaled so that lineDefaultDisplayWidth maps to 80% of the display
            // width. With a 1080 px display and a default width of 720, scale is 1.2. A 500×300
            // image then becomes 600×360 with x = (1080 − 600) / 2 = 240, which centres it.
            val scale = ((Prefix.displaySize.x * 0.8) / Prefix.lineDefaultDisplayWidth)
            val sizeX = (resultImage.width.toFloat() * scale).toInt()
            val sizeY = (resultImage.height.toFloat() * scale).toInt()
            val image = makeImage(this, resultImage.url, Point(sizeX, sizeY), 0, 0)
            image.x = (Prefix.displaySize.x.toFloat() - sizeX) / 2
            if (resultImage.marginTop != "") {
                // An empty marginTop adds no margin. Any other value must parse as a float and is
                // scaled by the same factor.
                (image.layoutParams as RelativeLayout.LayoutParams).topMargin = (resultImage.marginTop.toFloat() * scale).toInt()
            }
            findViewById<LinearLayout>(R.id.motifLinearLayout).addView(image)
        }
        
        /** 結果詳細の未課金動画ボタン作製 */
        billingManager.initialize(this, spm, {
                // The progress bar doubles as a busy flag throughout this screen.
                progressBar.visibility = View.INVISIBLE
                // The first callback clears the busy flag and moves to AnimationActivity; the
                // second only clears the flag.
                presentNextActivity(this, Intent(this, AnimationActivity::class.java), true, "right")
                 },
            { progressBar.visibility = View.INVISIBLE }
        )
        
        // Every sub menu of the current item gets its own wrapping RelativeLayout before joining
        // the list, so each sits on its own row.
        val resultSubMenuDatas = realmManager.getResultSubMenu(itemcd)
        for (resultSubMenu in resultSubMenuDatas) {
            val layout = RelativeLayout(this, null)
            layout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
            val subMenu = makeSubMenu(this, idManager, resultSubMenu, appCode, isTrial) {
                // While the bar is visible, further taps are ignored, so a second purchase cannot
                // start before the first callback hides it.
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                    // Saving "ResultToResult" here means a later ResultActivity built from this
                    // selection gets isTrial false.
                    realmManager.saveSelectedData(appCode, itemcd, "ResultToResult", -1)
                    // The product id is built from the lowercased appCode plus itemcd. For appCode
                    // "ABC" and itemcd "01" it is "torrotro.tanaka.fortune.gazer.abc.01".
                    billingManager.launchBuy(this, "torrotro.tanaka.fortune.gazer.${appCode.toLowerCase()}.$itemcd", false)
                }
            }
            subMenu.id = idManager.getNewId()
            layout.addView(subMenu)
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(layout)
        }
        
        /** おすすめ占いメニュー画面作成 */
        val resultRecommendMenuItemcds = spm.resultRecommendMenus.split("_")
        for (resultRecommendItemcd in resultRecommendMenuItemcds) {
            /** バー設置 */
            val view = View(this, null)
            view.setBackgroundColor(Color.BLUE)
            // The separator is a 1 dp tall blue bar spanning the full width.
            val layout = RelativeLayout.LayoutParams(matchParent, convertDpToPixel(this, 1f))
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(view, layout)
            
            /** メイン設置 */
            val recommendContentsInfoParams = realmManager.getContentsInfo(selectedDataParams.appCode, resultRecommendItemcd)
            val recommendMenuTitle = makeMenuTitle(this, spm, idManager, recommendContentsInfoParams, Prefix.displaySize.x, true, false, false, false, 0, 0, {
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                    // The reading's data is stored first; only on success is the selection saved
                    // with origin "Result" and PreResultActivity opened. On failure,
                    // connectionError shows and its callback clears the busy flag.
                    CommonMethods.savePreResult(realmManager, appCode, recommendContentsInfoParams.itemcd, {
                        realmManager.saveSelectedData(appCode, recommendContentsInfoParams.itemcd, "Result", -1)
                        presentNextActivity(this, Intent(this, PreResultActivity::class.java), true, "right")
                        progressBar.visibility = View.INVISIBLE
                    }, {
                        connectionError(this) { progressBar.visibility = View.INVISIBLE }
                    })
                }
            })
            recommendMenuTitle.id = idManager.getNewId()
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendMenuTitle)
            
            /** サブ設置 */
            val recommendLayout = RelativeLayout(this, null)
            recommendLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
            // When the current content has person "1" and the recommended one has person "2", only
            // an empty layout is added and no sub menu is offered.
            if (contentsInfoParams.person == "1" && recommendContentsInfoParams.person == "2") {
                findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendLayout)
            } else {
                val recommendResultSubMenuDatas: RealmResults<ResultSubMenuParams> = realmManager.getResultSubMenu(resultRecommendItemcd)
                if (recommendResultSubMenuDatas.isNotEmpty()) {
                    // the third sub menu is shown, so at least three are needed
                    if (recommendResultSubMenuDatas.size > Prefix.recommendBodyIndexNumber) {
                        val resultSubmenu = recommendResultSubMenuDatas[Prefix.recommendBodyIndexNumber]!!
                        // Recommended sub menus always pass true for the trial flag, whatever
                        // isTrial is for the current item.
                        val recommendSubMenu = makeSubMenu(this, idManager, resultSubmenu, appCode, true) {
                            if (progressBar.visibility != View.VISIBLE) {
                                progressBar.visibility = View.VISIBLE
                                CommonMethods.savePreResult(realmManager, appCode, recommendContentsInfoParams.itemcd, {
                                    realmManager.saveSelectedData(appCode, recommendContentsInfoParams.itemcd, "Result", -1)
                                    presentNextActivity(this, Intent(this, PreResultActivity::class.java), true, "right")
                                    progressBar.visibility = View.INVISIBLE
                                }, {
                                    connectionError(this) { progressBar.visibility = View.INVISIBLE }
                                })
                            }
                        }
                        recommendSubMenu.id = idManager.getNewId()
                        recommendLayout.addView(recommendSubMenu)
                    }
                }
                findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendLayout)
            }
        }
        /** 新しい霊媒師ブリトピック画面をつくる */
        val slideDatas: RealmResults<SlideParams> = realmManager.getSlide()
        // The return-top button only gets a click action when the origin contains
        // "RegisterActivity"; otherwise its height is set to zero so it takes no space.
        when {
            beforeViewName.contains("RegisterActivity") -> {
                val returnTopButton = findViewById<TextView>(R.id.returnTopButton)
                returnTopButton.setOnClickListener {
                    presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
                }
            }
            else -> {
                val returnTopButton = findViewById<TextView>(R.id.returnTopButton)
                returnTopButton.height = 0
            }
        }
        // Only the first slide's appCode is used. Its menus are linked under that appCode rather
        // than the current one, both when stored and when saved as the selection.
        if (slideDatas.size > 0) {
            val newTellerAppCode = slideDatas.first()!!.appCode
            val newTellerBriMenuItemcds = realmManager.getContentsInfoBri(newTellerAppCode)
            for (index in 0 until newTellerBriMenuItemcds.size) {
                val newTellerItemcd = newTellerBriMenuItemcds[index]!!.itemcd
                val newTellerMenuTitle = makeMenuTitle(
                    this,
                    spm,
                    idManager,
                    newTellerBriMenuItemcds[index]!!,
                    Prefix.displaySize.x,
                    true,
                    false,
                    false,
                    false,
                    idManager.getBeforeId(),
                    RelativeLayout.BELOW,
                    {
                        if (progressBar.visibility != View.VISIBLE) {
                            progressBar.visibility = View.VISIBLE
                            CommonMethods.savePreResult(realmManager, newTellerAppCode, newTellerItemcd, {
                                realmManager.saveSelectedData(newTellerAppCode, newTellerItemcd, "Result", -1)
                                presentNextActivity(this, Intent(this, PreResultActivity::class.java), true, "right")
                                progressBar.visibility = View.INVISIBLE
                            }, {
                                connectionError(this) { progressBar.visibility = View.INVISIBLE }
                            })
                        }
                    }
                )
                newTellerMenuTitle.id = idManager.getNewId()
                findViewById<LinearLayout>(R.id.newFortuneTellerBriLinearLayout).addView(newTellerMenuTitle)
            }
        }
        
        /** 画面遷移ボタンイベント設計 */
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            // Back returns to the history list when the reading was opened from there, and to
            // PreResultActivity from any other origin.
            if (beforeViewName.contains("AppraisalHistory"))
                presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), true, "right")
            else
                presentNextActivity(this, Intent(this, PreResultActivity::class.java), true, "right")
        }
        findViewById<ImageButton>(R.id.appTopButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
        
        /**
         * サイズ調整
         */
        val advertising: WebView = findViewById(R.id.advertising)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets pages in this WebView load http resources from an
            // https page on API 21 and above.
            advertising.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        advertising.settings.javaScriptEnabled = true
        val advertisingParams = advertising.layoutParams as RelativeLayout.LayoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            advertising.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        advertising.settings.javaScriptEnabled = true
        advertisingParams.width = matchParent
        // Width follows the parent. Height is the y of the point returned for a 640 by 96 size at
        // factor 1, which keeps the banner's proportion.
        advertisingParams.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
        advertising.layoutParams = advertisingParams
    
        // The ad page is picked by passing 2 to Prefix.advertisingUrl.
        findViewById<WebView>(R.id.advertising).loadUrl(Prefix.advertisingUrl(2))
    }
    
    override fun onResume() {
        super.onResume()
        // billingManager.resume runs every time the activity returns to the foreground, including
        // after the purchase flow.
        billingManager.resume()
    }
    
    override fun onBackPressed() {
        // After the default back handling, the top screen is opened with the same right-side
        // transition as the top button.
        super.onBackPressed()
        presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
    }

}
