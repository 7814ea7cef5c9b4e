/*
 * Drives MyPageActivity and the screens it opens under Robolectric. It checks which activity or
 * intent each button starts, how the appraisal and browsing histories order and reopen entries,
 * and when the server's launch notice appears. It also covers the push-registration request and
 * the error shown when no request gets through. The helpers share the main looper: until and tap
 * advance it so posted work and network callbacks run, dialog reads the latest AlertDialog that is
 * still showing, and next pops the next started activity from the application shadow. notice and
 * the last test replace FuelManager's global client and restore it in finally, so later tests get
 * the original client back.
 */
package torrotro.tanaka.fortune.gazer

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import torrotro.tanaka.fortune.gazer.activity.*
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.gcm.RegistrationIntentService
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams
import java.io.File
import java.net.ConnectException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyPageTest {

    /**
     * A getter rather than a stored value, so each access reads AppHost.app as it is at that
     * moment.
     */
    private val app get() = AppHost.app

    /** Runs the main looper in step with the clock until done() holds, or fails. */
    private fun until(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            // The condition is checked before any looper step, so one that already holds returns
            // at once; once the deadline passes the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Both steps are needed: idleFor runs the main-thread tasks due within the next 50 ms
            // of the shadow clock, and the real sleep gives work on other threads time to finish.
            // With the default 10000 ms this allows about 200 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** Loads a teller's menus and information, as the screens do before opening its menu list. */
    private fun load(code: String) {
        // The value AppHost.load supplies is handed to saveContentsInfo for the given code; the
        // last callback throws, so if saveContentsInfo calls it the test fails with "load" and the
        // code.
        AppHost.load { CommonMethods.saveContentsInfo(AppHost.realm(), code, it, { throw AssertionError("load $code") }) }
    }

    /**
     * Null both before any AlertDialog is shown and after the latest one is dismissed. This lets
     * callers poll with until { dialog() != null } and assert that none is showing.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** Taps a button of the showing dialog. */
    private fun tap(button: Int) {
        // Throws if no dialog is showing; the 100 ms idle lets the main looper run what the click
        // posted, such as the dismissal and any activity start.
        dialog()!!.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Consumes the recorded intent, so successive calls see successive starts; it throws when
     * nothing was started or the intent has no component.
     */
    private fun next(): String = shadowOf(app).nextStartedActivity.component!!.className

    /** Runs block while the server's GAA notice carries text and target. */
    private fun notice(text: String, target: String, block: () -> Unit) {
        // Kept so the wrapper can delegate every request to it and finally can put it back.
        val client = FuelManager.instance.client
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request): Response = client.executeRequest(request).let { r ->
                if (!request.url.toString().endsWith("content_key=GAA")) return r
                // Swaps the notice text and the quoted "RIN" target that the stub returns by
                // default for the given values. Because the target is written inside the quotes, a
                // URL such as the one in the notice-rules test becomes a JSON string value.
                val body = String(r.data).replace("新しい占い師が登場しました", text).replace("\"RIN\"", "\"$target\"").toByteArray()
                // The response is rebuilt with the new length because the replacement changes the
                // byte count; the body supplier opens a fresh stream over the bytes on every call.
                Response(r.url, r.statusCode, r.responseMessage, r.headers, body.size.toLong(), DefaultBody.from({ body.inputStream() }, { body.size.toLong() }))
            }
        }
        try { block() } finally { FuelManager.instance.client = client }
    }

    @Test
    fun myPageButtonsOpenTheirScreens() {
        // A saved profile is needed for the profile-change button to show its names on
        // RegisterActivity at the end.
        AppHost.saveProfile()
        val page = AppHost.start(Intent(app, MyPageActivity::class.java))
        page.findViewById<View>(R.id.appTopButton).performClick()
        assertEquals(TopActivity::class.java.name, next())
        // These three buttons are checked only by the class of the activity each starts.
        for ((text, screen) in listOf("鑑定履歴" to AppraisalHistoryActivity::class, "閲覧履歴" to ReadingFortuneTellerHistoryActivity::class, "リンク" to FortuneAppNaviActivity::class)) {
            AppHost.click(page, text)
            assertEquals(screen.java.name, next())
        }
        AppHost.click(page, "お問い合わせ")
        // The inquiry button starts a mail intent with no component, so the intent is read
        // directly rather than through next().
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("問い合わせ：FortuneGazer", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("◆端末情報： 【${Build.DEVICE}】　Android ${Build.VERSION.RELEASE}\n"))
        assertFalse(body.contains("<description>"))
        AppHost.click(page, "カテゴリ検索")
        AppHost.click(page, "相性")
        // Choosing the category-search entry and then a category opens SearchActivity and stores
        // searchCategoryId 5 in the preferences.
        val search = AppHost.follow()
        assertTrue(search is SearchActivity)
        assertEquals(5, AppHost.prefs().searchCategoryId)
        assertTrue(AppHost.texts(search).contains("鈴音"))
        AppHost.click(page, "プロフィール変更")
        val register = AppHost.follow()
        assertTrue(register is RegisterActivity)
        assertEquals("山田", register.findViewById<EditText>(R.id.lastName).text.toString())
        assertEquals("はなこ", register.findViewById<EditText>(R.id.firstNameKana).text.toString())
    }

    @Test
    fun appraisalHistoryListsNewestFirstAndReReadsWithThatReadingsProfile() {
        AppHost.saveProfile()
        AppHost.launch()
        val top = AppHost.follow()
        // SEI's menus are stored so the history can show the titles of the readings saved below.
        load("SEI")
        AppHost.realm().apply {
            // two readings with profile 1, then the profile is changed
            saveAppraisalHistory("SEI", "03", 1)
            saveAppraisalHistory("SEI", "01", 1)
            saveProfile(ProfileParams(id = 2, fullName = "鈴木一郎", lastName = "鈴木", firstName = "一郎", lastNameKana = "すずき",
                    firstNameKana = "いちろう", birthday = "19850101", birthtime = "1200", gender = "男性"))
        }
        top.findViewById<View>(R.id.myPageButton).performClick()
        val page = AppHost.follow()
        AppHost.click(page, "鑑定履歴")
        val history = AppHost.follow()
        val texts = AppHost.texts(history)
        // Item 01 was saved after 03, so its title must be present and come before 03's title,
        // which shows that the newest entry is listed first.
        assertTrue(texts.indexOf("星が示すあなたの人生") in 0 until texts.indexOf("運命の出会いはいつ"))
        AppHost.click(history, "運命の出会いはいつ")
        assertTrue(AppHost.follow() is AnimationActivity)
        // The longer wait covers the animation screen's delay before it opens the result.
        val result = AppHost.follow(20000)
        assertTrue(result is ResultActivity)
        // The re-read names the owner of profile 1, which is stored with the reading, not the
        // profile 2 saved afterwards.
        assertTrue(AppHost.texts(result).any { it.contains("山田花子さん") })
        assertFalse(AppHost.texts(result).any { it.contains("鈴木一郎さん") })
        history.findViewById<View>(R.id.backButton).performClick()
        assertTrue(AppHost.follow() is MyPageActivity)
    }

    @Test
    fun browsingHistoryListsTellersNewestFirstOnceAndOpensTheirMenus() {
        AppHost.saveProfile()
        listOf("MIO", "SEI", "RIN").forEach { load(it) }
        // RIN (category 10) is not recorded
        for (code in listOf("MIO", "SEI", "RIN", "MIO")) {
            // Each start of MenuListActivity with a selected teller is a browse; MIO is browsed a
            // second time last.
            AppHost.realm().saveSelectedData(code, "", "TopActivity", 0)
            AppHost.start(Intent(app, MenuListActivity::class.java))
        }
        val history = AppHost.start(Intent(app, ReadingFortuneTellerHistoryActivity::class.java))
        val names = listOf("月詠みお", "星宮セイラ", "鈴音")
        // MIO appears once, ahead of SEI, even though it was browsed twice; RIN does not appear at
        // all.
        assertEquals(listOf("月詠みお", "星宮セイラ"), AppHost.texts(history).filter { it in names })
        AppHost.click(history, "星宮セイラ")
        assertTrue(AppHost.follow() is MenuListActivity)
        // Tapping an entry stores its code as the selection before the menu list opens.
        assertEquals("SEI", AppHost.realm().getSelectedData().appCode)
        history.findViewById<View>(R.id.backButton).performClick()
        assertTrue(AppHost.follow() is MyPageActivity)
    }

    @Test
    fun aChangedNoticeShowsOnceAfterLaunchAndOkOpensItsTeller() {
        AppHost.saveProfile()
        // The stored notice and target differ from what the stub sends, so the fetched notice
        // counts as changed.
        AppHost.prefs().apply { activationCount = 1; pushDescription = "前のお知らせ"; pushUrl = "SEI" }
        AppHost.launch()
        val top = AppHost.follow()
        assertTrue(top is TopActivity)
        until { dialog() != null }
        // Runs a further second so that a second dialog, had one been shown, would be counted
        // below.
        AppHost.run(1000)
        // shown on Top only, not on the launch screen
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(AppHost.texts(top).contains("[dialog] 新しい占い師が登場しました"))
        tap(AlertDialog.BUTTON_POSITIVE)
        assertTrue(AppHost.follow() is MenuListActivity)
        // OK stores the notice's target, RIN, as the selected teller before opening its menu list.
        assertEquals("RIN", AppHost.realm().getSelectedData().appCode)
        AppHost.run(1500)
        // Still one dialog after another 1500 ms, so opening the menu list does not bring the
        // notice back.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noticeRulesFirstStartStoresNoneShowsNothingAnUrlOpensInTheBrowser() {
        AppHost.prefs().apply { activationCount = 1; pushDescription = "前のお知らせ" }
        AppHost.start(Intent(app, MyPageActivity::class.java))
        // Starting MyPage fetches the notice and overwrites the stored text and target with the
        // stub's.
        until { AppHost.prefs().pushDescription == "新しい占い師が登場しました" }
        assertEquals("RIN", AppHost.prefs().pushUrl)
        AppHost.prefs().activationCount = 2
        // With the notice text "none" no dialog appears, even though the text differs from the
        // stored one.
        notice("none", "https://app.contents.example/news") {
            AppHost.start(Intent(app, MyPageActivity::class.java))
            AppHost.run(1500)
            assertEquals(null, dialog())
        }
        notice("お知らせ", "https://app.contents.example/news") {
            AppHost.start(Intent(app, MyPageActivity::class.java))
            until { dialog() != null }
        }
        // The client is restored by now, and OK on a URL target starts an ACTION_VIEW intent for
        // that URL instead of a teller's menu list.
        tap(AlertDialog.BUTTON_POSITIVE)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://app.contents.example/news", view.dataString)
    }

    @Test
    fun launchStartsThePushRegistrationWhichPostsTheToken() {
        AppHost.launch()
        val intent = shadowOf(app).nextStartedService
        assertEquals(RegistrationIntentService::class.java.name, intent.component!!.className)
        // Robolectric records started services without running them, so the test creates the
        // service from the recorded intent and sends it one start command.
        Robolectric.buildService(RegistrationIntentService::class.java, intent).create().startCommand(0, 1)
        // Requests a token with the same sender id and scope, to match against the one posted to
        // the stub.
        val token = InstanceID.getInstance(app).getToken(Prefix.gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE)
        val log = File("target/stub-api/requests.log")
        until {
            // Each log line is a JSON object; the wait ends once a request to the register path
            // carries that token in its form.
            log.readLines().map { JSONObject(it) }.any {
                it.getString("path") == "/GCMServer/register" && it.getJSONObject("form").optString("token") == token
            }
        }
        AppHost.follow()
    }

    @Test
    fun historyTapsWithTheServerUnreachableShowTheErrorAndStayTappable() {
        AppHost.saveProfile()
        load("SEI")
        AppHost.realm().saveReadingFortuneTellerHistory("SEI")
        val client = FuelManager.instance.client
        FuelManager.instance.client = object : Client {
            // Every request throws ConnectException, so each network call fails as if the server
            // could not be reached.
            override fun executeRequest(request: Request): Response = throw ConnectException("no server")
        }
        try {
            val history = AppHost.start(Intent(app, ReadingFortuneTellerHistoryActivity::class.java))
            AppHost.click(history, "星宮セイラ")
            AppHost.run(1000)
            assertTrue(AppHost.texts(history).contains("[dialog] サーバーとの通信に失敗しました。 通信環境をお確かめ下さい。"))
            // After the neutral button dismisses the error, the progress bar must be hidden again
            // so that the entry can be tapped once more.
            tap(AlertDialog.BUTTON_NEUTRAL)
            assertEquals(View.INVISIBLE, history.findViewById<View>(R.id.progressBar).visibility)
        } finally {
            FuelManager.instance.client = client
        }
    }
}
