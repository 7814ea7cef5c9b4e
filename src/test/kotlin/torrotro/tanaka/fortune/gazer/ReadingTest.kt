/*
 * Walks a paid reading through PreResultActivity, billing, AnimationActivity and ResultActivity
 * under Robolectric. It checks the texts shown, where each button leads, what is posted to the
 * stub API and what is stored. store and result put into the realm and preferences what the
 * earlier screens would have stored, so a test can open any of these screens directly. billing
 * replaces BillingClient's static purchase flow with one that records the product ids it is asked
 * for and answers paid or cancelled, then restores the saved flow. The stub's request log is read
 * from a mark taken before an action, so only the requests that action made are checked.
 */
package torrotro.tanaka.fortune.gazer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import torrotro.tanaka.fortune.gazer.activity.AnimationActivity
import torrotro.tanaka.fortune.gazer.activity.PreResultActivity
import torrotro.tanaka.fortune.gazer.activity.ResultActivity
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager
import java.io.File

/** A reading: pre-result, purchase, appraisal animation and result. */
@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    private val log = File("target/stub-api/requests.log")
    /**
     * The stub writes one JSON object per line; drop(mark) skips the lines that were already there
     * when mark was taken.
     */
    private fun requests(mark: Int) = log.readLines().drop(mark).map { JSONObject(it) }
    private fun JSONObject.path() = getString("path")

    /** Stores what a launch and a menu tap store before PreResultActivity opens. */
    private fun store(code: String, itemcd: String, before: String = "TopActivity", partner: Boolean = true): RealmManager {
        val realm = AppHost.realm()
        // Slides, then the teller's menus and information, then the menu's pre-result are loaded
        // in that order, each with a callback that does nothing.
        AppHost.load { CommonMethods.saveSlideDatas(realm, it, {}) }
        AppHost.load { CommonMethods.saveContentsInfo(realm, code, it, {}) }
        AppHost.load { CommonMethods.savePreResult(realm, code, itemcd, it, {}) }
        // before is recorded as the previous screen, and the tests use it to choose the mode:
        // "Partly + PreResult" gives a trial, "PreResult" the whole reading and "AppraisalHistory"
        // a re-read.
        realm.saveSelectedData(code, itemcd, before, 0)
        // partner decides whether the saved profile includes a partner; most menus here are for
        // two people.
        AppHost.saveProfile(partner)
        return realm
    }

    private fun open(cls: Class<*>) = AppHost.start(Intent(AppHost.app, cls))
    private fun preResult(code: String, itemcd: String) = store(code, itemcd).let { open(PreResultActivity::class.java) }

    /** Stores what AnimationActivity stores for MIO 01 (its and its recommendations' results, SEI's menus), opens ResultActivity. */
    private fun result(before: String): Activity {
        val realm = store("MIO", "01", before)
        AppHost.load { CommonMethods.saveContentsInfo(realm, "SEI", it, {}) }
        // Results for the menu and its two recommendations, all for profile 1; the "02_03" list
        // below names the two recommendations stored here.
        for (itemcd in listOf("02", "03", "01")) AppHost.load { CommonMethods.saveResult(realm, "MIO", itemcd, 1, it, {}) }
        AppHost.prefs().resultRecommendMenus = "02_03"
        return open(ResultActivity::class.java)
    }

    /**
     * Flattens a view and all its descendants depth-first, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()
    /**
     * Non-blank texts under the view with that id, in layout order.
     */
    private fun texts(a: Activity, id: Int) = views(a.findViewById(id)).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }
    /**
     * A body is a text that begins with the profile's name and kana, one for each sub-menu shown
     * with its reading.
     */
    private fun bodies(a: Activity) = texts(a, R.id.subMenuLinearLayout).filter { it.startsWith("山田花子さん（やまだはなこ）") }
    /**
     * Image views in the sub-menu list whose drawable was created from the given resource, such as
     * the trial's mosaic or see-next images.
     */
    private fun images(a: Activity, res: Int) = views(a.findViewById(R.id.subMenuLinearLayout))
            .filter { it is ImageView && it.drawable != null && shadowOf(it.drawable).createdFromResId == res }
    /**
     * Simple class name of the next activity that AppHost.nextStarted reports within 3000 ms, or
     * null if it reports none.
     */
    private fun started() = AppHost.nextStarted(3000)?.component?.className?.substringAfterLast('.')
    /**
     * The selection as appCode, itemcd and beforeViewName, which the tests compare after a tap.
     */
    private fun selection() = AppHost.realm().getSelectedData().run { listOf(appCode, itemcd, beforeViewName) }
    /**
     * Every dialog these tests dismiss is an error or a notice that is closed with its neutral
     * button.
     */
    private fun okDialog() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

    /** Runs block with the billing stand-in answering paid or unpaid; returns the product ids asked for. */
    private fun billing(paid: Boolean, block: () -> Unit): List<String> {
        val asked = mutableListOf<String>()
        val saved = BillingClient.purchaseFlow
        // Records the sku of each purchase request, then answers OK with one purchased purchase,
        // or USER_CANCELED with no purchases.
        BillingClient.purchaseFlow = BillingClient.PurchaseFlow { params ->
            asked.add(params.skuDetails.sku)
            if (paid) BillingClient.BillingResponseCode.OK to listOf(Purchase("token-1", Purchase.PurchaseState.PURCHASED))
            else BillingClient.BillingResponseCode.USER_CANCELED to null
        }
        // Restored in finally, so later tests get the saved flow even if block fails.
        try { block() } finally { BillingClient.purchaseFlow = saved }
        return asked
    }

    @Test
    fun preResultShowsTheMenuAndProfileAndItsButtonsLead() {
        val pre = preResult("MIO", "01")
        // MIO 01 is a two-person menu, so the partner's name and birthday are listed along with
        // the profile.
        assertTrue(AppHost.texts(pre).containsAll(listOf("あの人の本当の気持ち", "¥800", "言葉にしない想いを月が映します",
                "1.", "あの人が今あなたに抱く印象", "4.", "あの人に届くひと言", "名前：山田 花子", "ふりがな：やまだ はなこ",
                "生年月日：1990年04月07日", "性別：女性", "お相手の名前：佐藤 太郎", "お相手の生年月日：1988年11月20日")))
        AppHost.click(pre, "一部を見る")
        assertEquals("AnimationActivity", started())
        // The trial button records "Partly + PreResult", the mode in which the result screen cuts
        // the reading.
        assertEquals(listOf("MIO", "01", "Partly + PreResult"), selection())
        pre.findViewById<View>(R.id.tellerTopButton).performClick()
        assertEquals("MenuListActivity", started())
        pre.findViewById<View>(R.id.appTopButton).performClick()
        assertEquals("TopActivity", started())
    }

    @Test
    fun appraisedAndFreeMenusShowTheAppraiseButtonAloneAndSkipBilling() {
        val realm = store("MIO", "01")
        assertTrue(AppHost.texts(open(PreResultActivity::class.java)).containsAll(listOf("一部を見る", "鑑定する", "¥800")))
        // Menu 02 becomes appraised, and 03 is free at ¥0; for each of them the trial button and
        // the price are hidden.
        realm.saveAppraisalHistory("MIO", "02", 1)
        for ((itemcd, price) in listOf("02" to "¥1200", "03" to "¥0")) {
            realm.saveSelectedData("MIO", itemcd, "TopActivity", 0)
            val pre = open(PreResultActivity::class.java)
            assertFalse(AppHost.texts(pre).any { it == "一部を見る" || it == price })
            // Both menus start the appraisal without asking billing for any product.
            assertEquals(listOf<String>(), billing(false) { AppHost.click(pre, "鑑定する"); assertEquals("AnimationActivity", started()) })
        }
    }

    @Test
    fun thePartnerShowsOnlyForTwoPersonMenusAndIsAskedForWhenMissing() {
        val realm = store("SEI", "01")
        // SEI 01 is a one-person menu, so no partner line shows although the profile has a
        // partner.
        assertFalse(AppHost.texts(open(PreResultActivity::class.java)).any { it.startsWith("お相手") })
        AppHost.load { CommonMethods.saveContentsInfo(realm, "MIO", it, {}) }
        realm.saveSelectedData("MIO", "01", "TopActivity", 0)
        AppHost.saveProfile(partner = false)
        val pre = open(PreResultActivity::class.java)
        assertFalse(AppHost.texts(pre).any { it.startsWith("お相手") })
        AppHost.click(pre, "鑑定する")
        // Without a partner, MIO 01 shows no partner line, and the appraise button raises the
        // missing-profile dialog instead of starting a purchase.
        assertTrue(AppHost.texts(pre).last().startsWith("[dialog] プロフィール情報が不足しています。 このメニューは二人用メニューです。"))
        okDialog()
        assertEquals("RegisterActivity", started())
        assertEquals(listOf("MIO", "01", "PreResult - PreResult"), selection())
    }

    @Test
    fun theProductIdIsThePackageWithTheLowerCasedCodeAndItemcd() {
        val realm = store("MIO", "01")
        AppHost.load { CommonMethods.saveContentsInfo(realm, "NEO", it, {}) }
        // Teller NEO with item "MIO_01" points at MIO's menu 01. The product id is the package
        // plus the lower-cased code and item, torrotro.tanaka.fortune.gazer.mio.01, and after the
        // cancelled purchase the selection reads MIO, 01, "PreResult".
        realm.saveSelectedData("NEO", "MIO_01", "TopActivity", 0)
        val pre = open(PreResultActivity::class.java)
        assertEquals(listOf("torrotro.tanaka.fortune.gazer.mio.01"), billing(false) { AppHost.click(pre, "鑑定する"); AppHost.run(1500) })
        assertEquals(listOf("MIO", "01", "PreResult"), selection())
    }

    @Test
    fun anUnpaidPurchaseLeavesPreResultAndAPaidOneOpensTheAppraisal() {
        val pre = preResult("MIO", "01")
        // A cancelled purchase asks for exactly one product, leaves PreResult open and hides the
        // progress bar again.
        assertEquals(1, billing(false) { AppHost.click(pre, "鑑定する"); AppHost.run(1500) }.size)
        assertFalse(pre.isFinishing)
        assertEquals(View.INVISIBLE, pre.findViewById<View>(R.id.progressBar).visibility)
        billing(true) {
            AppHost.click(pre, "鑑定する")
            assertTrue(AppHost.follow() is AnimationActivity)
        }
        assertTrue(AppHost.follow(20000) is ResultActivity)
    }

    @Test
    fun theAppraisalReportsThePurchaseRecordsItFetchesTheResultsAndOpensResultAfterSevenSeconds() {
        store("MIO", "01", "PreResult")
        // Marks the log so that only the requests made by the appraisal are read.
        val mark = log.readLines().size
        val start = System.currentTimeMillis()
        open(AnimationActivity::class.java)
        assertTrue(AppHost.follow(20000) is ResultActivity)
        assertTrue(System.currentTimeMillis() - start >= 7000)
        val sent = requests(mark)
        // Exactly one purchase report, whose query carries the teller, menu, product id and price
        // of the menu.
        val purchase = sent.single { it.path() == "/gazer/purchase" }.getJSONObject("query")
        assertEquals(listOf("MIO", "01", "torrotro.tanaka.fortune.gazer.mio.01", "800"),
                listOf("content_key", "menu_key", "purchase_id", "price").map { purchase.getString(it) })
        assertEquals(listOf("MIO", "01", 1), AppHost.realm().getAppraisalHistory().single().run { listOf(appCode, itemcd, profileId) })
        val results = sent.filter { it.path().endsWith("/result") }
        // Results are fetched for the menu and both of its recommendations, each posted with the
        // profile's and the partner's full names.
        assertEquals(setOf("01", "02", "03").map { "/gazer/MIO/$it/result" }.toSet(), results.map { it.path() }.toSet())
        assertTrue(results.all { it.getJSONObject("form").run { getString("full_name") == "山田花子" && getString("target_full_name") == "佐藤太郎" } })
    }

    @Test
    fun anEmptySelectionShowsTheConnectionErrorAndGoesBackToPreResult() {
        AppHost.saveProfile()
        // No selection was stored, so the animation screen shows the connection error as soon as
        // it opens.
        val animation = open(AnimationActivity::class.java)
        assertTrue(AppHost.texts(animation).contains("[dialog] サーバーとの通信に失敗しました。 通信環境をお確かめ下さい。"))
        okDialog()
        assertEquals("PreResultActivity", started())
        assertTrue(AppHost.realm().getAppraisalHistory().isEmpty())
    }

    @Test
    fun withoutAProfileTheAppraisalShowsTheConnectionErrorAndPreResultAsksForRegistration() {
        // The profile is deleted after storing, so the appraisal has its menus but no profile.
        store("MIO", "01", "PreResult").deleteProfile()
        open(AnimationActivity::class.java)
        okDialog()
        assertEquals("PreResultActivity", started())
        assertTrue(AppHost.realm().getAppraisalHistory().isEmpty())
        val pre = open(PreResultActivity::class.java)
        // With no profile, the name line shows only its label.
        assertTrue(AppHost.texts(pre).contains("名前："))
        AppHost.click(pre, "鑑定する")
        assertTrue(AppHost.texts(pre).last().startsWith("[dialog] プロフィールが登録されていません。"))
        okDialog()
        assertEquals("RegisterActivity", started())
    }

    @Test
    fun theAnalogySearchReplacesAnAppraisedOrRepeatedRecommendation() {
        val realm = store("SEI", "02", "Partly + PreResult")
        realm.saveAppraisalHistory("SEI", "01", 1)
        // 01 is already appraised and 03 appears twice, so two of the three entries must be
        // replaced.
        realm.getContentsInfo("SEI", "02").recommends = "01_03_03"
        open(AnimationActivity::class.java)
        assertTrue(AppHost.follow(20000) is ResultActivity)
        // the appraised 01 gives way to 02 (same category); the repeated 03 finds no unused unappraised menu, so the appraised 01
        assertEquals("02_03_01", AppHost.prefs().resultRecommendMenus)
    }

    @Test
    fun aTrialResultShowsTheReadingCutWithSeeNextThatStartsAPurchase() {
        val res = result("Partly + PreResult")
        // Lets the screen's posted work run for a second before it is read.
        AppHost.run(1000)
        assertTrue(AppHost.texts(res).containsAll(listOf("あの人の本当の気持ち", "名前：山田 花子", "お相手の名前：佐藤 太郎",
                "あの人が今あなたに抱く印象", "あの人に届くひと言")))
        assertNotNull((res.findViewById<ViewGroup>(R.id.motifLinearLayout).getChildAt(0) as ImageView).drawable)
        // The trial shows three bodies, each cut with "..." before the compatibility part, plus
        // four mosaic images and four see-next images.
        assertEquals(3, bodies(res).size)
        assertTrue(bodies(res).all { it.contains("\n佐藤太郎さん（さとうたろう）") && it.endsWith("...") && !it.contains("相性") })
        assertEquals(4, images(res, R.drawable.mosaic01).size)
        // The recommended menus 02 and 03 are listed, and the new-teller list shows SEI's menus
        // but not this menu.
        assertTrue(texts(res, R.id.recommendLinearLayout).containsAll(listOf("片想いの行方と二人の距離", "あなたの今年の運命")))
        val bri = texts(res, R.id.newFortuneTellerBriLinearLayout)
        assertTrue(bri.containsAll(listOf("星が示すあなたの人生", "二人の結婚相性")) && !bri.contains("あの人の本当の気持ち"))
        val seeNext = images(res, R.drawable.see_next)
        assertEquals(4, seeNext.size)
        // The first see-next image asks billing for this menu's product; when that purchase is
        // cancelled, the result screen stays open.
        assertEquals(listOf("torrotro.tanaka.fortune.gazer.mio.01"), billing(false) { seeNext[0].performClick(); AppHost.run(1500) })
        assertFalse(res.isFinishing)
    }

    @Test
    fun theTrialCutsAtTheMarkerOrAt30PercentAndShowsNothingPastSubMenuThree() {
        val whole = result("PreResult")
        // In whole mode all four bodies keep their compatibility text and the trial marker is
        // removed.
        assertTrue(bodies(whole).size == 4 && bodies(whole).all { it.contains("相性は") && !it.contains("__SEPARATE_S__") })
        assertTrue(images(whole, R.drawable.see_next).isEmpty())
        // Without a marker, the trial cuts at 30 percent: this 10-character body shows its first 3
        // characters plus "...".
        AppHost.realm().getResultSubMenu("01")[1].body = "あいうえおかきくけこ"
        AppHost.realm().saveSelectedData("MIO", "01", "Partly + PreResult", 0)
        val trial = open(ResultActivity::class.java)
        assertTrue(texts(trial, R.id.subMenuLinearLayout).contains("あいう..."))
        // The replaced body no longer starts with the name, so only two bodies are counted, and
        // nothing after sub-menu three is shown.
        assertEquals(2, bodies(trial).size)
    }

    @Test
    fun aReReadFromTheAppraisalHistoryShowsTheWholeReading() {
        val res = result("AppraisalHistory")
        assertTrue(bodies(res).size == 4 && bodies(res).all { it.contains("相性は") && !it.endsWith("...") })
        // A re-read shows every body uncut and neither the see-next nor the mosaic images.
        assertTrue(images(res, R.drawable.see_next).isEmpty() && images(res, R.drawable.mosaic01).isEmpty())
    }

    @Test
    fun theResultLeadsToRecommendedAndNewTellerMenusAndBackOrTop() {
        val res = result("PreResult")
        res.findViewById<View>(R.id.backButton).performClick()
        assertEquals("PreResultActivity", started())
        res.findViewById<View>(R.id.appTopButton).performClick()
        assertEquals("TopActivity", started())
        // Taps on recommended and new-teller menus record "Result" as the previous screen.
        AppHost.click(res, "片想いの行方と二人の距離")
        assertEquals("PreResultActivity", started())
        assertEquals(listOf("MIO", "02", "Result"), selection())
        AppHost.click(res, "星が示すあなたの人生")
        assertEquals("PreResultActivity", started())
        assertEquals(listOf("SEI", "01", "Result"), selection())
        // Opening SEI 01 stores its pre-result in place of MIO's, so the first sub-menu title is
        // SEI's.
        assertEquals("あなたの本質", AppHost.realm().getPreResult().first().subMenuTitle)
    }

    @Test
    fun aPaidSeeNextReadsTheWholeResultNoSoonerThanSevenSecondsWithoutRefetching() {
        val res = result("Partly + PreResult")
        val mark = log.readLines().size
        billing(true) {
            images(res, R.drawable.see_next)[0].performClick()
            assertTrue(AppHost.follow() is AnimationActivity)
        }
        // 6500 ms plus up to 3000 ms inside follow: the whole result must arrive no sooner than
        // the seven-second animation allows.
        AppHost.run(6500)
        val whole = AppHost.follow(3000)
        assertEquals(4, bodies(whole).count { it.contains("相性は") })
        // The results stored for the trial are reused, so no result request is made, but the
        // purchase is still reported.
        assertTrue(requests(mark).none { it.path().endsWith("/result") })
        assertTrue(requests(mark).any { it.path() == "/gazer/purchase" })
    }
}
