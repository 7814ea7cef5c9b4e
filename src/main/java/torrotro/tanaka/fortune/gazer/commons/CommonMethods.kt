/*
 * Shared helpers for sizing content to the screen, polling on background threads and refreshing
 * cached server data. Most save methods create an ApiConnectManager, request one URL with the API
 * id and password, hand apiConnectManager.json to a RealmManager method on success and then call
 * successAction; on failure they call errorAction instead. saveContentsInfo chains several of
 * these and downloads contents only when the stored last-update value changed or was missing,
 * restoring the old value if a later step fails. getProfilePostFormat turns a stored profile into
 * the key/value pairs that saveResult posts.
 */
package torrotro.tanaka.fortune.gazer.commons

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.view.WindowManager
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.ProfileKeys
import torrotro.tanaka.fortune.gazer.model.ApiConnectManager
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager
import kotlin.concurrent.thread

/**
 * Returns other when the receiver is true and null otherwise, so `cond then x ?: y` reads like a
 * conditional expression.
 */
infix fun <T> Boolean.then(other: T): T? = if (this) other else null

// Size that spans the screen width scaled by increaseWidth, keeping the content's aspect ratio
fun calculationWebViewFitIncreaseWidth(context: Context, increaseWidth: Float, contentPixcelSize: Point): Point {
    // Both values are declared lazy but are read below in every call, so the window manager and
    // display size are always fetched.
    val windowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    val display by lazy {
        Point().also {
            windowManager.defaultDisplay.getSize(it)
        }
    }

    // This is the content's width-to-height ratio. A content height of 0 makes this float division
    // give Infinity or NaN.
    val imageRatio = contentPixcelSize.x.toFloat() / contentPixcelSize.y
    val imageWidth = (display.x * increaseWidth).toInt()
    // Example: a 1080-pixel-wide display, 400x300 content (ratio 1.333) and increaseWidth 0.5 give
    // a width of 540 and a height of (1080 / 1.333) * 0.5 = 405.
    val imageHeight = ((display.x / imageRatio) * increaseWidth).toInt()
    return Point(imageWidth, imageHeight)
}

class CommonMethods {
    companion object {

        /**
         * The handler is created when the companion object is initialised, so it belongs to that
         * thread's looper; waitHandler posts its final callback through it.
         */
        internal var handler = Handler()

        /**
         * Polls waitContinuation every 100 ms on a new thread until it returns false.
         * postProcessing then runs on that same background thread, not on the UI thread.
         */
        fun wait(waitContinuation: ()-> Boolean, postProcessing: ()-> Unit) {
            var isWait = true
            thread {
                while (isWait) {
                    isWait = waitContinuation()
                    // postProcessing runs inside the loop, so the thread still sleeps 100 ms once
                    // more before it exits.
                    if (!isWait) postProcessing()
                    Thread.sleep(100)
                }
            }
        }

        /**
         * Polls like wait, but postProcessing is posted to handler after the loop and so runs on
         * the handler's thread. An interrupt during the sleep ends the loop and skips
         * postProcessing.
         */
        fun waitHandler(waitContinuation: ()-> Boolean, postProcessing: ()-> Unit) {
            var isWait = true
            val thread = Thread(Runnable {
                try {
                    while (isWait) {
                        isWait = waitContinuation()
                        Thread.sleep(100)
                    }
                    handler.post { postProcessing() }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            })
            thread.start()
        }

        /**
         * Returns true only when both target name parts are non-empty; the target's kana, birthday
         * and other fields are not checked.
         */
        fun isInputtedTargetProfile(profileParams: ProfileParams): Boolean {
            return profileParams.targetLastName != "" && profileParams.targetFirstName != ""
        }


        fun saveSlideDatas(realmManager: RealmManager, successAction: ()-> Unit, errorAction: ()-> Unit) {
            // delete and save new slide datas for realm.
            realmManager.deleteSlide()

            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.topSlideDatasUrl(), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                // Each entry's content_key in the "Slide" array is saved with a 1-based position,
                // so element 0 is stored as slide 1.
                val json = apiConnectManager.json.getJSONArray("Slide")
                for (i in 0 until json.length()) {
                    val appCode = json.getJSONObject(i).getString("content_key")
                    realmManager.saveSlide(i + 1, appCode)
                }
                successAction()
            }, {
                errorAction()
            })
        }


        fun saveLastUpdate(realmManager: RealmManager, appCode: String, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.lastUpdateUrl(appCode), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveLastUpdate(appCode, apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }

        fun saveFortuneTellerInformation(realmManager: RealmManager, appCode: String, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.fortuneTellerInformationUrl(appCode), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveFortuneTellerInformation(appCode, apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }

        /**
         * Uses a fixed URL rather than a Prefix builder and stores the response under app code
         * "GAZ" through saveFortuneTellerInformation.
         */
        fun saveLocalPushData(realmManager: RealmManager, successAction: () -> Unit, errorAction: () -> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse("https://api-test.example/gazer/show?content_key=GAA", "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveFortuneTellerInformation("GAZ", apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }

        fun saveRanking(realmManager: RealmManager, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.fortuneTellerRankingUrl(), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveRanking(apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }

        fun saveCategorySearchFortuneTellers(realmManager: RealmManager, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.searchPageUrl(), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveCategorySearchFortuneTellers(apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }

        /**
         * Refreshes one app's cache in up to three requests: last-update, then contents info, then
         * fortune-teller information. The last-update value stored before the call is kept for
         * comparison and rollback.
         */
        fun saveContentsInfo(realmManager: RealmManager, appCode: String, successAction: ()-> Unit, errorAction: ()-> Unit) {

            val oldLastUpdateDatas = realmManager.getLastUpdate(appCode)
            // An empty string marks "no record", and that also forces the download below.
            val oldLastUpdate = if (oldLastUpdateDatas.isNotEmpty()) oldLastUpdateDatas[0]!!.last_update else ""

            // saveLastUpdate overwrites the stored record before the comparison, which is why the
            // old value is read first.
            CommonMethods.saveLastUpdate(realmManager, appCode,
                    successAction = {
                        val lastUpdateDatas = realmManager.getLastUpdate(appCode)
                        val lastUpdate = if (lastUpdateDatas.isNotEmpty()) lastUpdateDatas[0]!!.last_update else ""
                        if (oldLastUpdate != lastUpdate || oldLastUpdate == "") {
                            // Example: an old value of "A" with a new value of "A" takes the else
                            // branch and makes no requests. An old value of "A" with a new "B", or
                            // an old value of "", downloads.
                            val apiConnectManager = ApiConnectManager()
                            apiConnectManager.getApiResponse(Prefix.contentsInfoUrl(appCode), "YOUR_API_ID", "YOUR_API_PASSWORD", {

                                realmManager.saveContentsInfo(appCode, apiConnectManager.json)

                                // Fortune-teller information is fetched only after contents info
                                // is saved. If it fails, the old last-update is written back so
                                // the next call retries, but the saved contents info stays.
                                CommonMethods.saveFortuneTellerInformation(realmManager, appCode,
                                        successAction = {
                                            successAction()
                                        }, errorAction = {
                                    errorAction()
                                    realmManager.saveLastUpdate(appCode, oldLastUpdate)
                                })
                            }, {
                                // errorAction runs before the old last-update is restored, so a
                                // callback that reads the record right away still sees the new
                                // value.
                                errorAction()
                                realmManager.saveLastUpdate(appCode, oldLastUpdate)
                            })
                        } else {
                            // The last-update value is unchanged, so nothing more is requested and
                            // success is reported.
                            successAction()
                        }
                    }, errorAction = {
                errorAction()
            })
        }

        fun savePreResult(realmManager: RealmManager, appCode: String, itemcd: String, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            apiConnectManager.getApiResponse(Prefix.preResultUrl(appCode, itemcd), "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.savePreResult(apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }


        @Suppress("unused")
        fun saveSearchIndex(realmManager: RealmManager, category: String, successAction: ()-> Unit, errorAction: ()-> Unit) {
            val apiConnectManager = ApiConnectManager()
            val params = mutableListOf(Pair("category", category))
            // Sends the category both through the URL builder and as a request parameter, using
            // the getApiResponse overload that takes parameters.
            apiConnectManager.getApiResponse(Prefix.searchIndexUrl(category), params, "YOUR_API_ID", "YOUR_API_PASSWORD", {
                realmManager.saveSearchIndex(apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }


        /**
         * Posts the profile fields built by getProfilePostFormat and stores the response under
         * itemcd rather than appCode.
         */
        fun saveResult(realmManager: RealmManager, appCode: String, itemcd: String, profileId: Int, successAction: ()-> Unit, errorAction: ()-> Unit) {

            val apiId = "YOUR_API_ID"
            val apiPw = "YOUR_API_PASSWORD"

            val apiConnectManager = ApiConnectManager()
            val url = Prefix.resultUrl(appCode, itemcd)
            // Type erasure means this cast is not checked at run time; the list really holds
            // Pair<String?, String?> elements.
            @Suppress("UNCHECKED_CAST")
            val postParam = getProfilePostFormat(realmManager, profileId) as List<Pair<String, String>>

            apiConnectManager.getApiResponse(url, postParam, apiId, apiPw, {
                realmManager.saveResult(itemcd, apiConnectManager.json)
                successAction()
            }, {
                errorAction()
            })
        }


        /**
         * Builds the request pairs in a fixed order, and each key is looked up in pk.rensaKeys by
         * name.
         */
        fun getProfilePostFormat(realmManager: RealmManager, profileId: Int): List<*> {
            val profileParams = realmManager.getProfile(profileId)

            val pk = ProfileKeys()
            val pf = mutableListOf<Pair<String?, String?>>()

            pf.add(Pair(pk.rensaKeys["FULLNAME"], profileParams.fullName))
            pf.add(Pair(pk.rensaKeys["LASTNAME"], profileParams.lastName))
            pf.add(Pair(pk.rensaKeys["FIRSTNAME"], profileParams.firstName))
            pf.add(Pair(pk.rensaKeys["LASTNAMEKANA"], profileParams.lastNameKana))
            pf.add(Pair(pk.rensaKeys["FIRSTNAMEKANA"], profileParams.firstNameKana))
            // Example: a birthday of "19900215" becomes "1990-02-15". A birthday shorter than
            // eight characters throws StringIndexOutOfBoundsException.
            pf.add(Pair(pk.rensaKeys["BIRTHDAY"], StringBuilder().append(profileParams.birthday.substring(0,4)).append("-").append(profileParams.birthday.substring(4,6)).append("-").
                    append(profileParams.birthday.substring(6,8)).toString()))
            // An unknown birth time is sent as "1200" in place of the stored birthtime.
            pf.add(Pair(pk.rensaKeys["BIRTHTIME"], if (profileParams.birthtimeUnknown == true) "1200" else profileParams.birthtime))
            pf.add(Pair(pk.rensaKeys["FROMPREF"], profileParams.fromPref))
            // Only the literal 男性 is sent as "M"; any other value, empty included, becomes "F".
            pf.add(Pair(pk.rensaKeys["GENDER"], if (profileParams.gender == "男性") "M" else "F"))
            pf.add(Pair(pk.rensaKeys["TARGET_FULLNAME"], profileParams.targetFullName))
            pf.add(Pair(pk.rensaKeys["TARGET_LASTNAME"], profileParams.targetLastName))
            pf.add(Pair(pk.rensaKeys["TARGET_FIRSTNAME"], profileParams.targetFirstName))
            pf.add(Pair(pk.rensaKeys["TARGET_LASTNAMEKANA"], profileParams.targetLastNameKana))
            pf.add(Pair(pk.rensaKeys["TARGET_FIRSTNAMEKANA"], profileParams.targetFirstNameKana))
            // Unlike the user's birthday, an empty target birthday is allowed and sent as an empty
            // string. A non-empty value shorter than eight characters still throws.
            pf.add(Pair(pk.rensaKeys["TARGET_BIRTHDAY"], if (profileParams.targetBirthday != "") StringBuilder().append(profileParams.targetBirthday.substring(0,4)).append("-").
                    append(profileParams.targetBirthday.substring(4,6)).append("-").
                    append(profileParams.targetBirthday.substring(6,8)).toString() else ""))
            pf.add(Pair(pk.rensaKeys["TARGET_BIRTHTIME"], if (profileParams.targetBirthtimeUnknown) "1200" else profileParams.targetBirthtime))
            pf.add(Pair(pk.rensaKeys["TARGET_FROMPREF"], profileParams.targetFromPref))
            // With no target entered (an empty targetGender), this still sends "F".
            pf.add(Pair(pk.rensaKeys["TARGET_GENDER"], if (profileParams.targetGender == "男性") "M" else "F"))

            return pf
        }

    }
}
