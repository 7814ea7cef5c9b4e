/*
 * Builds the top screen in onCreate from locally stored data read through realmManager: a
 * horizontal strip of slide banners, up to five new menus, the "FAV" menus grouped under category
 * headers, up to ten ranking icons, seven fixed category links and an advertising web view. Most
 * taps follow one pattern: the visible progress bar acts as a busy flag, success callbacks chain
 * save and update calls, the selection is stored with saveSelectedData, and the next activity is
 * presented. Any failure callback shows connectionError and hides the bar again. Views are chained
 * inside RelativeLayouts by idManager, where each new view is anchored to getBeforeId() and then
 * given getNewId(). A timer advances the slides, and onStart restarts at LaunchActivity after a
 * long gap.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.webkit.WebSettings
import android.webkit.WebView

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.calculationWebViewFitIncreaseWidth
import torrotro.tanaka.fortune.gazer.commons.getColor
import torrotro.tanaka.fortune.gazer.make.classes.convertDpToPixel
import torrotro.tanaka.fortune.gazer.make.classes.makeImage
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle
import torrotro.tanaka.fortune.gazer.make.classes.makeText

/**
 * Top screen activity; all of its views and listeners are set up once in onCreate, and no state
 * beyond the two dates and the timer is kept between callbacks.
 */
class TopActivity : CustomActivity() {

    /**
     * Set at construction and again on every onStart; onStart compares it with beforeDate to
     * measure the gap between starts.
     */
    var nowDate = java.util.Date()
    /**
     * Holds the time of the previous onStart, so on the first onStart the gap is measured from
     * construction and comes out as zero hours.
     */
    var beforeDate = java.util.Date()
    /** Scrolls the slides every three seconds; cancelled when the activity is destroyed. */
    private val slideTimer = java.util.Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)

        initialize(findViewById<ProgressBar>(R.id.progressBar))

        // Read once here and used only to decide the appraisal-history flag on menu titles; the
        // menu tap action reads the profile again after the update.
        val profileDatas = realmManager.getProfile()

        //スライドバナー
        val slideDatas = realmManager.getSlide()
        // Each slide is one display width wide and placed RIGHT_OF the previous id, so the slides
        // form one row; the timer's scroll arithmetic depends on that width.
        for (slide in slideDatas) {
            // Copied into a local so each click listener keeps its own slide's code.
            val appCode = slide.appCode
            val slideImage = makeImage(this,
                    Prefix.slideBannerImageUrl(slide.appCode),
                    Point(Prefix.displaySize.x, wrapContent),
                    idManager.getBeforeId(), RelativeLayout.RIGHT_OF)
            findViewById<RelativeLayout>(R.id.slideRelativeLayout).addView(slideImage)
            // The id is taken after makeImage has read getBeforeId(), so the next slide anchors to
            // this one; swapping the two calls would break the chain.
            slideImage.id = idManager.getNewId()
            slideImage.setOnClickListener({
                // A visible bar means a request is already in flight, so repeated taps are ignored
                // until a callback hides it.
                if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // Chain: store the slide's contents info, run the shared update, then record
                    // the app code with an empty item code and open MenuListActivity; each stage
                    // has its own failure path.
                    CommonMethods.saveContentsInfo(realmManager, appCode, {
                        variousUpdateProcessing.main(realmManager, spm, {
                            realmManager.saveSelectedData(appCode, "", "TopActivity", 0)
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                        }, {
                            connectionError(this, {
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            })
                        })
                    }, {
                        connectionError(this, {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        })
                    })
                }
            })
        }
        val slideCount = slideDatas.size
        // First runs after 3000 ms and then every 3000 ms until onDestroy cancels the timer.
        slideTimer.schedule(object: java.util.TimerTask() {
            // TimerTask runs on the timer's thread, so the view access is posted to the UI thread.
            override fun run() = runOnUiThread {
                // Integer division gives the index of the slide at the left edge, e.g. scrollX
                // 2200 with width 1080 gives 2; with five slides the strip moves to 3 × 1080 =
                // 3240, with three slides 3 <= 3 sends it back to 0, and with no slides it always
                // targets 0.
                val nearSlideNum = findViewById<HorizontalScrollView>(R.id.slideScrollView).scrollX / Prefix.displaySize.x
                findViewById<HorizontalScrollView>(R.id.slideScrollView).smoothScrollTo((if(slideCount <= nearSlideNum + 1) 0 else nearSlideNum + 1) * Prefix.displaySize.x, 0)
            }
        }, 3000, 3000)
        // Shared by the new and FAV menu titles: store contents info, then the pre-result, then
        // run the update, and only then choose the next screen; every stage's failure shows
        // connectionError and hides the bar.
        val forTouchMenuTitleAction = { appCode: String, itemcd: String ->
            if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                CommonMethods.saveContentsInfo(realmManager, appCode, {
                    CommonMethods.savePreResult(realmManager, appCode, itemcd, {
                        variousUpdateProcessing.main(realmManager, spm, {
                            // Read again after the update; with no profile the user goes to
                            // RegisterActivity, otherwise to PreResultActivity.
                            val profileDatas = realmManager.getProfile()
                            val nextActivity = if (profileDatas.size <= 0) {
                                RegisterActivity::class.java
                            } else {
                                PreResultActivity::class.java
                            }
                            realmManager.saveSelectedData(appCode, itemcd, "TopActivity", 0)
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            presentNextActivity(this, Intent(this, nextActivity), false, "right")
                        }, {
                            connectionError(this, {
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            })
                        })
                    }, {
                        connectionError(this, {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        })
                    })
                }, {
                    connectionError(this, {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    })
                })
            }
        }
        //新着メニュー
        val newContentsInfoDatas = realmManager.getContentsInfo("NEO")
        // Caps the list at five, e.g. eight entries show five and three entries show three.
        val newMenuTitleViewNumber = (if(newContentsInfoDatas.size > 5) 5 else newContentsInfoDatas.size)
        (0 until newMenuTitleViewNumber).forEach{
            val contentsInfoParams = newContentsInfoDatas[it]!!
            // The item code is taken as "appCode_itemcd"; a value without an underscore would make
            // index 1 throw.
            val appCode = contentsInfoParams.itemcd.split("_")[0]
            val itemcd = contentsInfoParams.itemcd.split("_")[1]
            // The history flag is looked up with the last profile's id and is false when no
            // profile exists.
            val menuTitle = makeMenuTitle(this, spm, idManager,
                    contentsInfoParams, Prefix.displaySize.x, true,
                    if(profileDatas.size > 0) realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) else false,
                    false, false, idManager.getBeforeId(), RelativeLayout.BELOW,
                    { forTouchMenuTitleAction(appCode, itemcd) })
            // Given an id so the next title is placed BELOW this one.
            menuTitle.id = idManager.getNewId()
            findViewById<RelativeLayout>(R.id.newRelativeLayout).addView(menuTitle)
        }
        //ブライダルメニュー
        var beforeCategoryText = ""
        val briContentsInfoDatas = realmManager.getContentsInfo("FAV")
        (0 until briContentsInfoDatas.size).forEach {
            val contentsInfoParams = briContentsInfoDatas[it]!!
            val appCode = contentsInfoParams.itemcd.split("_")[0]
            val itemcd = contentsInfoParams.itemcd.split("_")[1]
            val categoryText = "カテゴリ：" + contentsInfoParams.category
            // A header is added only when the category changes from the previous entry, so only
            // runs of equal categories are grouped, e.g. A, A, B, A yields headers A, B, A.
            if(beforeCategoryText != categoryText) {
                val category = makeText(this, categoryText, 14f, Color.BLACK,
                        Point(matchParent, wrapContent),
                        idManager.getBeforeId(), RelativeLayout.BELOW)
                // The header takes an id so the following menu title is placed below it.
                category.id = idManager.getNewId()
                // Margins are set on the params that are passed to addView, so they apply when the
                // header is attached.
                val categoryParams = category.layoutParams as RelativeLayout.LayoutParams
                categoryParams.topMargin = convertDpToPixel(this, 5f)
                categoryParams.bottomMargin = convertDpToPixel(this, 5f)
                categoryParams.leftMargin = convertDpToPixel(this, 10f)
                findViewById<RelativeLayout>(R.id.briRelativeLayout).addView(category, categoryParams)
                beforeCategoryText = categoryText
            }
            val menuTitle = makeMenuTitle(this, spm, idManager,
                    contentsInfoParams, Prefix.displaySize.x, true,
                    if(profileDatas.size > 0) realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id) else false,
                    false, false, idManager.getBeforeId(), RelativeLayout.BELOW,
                    { forTouchMenuTitleAction(appCode, itemcd) })
            menuTitle.id = idManager.getNewId()
            findViewById<RelativeLayout>(R.id.briRelativeLayout).addView(menuTitle)
        }
        //ランキング
        val rankingDatas = realmManager.getRanking()
        // At most ten ranking entries are shown.
        val rankingShowCount = (if(rankingDatas.size > 10) 10 else rankingDatas.size)
        // One fifth of the display width, so five icons fill the screen width in the row.
        val rankingIconSize = Prefix.displaySize.x/5
        (0 until rankingShowCount).forEach {
            val rankingParams = rankingDatas[it]
            val iconName = Prefix.fortuneTellerIconUrl(rankingParams!!.appCode)
            // Icons are chained RIGHT_OF each other; the name label below never gets an id from
            // idManager, so the next icon anchors to the previous icon, not to its label.
            val icon = makeImage(this, iconName, Point(rankingIconSize, rankingIconSize),
                    idManager.getBeforeId(), RelativeLayout.RIGHT_OF)
            icon.id = idManager.getNewId()
            findViewById<RelativeLayout>(R.id.rankingRelativeLayout).addView(icon)

            // The rank number is the index plus one, e.g. index 0 gives "1." before the name.
            val name = makeText(this, (it + 1).toString() + "." + rankingParams.name,
                    12f, getColor(this, R.color.menuTitleTextColor),
                    Point(rankingIconSize, wrapContent), icon.id, RelativeLayout.BELOW)
            val nameParams = name.layoutParams as RelativeLayout.LayoutParams
            name.textAlignment = View.TEXT_ALIGNMENT_CENTER
            // Combined with BELOW the icon, this puts each name directly under its own icon.
            nameParams.addRule(RelativeLayout.ALIGN_LEFT, icon.id)
            findViewById<RelativeLayout>(R.id.rankingRelativeLayout).addView(name, nameParams)

            icon.setOnClickListener{
                if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // Unlike the menu taps, this path only stores contents info and skips the
                    // shared update before opening MenuListActivity.
                    CommonMethods.saveContentsInfo(realmManager, rankingParams.appCode, {
                        realmManager.saveSelectedData(rankingParams.appCode, "", "TopActivity", 0)
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
                    }, {
                        connectionError(this, {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        })
                    })
                }
            }
        }
        //検索カテゴリ
        val searchCategories = arrayOf(findViewById<TextView>(R.id.category1),
                findViewById<TextView>(R.id.category2),
                findViewById<TextView>(R.id.category3),
                findViewById<TextView>(R.id.category4),
                findViewById<TextView>(R.id.category5),
                findViewById<TextView>(R.id.category6),
                findViewById<TextView>(R.id.category7))
        // The category id sent to SearchActivity is the array index plus one, so category1 maps to
        // 1 and category7 to 7.
        searchCategories.indices.forEach { i ->
            searchCategories[i].setOnClickListener{
                if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    CommonMethods.saveCategorySearchFortuneTellers(realmManager, {
                        variousUpdateProcessing.main(realmManager, spm, {
                            // Set only after both the fortune-teller save and the update have
                            // succeeded.
                            spm.searchCategoryId = i + 1//カテゴリIDはindexに+1
                            realmManager.saveSelectedData("", "", "Top", 0)
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            presentNextActivity(this, Intent(this, SearchActivity::class.java), false, "right")
                        }, {
                            connectionError(this, {
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            })
                        })
                    }, {
                        connectionError(this, {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        })
                    })
                }
            }
        }
        //ランキングもっと見るボタン
        findViewById<TextView>(R.id.rankingSeeMoreButton).setOnClickListener {
            // No busy check here, so this opens even while a request is running.
            presentNextActivity(this, Intent(this, RankingActivity::class.java), false, "right")
        }
        //ツールバー更新ボタン
        findViewById<Button>(R.id.topBarUpdateButton).setOnClickListener {
            if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // After a successful update the app restarts at LaunchActivity.
                variousUpdateProcessing.main(realmManager, spm, {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
                }, {
                    connectionError(this, {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    })
                })
            }
        }
        //マイページボタン
        findViewById<ImageButton>(R.id.myPageButton).setOnClickListener {
            if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // The update has to succeed before MyPageActivity is opened.
                variousUpdateProcessing.main(realmManager, spm, {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    presentNextActivity(this, Intent(this, MyPageActivity::class.java), false, "right")
                }, {
                    connectionError(this, {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    })
                })
            }
        }
        //新着メニューもっと見るボタン
        findViewById<TextView>(R.id.newSeeMoreButton).setOnClickListener {
            // Stores "NEO" in the app code slot with the "Top" origin before opening the menu
            // list.
            realmManager.saveSelectedData("NEO", "", "Top", 0)
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        }
        //広告
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from API 21, hence the version check.
            findViewById<WebView>(R.id.advertising).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.advertising).settings.javaScriptEnabled = true
        val advertisingParams = findViewById<WebView>(R.id.advertising).layoutParams as RelativeLayout.LayoutParams
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.advertising).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.advertising).settings.javaScriptEnabled = true
        advertisingParams.width = matchParent
        // The height is the y of the size computed from a 640 by 96 point, and the width matches
        // the parent.
        advertisingParams.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
        findViewById<WebView>(R.id.advertising).layoutParams = advertisingParams
        findViewById<WebView>(R.id.advertising).loadUrl(Prefix.advertisingUrl(1))
        //おすすめボタン
        findViewById<ImageView>(R.id.osusumeBtn).setOnClickListener {
            // Blocked only while busy; the bar is not shown because the screen opens straight away
            // without a request.
            if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "right")
            }
        }
    }

    override fun onStart(){
        super.onStart()
        nowDate = java.util.Date()
        // Whole hours between starts, using integer division by 3,600,000 ms, e.g. 7,300,000 ms
        // gives 2 and triggers the relaunch, while 7,100,000 ms gives 1 and does not.
        val diff = (nowDate.time - beforeDate.time)/3600000
        if(diff >= 2) {
            presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
        }
        // Reset on every start, so the gap is measured from the previous onStart, not from when
        // the screen was left.
        beforeDate = java.util.Date()

    }

    override fun onDestroy() {
        // Cancelled before super so no further scroll tasks are posted to a destroyed activity.
        slideTimer.cancel()
        super.onDestroy()
    }

}
