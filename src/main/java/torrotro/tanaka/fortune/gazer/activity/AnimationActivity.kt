package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.setAlphaAnimation
import torrotro.tanaka.fortune.gazer.commons.setTranslationYAnimation
import torrotro.tanaka.fortune.gazer.make.classes.convertDpToPixel
import torrotro.tanaka.fortune.gazer.model.SendPurchaseData
import torrotro.tanaka.fortune.gazer.model.realm.ContentsInfoParams

import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AnimationActivity : CustomActivity() {
    /**
     * Price floor for the first-choice searches in getNeverPuchaseAnalogyMenuItemcd. onCreate
     * reassigns it before any search runs, so the initial 800 is only seen if that method is
     * called without onCreate.
     */
    var threshold = 800

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animation)
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)

        //APIのロードが終えたかの判定
        var isFinishedApiLoading = false

        //選択データ取得
        val selectedDataParams = realmManager.getSelectedData()

        //選択データから各変数取得
        val appCode = selectedDataParams.appCode
        val itemcd = selectedDataParams.itemcd
        val beforeViewName = selectedDataParams.beforeViewName

        //選択データから診断データ取得
        var contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)

        //プロフィールを取得
        val profileDatas = realmManager.getProfile()

        //personによって値段閾値を変化させる
        threshold =
                if (contentsInfoParams.person == "1")
                    // The floor follows the selected item's person field: "1" gives 500, and any
                    // other value, including an empty one, gives 800.
                    500
                else
                    800

        //直接タップまたは人物選択後している場合
        if (itemcd != "" && appCode != "" && !beforeViewName.contains("Partly") && !beforeViewName.contains("AppraisalHistory")) {
            // With no stored profile isPurchase stays false, so a paid item is still sent as a
            // purchase.
            var isPurchase = false
            if (profileDatas.size > 0) {
                // History is looked up for the last profile in the list that getProfile returns.
                isPurchase = realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last().id)
            }
            val price = contentsInfoParams.price.toInt()

            //未購入で有料の場合は購入として計測
            if (!isPurchase && price > 0) {
                val sendPurchaseData = SendPurchaseData()
                // The product id joins the package prefix, the lower-cased appCode and the itemcd;
                // for example appCode "AB" and itemcd "12" give
                // "torrotro.tanaka.fortune.gazer.ab.12".
                sendPurchaseData.send(appCode, itemcd, "torrotro.tanaka.fortune.gazer.${appCode.toLowerCase()}.${itemcd}", price)
            }

            // History is saved after the purchase check, so the check sees the state before this
            // visit, and only for a stored profile.
            if (profileDatas.size > 0) realmManager.saveAppraisalHistory(appCode, itemcd, profileDatas.last().id)
        }

        //エラー時の処理
        val errorAction = {
            presentNextActivity(this, Intent(this, PreResultActivity::class.java), true, "right")
        }

        // An empty appCode or itemcd, or no stored profile, skips the animation and goes straight
        // to the connection error.
        if (itemcd != "" && appCode != "" && profileDatas.size > 0) {

            //終了時の処理
            val endAction = {
                CommonMethods.wait({
                    // The wait condition holds while loading is unfinished and this screen is
                    // still shown. The result screen opens only once isFinishedApiLoading has been
                    // set true, and never after this screen has been left.
                    !isFinishedApiLoading && !isFinishing
                }) {
                    // Checked again because the wait can end with the screen already finishing,
                    // and that case must not start another activity.
                    if (!isFinishing) {
                        val intent = Intent(this, ResultActivity::class.java)
                        // finish() is called before startActivity, so this screen does not stay in
                        // the back stack under the result screen.
                        finish()
                        startActivity(intent)
                    }
                }
            }
            // No dispatcher is given, so this runs on Dispatchers.Default and is not tied to the
            // activity lifecycle. Joining the child coroutine means endAction runs no earlier than
            // 7000 ms after onCreate, and then waits for loading.
            GlobalScope.launch {
                val job1 = launch {
                    delay(7000)
                }
                job1.join()
                endAction()
            }

            //アニメーション開始
            setAlphaAnimation(findViewById(R.id.animation1), 0f, 1f, 500, 1000)
            // The numeric arguments for animation1 to animation3 step up by 500 each (500, 1000,
            // 1500), so the three views appear one after another.
            setAlphaAnimation(findViewById(R.id.animation2), 0f, 1f, 1000, 1000)
            setAlphaAnimation(findViewById(R.id.animation3), 0f, 1f, 1500, 1000)
            // animation4 and the hourglass get a 10 dp translation and a fade with the same 2000
            // and 1000 arguments, so the two move together.
            setTranslationYAnimation(findViewById(R.id.animation4), convertDpToPixel(this, 10f).toFloat(), 2000, 1000)
            setAlphaAnimation(findViewById(R.id.animation4), 0f, 1f, 2000, 1000)
            setTranslationYAnimation(findViewById(R.id.animation_hourglass), convertDpToPixel(this, 10f).toFloat(), 2000, 1000)
            setAlphaAnimation(findViewById(R.id.animation_hourglass), 0f, 1f, 2000, 1000)
            findViewById<ImageView>(R.id.animation_hourglass).setBackgroundResource(R.drawable.animation_hourglass)
            val hourglass = findViewById<ImageView>(R.id.animation_hourglass)
            // The cast throws ClassCastException if the background set on the line above is not an
            // AnimationDrawable.
            val frameAnimation = hourglass.background as AnimationDrawable
            GlobalScope.launch {
                val job1 = launch {
                    delay(3000)
                }
                job1.join()
                // Frame playback starts 3000 ms after launch, from a Default-dispatcher coroutine
                // like the timer above.
                frameAnimation.start()
            }

            // Used only in the final success callback, where first() throws if the list is empty.
            val slideDatas = realmManager.getSlide()

            //診断データから、レコメンド商品(String)取得
            contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
            // Splitting on "_" turns "A1_B2" into ["A1", "B2"]. An empty recommends string gives
            // [""], so the loop still runs once with an empty itemcd.
            val recommendItemcds = contentsInfoParams.recommends.split("_")

            //レコメンド信じるやつで一回結果画面まで来ている場合
            if (selectedDataParams.beforeViewName.contains("ResultToResult")) {
                // On a repeat visit from the result screen no requests are sent. The flag is set
                // at once, so the result screen opens right after the 7000 ms timer.
                isFinishedApiLoading = true
            } else {

                var profileId = profileDatas.last().id
                // Entry from AppraisalHistory uses the profile stored with that history entry
                // instead of the last profile. That path was also excluded from the purchase and
                // history step above.
                if (selectedDataParams.beforeViewName.contains("AppraisalHistory")) {
                    profileId = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber).profileId
                }

                //結果画面でレコメンド信じるやつ後領域　レコメンド商品 初期化
                spm.resultRecommendMenus = ""
                //API連続リクエストを発行するための宣言
                var recommendResultApiConnectEnded = 0
                //API連続リクエスト
                for (i in 0 until recommendItemcds.size) {
                    var isApiConnectPossible = true
                    var requestItemcd = recommendItemcds[i]
                    //レコメンドの商品が1回鑑定済みの場合はかぶりの恐れがあるので取得
                    val isPurchased = realmManager.getAppraisalHistoryFound(appCode, recommendItemcds[i], profileId)
                    val recommendContentsInfoParams = realmManager.getContentsInfo(appCode, requestItemcd)
                    //レコメンド内で過去に鑑定済みの場合
                    if (isPurchased) {
                        requestItemcd = getNeverPuchaseAnalogyMenuItemcd(appCode, contentsInfoParams.category, recommendContentsInfoParams.person, profileId)

                        //レコメンドのリクエスト済みのものと同じ場合
                    } else if (spm.resultRecommendMenus.contains(requestItemcd)) {
                        requestItemcd = getNeverPuchaseAnalogyMenuItemcd(appCode, contentsInfoParams.category, recommendContentsInfoParams.person, profileId)
                    }
                    // A separator follows every entry except the last, so two items give "X_Y".
                    // The count of entries always equals recommendItemcds.size.
                    spm.resultRecommendMenus = spm.resultRecommendMenus + requestItemcd + if (i + 1 != recommendItemcds.size) "_" else ""

                    // Items with person "2" need the target profile of profileId to be filled in.
                    // Without it no request is sent, but the item is still counted on the next lines.
                    if (realmManager.getContentsInfo(appCode, requestItemcd).person == "2") {
                        if (!CommonMethods.isInputtedTargetProfile(realmManager.getProfile(profileId))) {
                            isApiConnectPossible = false
                        }
                    }

                    // Every item adds exactly one to the counter: through the success or failure
                    // callback of saveResult, or directly when skipped. The wait below relies on
                    // the counter reaching recommendItemcds.size.
                    if (isApiConnectPossible) {
                        CommonMethods.saveResult(realmManager, appCode, requestItemcd, profileId, {
                            recommendResultApiConnectEnded++
                        }, {
                            recommendResultApiConnectEnded++
                        })
                    } else {
                        recommendResultApiConnectEnded++
                    }
                }
                //レコメンド信じるやつ前領域 鑑定結果データ取得
                CommonMethods.saveResult(realmManager, appCode, itemcd, profileId, {
                    CommonMethods.saveContentsInfo(realmManager, slideDatas.first().appCode, {
                        // The wait keeps going while the counter differs from the number of items.
                        // Setting the flag afterwards releases the timer's wait in endAction.
                        CommonMethods.wait({ recommendResultApiConnectEnded != recommendItemcds.size }) {
                            isFinishedApiLoading = true
                        }
                    } , {
                        connectionError(this) {
                            errorAction()
                        }
                    })
                }, {
                    connectionError(this) {
                        errorAction()
                    }
                })
            }
        } else {
            // Reached when appCode or itemcd is empty or no profile is stored. No animation or
            // timer is started.
            connectionError(this) {
                errorAction()
            }
        }
    }


    fun getNeverPuchaseAnalogyMenuItemcd(appCode: String, category: String, person: String, profileId: Int): String {
        val allContentsInfoDatas = realmManager.getContentsInfo(appCode, "price", Sort.DESCENDING)
        val sameContentsInfoDatas = realmManager.getContentsInfoMatchCategory(appCode, category, "price", Sort.DESCENDING)
        //同じカテゴリの中で閾値以上
        for (contentsInfoParams in sameContentsInfoDatas) {
            if (contentsInfoParams.price.toInt() >= threshold) {
                if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                    return contentsInfoParams.itemcd
                }
            }
        }

        var analogyCategories: List<String>
        // The entry right after a matching category holds its analogous categories joined by "_".
        // A category not in the list skips every category tier after the first, including the
        // same-category above-0 search.
        val analogyIndexNum = Prefix.analogyCategories.indexOf(category)
        //カテゴリを持っている場合
        if (analogyIndexNum != -1) {
            // Splitting "" gives [""], so the "!= \"\"" checks below keep an empty entry from
            // being searched as a category.
            analogyCategories = Prefix.analogyCategories[analogyIndexNum + 1].split("_")
            //隣接カテゴリがある場合
            if (Prefix.analogyCategories[analogyIndexNum + 1] != "") {
                //隣接カテゴリの中で閾値以上
                for (analogyCategory in analogyCategories) {
                    val analogyContentsInfoDatas = realmManager.getContentsInfoMatchCategory(appCode, analogyCategory, "price", Sort.DESCENDING)
                    for (contentsInfoParams in analogyContentsInfoDatas) {
                        if (contentsInfoParams.price.toInt() >= threshold) {
                            if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                                return contentsInfoParams.itemcd
                            }
                        }
                    }
                }
            }

            //同じカテゴリの中
            for (contentsInfoParams in sameContentsInfoDatas) {
                // Second pass over the same list with the floor dropped to any price above 0, so
                // free items (price 0) are never chosen here.
                if (contentsInfoParams.price.toInt() > 0) {
                    if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                        return contentsInfoParams.itemcd
                    }
                }
            }

            //隣接カテゴリがある場合
            if (Prefix.analogyCategories[analogyIndexNum + 1] != "") {
                //隣接カテゴリの中
                for (analogyCategory in analogyCategories) {
                    val analogyContentsInfoDatas = realmManager.getContentsInfoMatchCategory(appCode, analogyCategory, "price", Sort.DESCENDING)
                    for (contentsInfoParams in analogyContentsInfoDatas) {
                        if (contentsInfoParams.price.toInt() > 0) {
                            if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                                return contentsInfoParams.itemcd
                            }
                        }
                    }
                }
            }
            //恋愛などの汎用カテゴリ
            if (person == "1") {

                // Fixed categories searched only when person is "1", first at or above threshold,
                // then above 0.
                val firstPersonCategories = "人生_結婚_仕事_出会い".split("_")
                //人物カテゴリの中で閾値以上
                for (analogyCategory in firstPersonCategories) {
                    val analogyContentsInfoDatas = realmManager.getContentsInfoMatchCategory(appCode, analogyCategory, "price", Sort.DESCENDING)
                    for (contentsInfoParams in analogyContentsInfoDatas) {
                        if (contentsInfoParams.price.toInt() >= threshold) {
                            if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                                return contentsInfoParams.itemcd
                            }
                        }
                    }
                }

                //恋愛などの汎用カテゴリ
                for (analogyCategory in firstPersonCategories) {
                    val analogyContentsInfoDatas = realmManager.getContentsInfoMatchCategory(appCode, analogyCategory, "price", Sort.DESCENDING)
                    for (contentsInfoParams in analogyContentsInfoDatas) {
                        if (contentsInfoParams.price.toInt() > 0) {
                            if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                                return contentsInfoParams.itemcd
                            }
                        }
                    }
                }
            }
        }
        //アプリ内で閾値以上
        for (contentsInfoParams in allContentsInfoDatas) {
            // Whole-app fallbacks run after every category tier fails, or straight after the first
            // tier when the category has no analogy entry.
            if (contentsInfoParams.price.toInt() >= threshold) {
                if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                    return contentsInfoParams.itemcd
                }
            }
        }
        //アプリ内
        for (contentsInfoParams in allContentsInfoDatas) {
            if (contentsInfoParams.price.toInt() > 0) {
                if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd) && !realmManager.getAppraisalHistoryFound(appCode, contentsInfoParams.itemcd, profileId)) {
                    return contentsInfoParams.itemcd
                }
            }
        }
        //アプリ内 鑑定履歴を問わない
        for (contentsInfoParams in allContentsInfoDatas) {
            if (contentsInfoParams.price.toInt() > 0) {
                if (isReleased(contentsInfoParams) && !spm.resultRecommendMenus.contains(contentsInfoParams.itemcd)) {
                    return contentsInfoParams.itemcd
                }
            }
        }
        //見つからない場合は一番始めの要素を返す
        // The list is sorted by price descending, and first() throws on an empty list.
        return allContentsInfoDatas.first().itemcd
    }

    //公開日チェック
    fun isReleased(contentsInfoParams: ContentsInfoParams): Boolean {
        // Returns true only when the current time is strictly after openedAt and strictly before
        // closedAt. A time equal to either bound counts as not released.
        val todayCalendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val openedAtCalendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val closedAtCalendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // Keeps the first 19 characters of a "yyyy-MM-ddTHH:mm:ss…" value and swaps the "T" for a
        // space, so any suffix after the seconds is dropped. A shorter string makes substring
        // throw, and a mismatched one makes parse throw.
        val openedAtStr = contentsInfoParams.openedAt.substring(0..18).replace("T", " ")
        val closedAtStr = contentsInfoParams.closedAt.substring(0..18).replace("T", " ")
        // kk is the 1–24 hour-of-day field; the times are read as Tokyo time.
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(openedAtStr)
        val closedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(closedAtStr)
        // The calendars only hold the parsed dates and the current time. The comparison below
        // works on their Date values.
        todayCalendar.time = Date()
        openedAtCalendar.time = openedAtDate
        closedAtCalendar.time = closedAtDate
        return if (openedAtCalendar.time.before(todayCalendar.time) &&
                todayCalendar.time.before(closedAtCalendar.time)) {
            true
        } else {
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // Writes a debug log entry each time the screen starts.
        Log.d("activity:", "animation")
    }
}
