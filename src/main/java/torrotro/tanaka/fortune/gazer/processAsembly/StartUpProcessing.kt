/*
 * Loads the start-up data: a run clears the cached slide, content and ranking records in Realm,
 * then starts five API requests and one request-free step. Each success callback saves its
 * response through RealmManager or SharedPreferencesManager and increments a shared completion
 * counter. Each failure callback increments errorCount and calls resume on the same
 * ApiConnectManager. The last phase waits until the counter reaches FINISH.rawValue, then reopens
 * the guard flag and calls successAction; the guard keeps a second call to main from starting
 * while a run is in progress.
 */
package torrotro.tanaka.fortune.gazer.processAsembly

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.model.ApiConnectManager
import torrotro.tanaka.fortune.gazer.model.SharedPreferencesManager
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager

class StartUpProcessing {

    /**
     * True while idle. main sets it to false at the start of a run, and only the FINISH callback
     * sets it back, so any call to main made in between does nothing.
     */
    var finishedProcessing: Boolean = true
        private set
    /** この変数で処理の待機をかけている */
    var eachFinishedProcessingCount = 0
    /** StartUpProcessingのエラーカウンター */
    var errorCount = 0


    /**
     * Phases start in the declaration order of StartUpProcessingPhase. Each phase function only
     * starts its work, and its completion is counted in its success callback.
     */
    fun main(realmManager: RealmManager, spm: SharedPreferencesManager, successAction: ()->Unit) {

        // ----------------------------------------------------
        // --------- 関数定義 ---------------------------------
        // ----------------------------------------------------

        /**
         * STEP1 スライド情報の取得
         * api failed action --> 再呼び出し
         */
        fun slide() {

            // Each step creates its own manager because its callbacks read json from, and call
            // resume on, that same instance.
            val apiConnectManager = ApiConnectManager()

            apiConnectManager.getApiResponse(Prefix.topSlideDatasUrl(), "api-user", "YOUR_API_PASSWORD", {
                // 取得したslideのコンテンツkeyを取り出してrealmに保存する
                val slide = apiConnectManager.json.getJSONArray("Slide")
                for (index in 0 until slide.length()) {
                    val appCode = slide.getJSONObject(index).getString("content_key")
                    // Slide positions are stored 1-based: the array element at index 0 is saved as
                    // position 1, index 1 as position 2, and so on.
                    realmManager.saveSlide(index + 1, appCode)
                }
                //処理完了
                eachFinishedProcessingCount++

            }, {
                //リトライ
                errorCount++
                apiConnectManager.resume()
            })
        }

        //STEP2 新着カテゴリのコンテンツ情報取得
        fun newArrivals() {

            val apiConnectManager = ApiConnectManager()
            // "NEO" must match the key deleted before the run, so that the old records are
            // replaced.
            apiConnectManager.getApiResponse(Prefix.contentsInfoUrl("NEO"),"api-user", "YOUR_API_PASSWORD", {
                //realmに保存
                realmManager.saveContentsInfo("NEO", apiConnectManager.json)
                //処理完了
                eachFinishedProcessingCount ++

            }, {
                //リトライ
                errorCount++
                apiConnectManager.resume()
            })
        }

        //STEP3 おすすめカテゴリのコンテンツ取得
        fun recommend() {

            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.contentsInfoUrl("FAV"), "api-user", "YOUR_API_PASSWORD", {
                //realmに保存
                realmManager.saveContentsInfo("FAV", apiConnectManager.json)
                //処理完了
                eachFinishedProcessingCount++

            }, {
                //リトライ
                errorCount++
                apiConnectManager.resume()
            })
        }

        //STEP4 ランキング情報を取得
        fun ranking() {

            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.fortuneTellerRankingUrl(), "api-user", "YOUR_API_PASSWORD", {
                // The ranking records were deleted at the start of the run, so this save fills an
                // empty store.
                realmManager.saveRanking(apiConnectManager.json)
                //処理完了
                eachFinishedProcessingCount++

            }, {
                //リトライ
                errorCount++
                apiConnectManager.resume()
            })
        }

        //STEP5 占い師広告を取得
        fun advertising() {

            val apiConnectManager = ApiConnectManager()
            // This step stores its data under "GAZ", and its records are not deleted when the run
            // starts.
            apiConnectManager.getApiResponse("https://api-test.fortune-app.example/gazer/show?content_key=GAA", "api-user", "YOUR_API_PASSWORD", {
                //ローカルに保存
                realmManager.saveFortuneTellerInformation("GAZ", apiConnectManager.json)

                //起動回数が0の時のみプッシュ情報を保存
                if (spm.activationCount == 0) {
                    // The push text and URL are taken from the "Fortune" object only when
                    // activationCount is 0. On later launches the stored values are kept.
                    val pushDescription = apiConnectManager.json.getJSONObject("Fortune").getString("simple_intro")
                    spm.pushDescription = pushDescription
                    val pushUrl = apiConnectManager.json.getJSONObject("Fortune").getString("intro")
                    spm.pushUrl = pushUrl
                }

                //telling_introが"1"なら広告表示フラグを立てる
                if (apiConnectManager.json.getJSONObject("Fortune").getString("telling_intro") == "1"){
                    // The flag is only ever set to true here. Any other telling_intro value leaves
                    // the stored flag unchanged.
                    spm.showAdFlag = true
                }
                //処理完了
                eachFinishedProcessingCount ++

            }, {
                //リトライ
                errorCount++
                apiConnectManager.resume()
            })
        }

        //STEP6 処理完了のカウントのみ進める
        fun storeVersion() {
            //処理完了
            eachFinishedProcessingCount++
        }

        // ----------------------------------------------------
        // --------- 実行している時はもう一度呼び出しすらさせない。 ---
        // ----------------------------------------------------
        if (finishedProcessing) {
            //StartUpProcessing開始
            finishedProcessing = false
            // A new run counts its phases from zero.
            eachFinishedProcessingCount = 0
            //realm初期化
            realmManager.initRealm()
            //古いslide情報の削除
            realmManager.deleteSlide()
            //ニューアライバルコンテンツ情報削除
            realmManager.deleteContentsInfo("NEO")
            //おすすめカテゴリの削除
            realmManager.deleteContentsInfo("FAV")
            //ランキング情報削除
            realmManager.deleteRanking()

            //ここから実行
            for (startUpProcessingPhase in StartUpProcessingPhase.values()) {
                // For each phase, the when selects the matching step function. Only the FINISH
                // branch waits for the earlier steps to report.
                when (startUpProcessingPhase) {
                    StartUpProcessingPhase.SLIDE -> slide()
                    StartUpProcessingPhase.NEW_ARRIVALS -> newArrivals()
                    StartUpProcessingPhase.RECOMMEND -> recommend()
                    StartUpProcessingPhase.RANKING -> ranking()
                    StartUpProcessingPhase.ADVERTISING -> advertising()
                    StartUpProcessingPhase.STOREVERSION -> storeVersion()
                    StartUpProcessingPhase.FINISH -> {
                        //全フェーズの完了を待ってから成功時の処理を実行する
                        CommonMethods.wait({
                            // This condition stays true while fewer steps have reported than
                            // FINISH.rawValue. A step that keeps failing does not increment the
                            // counter, so the wait continues.
                            eachFinishedProcessingCount < StartUpProcessingPhase.FINISH.rawValue
                        },{
                            // The guard is reset before successAction runs, so a call to main made
                            // from successAction can start a new run.
                            finishedProcessing = true
                            //ここが最終処理
                            successAction()
                        })
                    }
                }
            }
        }
    }
}
