/*
 * Robolectric tests that drive the app through AppHost from top into the menu lists, ranking,
 * category and word searches, introductions and back buttons. Most taps only read the next started
 * intent, and only follow builds that activity, so a test can tap several views on one screen in
 * turn. The stored selection, read by sel, links the screens: a tapped row writes appCode, itemcd
 * and the previous screen's name, and back buttons route on that name.
 */
package torrotro.tanaka.fortune.gazer

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import torrotro.tanaka.fortune.gazer.activity.FortuneAppNaviActivity
import torrotro.tanaka.fortune.gazer.activity.IndexSearchActivity
import torrotro.tanaka.fortune.gazer.activity.MenuListActivity
import torrotro.tanaka.fortune.gazer.activity.SearchActivity
import torrotro.tanaka.fortune.gazer.activity.TemplateActivity
import torrotro.tanaka.fortune.gazer.activity.TopActivity
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * Builds the launch screen, then the next activity it opens, which must be TopActivity when a
     * profile is stored, or the cast fails.
     */
    private fun top(): TopActivity {
        AppHost.launch()
        return AppHost.follow() as TopActivity
    }

    /** The simple name of the next activity the app opens. */
    private fun opened(): String? = AppHost.nextStarted()?.component?.className?.substringAfterLast('.')

    /**
     * Returns the simple name of the activity the click starts, or null if none starts within the
     * default ten seconds. The new activity is not built, so the caller stays on the same screen.
     */
    private fun tap(view: View): String? {
        view.performClick()
        return opened()
    }

    /**
     * What the last tapped row stored: appCode, itemcd and beforeViewName, in that order.
     */
    private fun sel() = AppHost.realm().getSelectedData().run { listOf(appCode, itemcd, beforeViewName) }

    private fun View.kids(): List<View> = (this as ViewGroup).run { (0 until childCount).map { getChildAt(it) } }

    /**
     * Texts of direct TextView children, Buttons included. Nested text is not searched.
     */
    private fun View.texts() = kids().filterIsInstance<TextView>().map { it.text.toString() }

    /** Menu rows by title. */
    private fun rows(a: Activity) = a.findViewById<View>(R.id.menusRelativeLayout).kids().associateBy { it.texts()[0] }

    /**
     * True when a direct ImageView child shows a drawable that Robolectric records as made from
     * R.drawable.menu_new.
     */
    private fun View.hasNewBadge() = kids().any { it is ImageView && it.drawable != null &&
            shadowOf(it.drawable).createdFromResId == R.drawable.menu_new }

    /**
     * Finds the first direct child with exactly this text and throws NoSuchElementException if
     * there is none. Infix and binds tighter than !=, so this tests (paintFlags and flag) != 0.
     */
    private fun View.isStruck(text: String) = kids().filterIsInstance<TextView>().first { it.text == text }.paintFlags and
            Paint.STRIKE_THRU_TEXT_FLAG != 0

    /** Taps slide i (SEI, MIO, RIN) and opens that teller's menus. */
    private fun slide(top: Activity, i: Int): MenuListActivity {
        top.findViewById<View>(R.id.slideRelativeLayout).kids()[i].performClick()
        return AppHost.follow() as MenuListActivity
    }

    /**
     * Top shows five new items, category headers between their menus, and the ranking. Each tap
     * then checks the screen it opens and the selection it stores.
     */
    @Test
    fun topListsItsMenusAndLeadsToEachScreen() {
        AppHost.saveProfile()
        val top = top()
        assertEquals(5, top.findViewById<View>(R.id.newRelativeLayout).kids().size)
        // Header children are bare TextViews, and menu rows are groups whose first text is the
        // title, so both map to one string.
        assertEquals(listOf("カテゴリ：あの人の気持ち", "あの人の本当の気持ち", "カテゴリ：人生", "星が示すあなたの人生", "カテゴリ：恋の行方", "恋の行方数秘鑑定"),
                top.findViewById<View>(R.id.briRelativeLayout).kids().map { (it as? TextView)?.text?.toString() ?: it.texts()[0] })
        val ranking = top.findViewById<View>(R.id.rankingRelativeLayout)
        // Ranking rows read "1.name" with no space, unlike the ranking screen's "1. name".
        assertEquals(AppHost.realm().getRanking().mapIndexed { i, r -> "${i + 1}.${r.name}" }, ranking.texts())
        assertEquals(3, ranking.kids().filterIsInstance<ImageView>().size)
        assertTrue(AppHost.texts(top).containsAll(listOf("恋愛", "結婚", "仕事", "人生", "相性", "復縁", "無料")))
        assertEquals(Prefix.advertisingUrl(1), shadowOf(top.findViewById<WebView>(R.id.advertising)).lastLoadedUrl)

        assertEquals("MenuListActivity", tap(top.findViewById<View>(R.id.slideRelativeLayout).kids()[1]))
        assertEquals(listOf("MIO", "", "TopActivity"), sel())
        assertEquals("MenuListActivity", tap(ranking.kids()[2]))
        assertEquals(AppHost.realm().getRanking()[1]!!.appCode, sel()[0])
        AppHost.click(top, "仕事")
        assertEquals("SearchActivity", opened())
        // Tapping the 仕事 category stores 3 as the search category id.
        assertEquals(3, AppHost.prefs().searchCategoryId)
        assertEquals("MenuListActivity", tap(top.findViewById(R.id.newSeeMoreButton)))
        assertEquals("NEO", sel()[0])
        assertEquals("RankingActivity", tap(top.findViewById(R.id.rankingSeeMoreButton)))
        assertEquals("LaunchActivity", tap(top.findViewById(R.id.topBarUpdateButton)))
        assertEquals("MyPageActivity", tap(top.findViewById(R.id.myPageButton)))
        assertEquals("FortuneAppNaviActivity", tap(top.findViewById(R.id.osusumeBtn)))
        AppHost.click(top, "仕事運と隠れた才能")
        assertEquals("PreResultActivity", opened())
        // A top-screen menu tap stores both the teller and the item code 02.
        assertEquals(listOf("SEI", "02", "TopActivity"), sel())
    }

    /**
     * Coming back within two hours starts nothing, and at exactly two hours TopActivity starts
     * LaunchActivity again.
     */
    @Test
    fun topRelaunchesOnlyAfterTwoHoursAway() {
        AppHost.saveProfile()
        AppHost.launch()
        // Built directly, not through follow, to keep the controller for the lifecycle calls in
        // backAfter.
        val top = Robolectric.buildActivity(TopActivity::class.java, AppHost.nextStarted()).setup()
        fun backAfter(ms: Long): String? {
            top.pause().stop()
            // Moves beforeDate ms into the past before restart, so no real waiting is needed.
            top.get().beforeDate = Date(System.currentTimeMillis() - ms)
            top.restart()
            return shadowOf(AppHost.app).nextStartedActivity?.component?.className
        }
        // 7_199_000 ms is one second short of 7_200_000 ms, which is two hours.
        assertNull(backAfter(7_199_000))
        assertEquals("torrotro.tanaka.fortune.gazer.activity.LaunchActivity", backAfter(7_200_000))
    }

    /**
     * Slides must advance while top lives and stop once it is destroyed.
     */
    @Test
    fun theSlidesTurnEveryThreeSecondsUntilTopIsDestroyed() {
        AppHost.saveProfile()
        AppHost.launch()
        val top = Robolectric.buildActivity(TopActivity::class.java, AppHost.nextStarted()).setup()
        val slides = top.get().findViewById<HorizontalScrollView>(R.id.slideScrollView)
        // a drawn frame runs computeScroll, which carries a smooth scroll on
        fun shown() = slides.apply { computeScroll() }.scrollX / Prefix.displaySize.x
        // Four seconds covers at least one three-second turn, and run fails if any activity starts
        // meanwhile.
        AppHost.run(4000)
        top.pause().stop().destroy()
        // One more second passes before the count is taken, so a scroll started just before
        // destroy can finish first.
        AppHost.run(1000)
        // With a 1080-pixel-wide screen, scrollX 2160 gives slide 2.
        val turned = shown()
        assertTrue(turned > 0)
        AppHost.run(4000)
        assertEquals(turned, shown())
    }

    @Test
    fun menuListShowsTheTellersMenusRecordsTheVisitAndLeadsOn() {
        AppHost.saveProfile()
        val top = top()
        val mio = slide(top, 1)
        assertEquals(listOf("あの人の本当の気持ち", "片想いの行方と二人の距離", "あなたの今年の運命"), rows(mio).keys.toList())
        val iconSize = Prefix.displaySize.x / 5
        // MIO's row icons are not the fifth-of-screen size that RIN's icons get.
        assertNotEquals(iconSize, rows(mio).values.first().kids()[0].layoutParams.width)
        assertEquals("FortuneTellerActivity", tap(mio.findViewById(R.id.fortuneTellerButton)))
        assertEquals("DivinationIntroductionActivity", tap(mio.findViewById(R.id.divinationIntroductionButton)))
        AppHost.click(mio, "あの人の本当の気持ち")
        assertEquals("PreResultActivity", opened())
        assertEquals(listOf("MIO", "01"), sel().take(2))
        slide(top, 0)
        slide(top, 1)
        // category 10: icons and no teller buttons, and no history
        val rin = slide(top, 2)
        assertEquals(iconSize, rows(rin).values.first().kids()[0].layoutParams.width)
        // A zero-height button row hides the teller and introduction buttons for RIN.
        assertEquals(0, rin.findViewById<View>(R.id.buttonLinear).layoutParams.height)
        // MIO, visited twice, appears once and keeps its place, and RIN adds no entry.
        assertEquals(listOf("MIO", "SEI"), AppHost.realm().getReadingFortuneTellerHistory().map { it.appCode })
        // NEO lists campaign items: a tap loads that teller's menu
        top.findViewById<View>(R.id.newSeeMoreButton).performClick()
        val neo = AppHost.follow()
        assertEquals(9, rows(neo).size)
        AppHost.click(neo, "恋の行方数秘鑑定")
        assertEquals("PreResultActivity", opened())
        assertEquals(listOf("RIN", "02"), sel().take(2))
    }

    @Test
    fun menusListOnlyOpenOnesWithNewBadgePricesAndAppraisedMarks() {
        AppHost.saveProfile()
        val realm = AppHost.realm()
        // A second profile is saved after the first, and the expectations below treat its history
        // as the one that counts.
        realm.saveProfile(ProfileParams(id = 2, fullName = "鈴木一郎"))
        realm.saveAppraisalHistory("MIO", "01", 2)
        // appraised with an earlier profile only
        realm.saveAppraisalHistory("MIO", "02", 1)
        val top = top()
        // On top, the MIO 01 row shows the appraised mark instead of a price.
        assertEquals(listOf("あの人の本当の気持ち", "2人用　あの人の気持ち", "鑑定済み"), top.findViewById<View>(R.id.briRelativeLayout).kids()[1].texts())
        val mio = rows(slide(top, 1))
        // 04 has closed
        assertEquals(listOf("あの人の本当の気持ち", "片想いの行方と二人の距離", "あなたの今年の運命"), mio.keys.toList())
        assertEquals(listOf("あの人の本当の気持ち", "2人用　あの人の気持ち", "鑑定済み"), mio.getValue("あの人の本当の気持ち").texts())
        // MIO 02 was appraised only with profile 1, so it still shows its price.
        assertEquals(listOf("片想いの行方と二人の距離", "2人用　片想い", "¥1200"), mio.getValue("片想いの行方と二人の距離").texts())
        assertEquals(listOf(false, false, true), mio.values.map { it.hasNewBadge() })
        val sei = rows(slide(top, 0))
        // 04 is not open yet
        assertEquals(listOf("星が示すあなたの人生", "仕事運と隠れた才能", "運命の出会いはいつ"), sei.keys.toList())
        val work = sei.getValue("仕事運と隠れた才能")
        assertEquals(listOf("仕事運と隠れた才能", "1人用　仕事", "¥800", "¥1000"), work.texts())
        // The old price is struck through and the current one is not.
        assertTrue(work.isStruck("¥1000"))
        assertFalse(work.isStruck("¥800"))
    }

    /**
     * With no stored profile, the launch lands on the first-open screen, whose return button leads
     * to top.
     */
    @Test
    fun withoutAProfileMenuTapsOpenRegister() {
        AppHost.launch()
        AppHost.click(AppHost.follow(), "トップへ戻る")
        val top = AppHost.follow()
        // Menu taps need a profile, so both top and the new-items list open registration instead.
        AppHost.click(top, "仕事運と隠れた才能")
        assertEquals("RegisterActivity", opened())
        top.findViewById<View>(R.id.newSeeMoreButton).performClick()
        AppHost.click(AppHost.follow(), "名前に宿る二人の宿縁")
        assertEquals("RegisterActivity", opened())
    }

    @Test
    fun introductionsShowTheHtmlTextsAndLeadBackToTheMenuList() {
        AppHost.saveProfile()
        val top = top()
        val mio = slide(top, 1)
        mio.findViewById<View>(R.id.fortuneTellerButton).performClick()
        val teller = AppHost.follow()
        val intro = teller.findViewById<TextView>(R.id.introductionText)
        // MIO's text keeps its line breaks and is centred.
        assertEquals("月詠みお\n月の光に導かれて二十年。\nあなたの恋をそっと照らします。", intro.text.toString().trim())
        assertEquals(View.TEXT_ALIGNMENT_CENTER, intro.textAlignment)
        assertEquals("MenuListActivity", tap(teller.findViewById(R.id.backButton)))
        mio.findViewById<View>(R.id.divinationIntroductionButton).performClick()
        val divination = AppHost.follow()
        assertEquals("月齢と生年月日を重ね合わせる独自の月読み鑑定です。", divination.findViewById<TextView>(R.id.introductionText).text.toString().trim())
        assertEquals("MenuListActivity", tap(divination.findViewById(R.id.backButton)))
        slide(top, 0).findViewById<View>(R.id.fortuneTellerButton).performClick()
        val sei = AppHost.follow().findViewById<TextView>(R.id.introductionText)
        val text = sei.text as android.text.Spanned
        // SEI's HTML text keeps its link as a URLSpan, and LinkMovementMethod makes it tappable.
        // That text is not centred.
        assertEquals(listOf("https://app.contents.example/sei/about"), text.getSpans(0, text.length, URLSpan::class.java).map { it.url })
        assertTrue(sei.movementMethod is LinkMovementMethod)
        assertNotEquals(View.TEXT_ALIGNMENT_CENTER, sei.textAlignment)
    }

    @Test
    fun rankingNumbersEveryTellerAndOpensTheirMenus() {
        AppHost.saveProfile()
        top().findViewById<View>(R.id.rankingSeeMoreButton).performClick()
        val ranking = AppHost.follow()
        val tellers = AppHost.realm().getRanking()
        val shown = tellers.mapIndexed { i, r -> "${i + 1}. ${r.name}" }
        // Only rows matching "digits, dot, space" are compared, so other texts on the screen are
        // ignored.
        assertEquals(shown, AppHost.texts(ranking).filter { it.matches(Regex("\\d+\\. .*")) })
        AppHost.click(ranking, shown[1])
        assertEquals("MenuListActivity", opened())
        assertEquals(listOf(tellers[1]!!.appCode, "", "RankingActivity"), sel())
        // Back from ranking goes to top and finishes the ranking screen.
        assertEquals("TopActivity", tap(ranking.findViewById(R.id.backButton)))
        assertTrue(ranking.isFinishing)
    }

    @Test
    fun categorySearchListsTheCategorysTellers() {
        AppHost.saveProfile()
        AppHost.click(top(), "仕事")
        val search = AppHost.follow()
        val texts = AppHost.texts(search)
        assertTrue("星宮セイラ" in texts)
        assertFalse("月詠みお" in texts || "鈴音" in texts)
        AppHost.click(search, "星宮セイラ")
        assertEquals("MenuListActivity", opened())
        assertEquals(listOf("SEI", "", "SearchActivity"), sel())
    }

    @Test
    fun backRoutesByThePreviousScreen() {
        // Stores MIO with the given previous-screen name, starts the screen fresh and returns what
        // its back button opens.
        fun back(screen: Class<out Activity>, before: String): String? {
            AppHost.realm().saveSelectedData("MIO", "", before, 0)
            return tap(AppHost.start(Intent(AppHost.app, screen)).findViewById(R.id.backButton))
        }
        assertEquals("ReadingFortuneTellerHistoryActivity", back(MenuListActivity::class.java, "ReadingFortuneTellerHistory"))
        // ReadingFortuneTellerHistory and SearchActivity reopen those screens, while
        // activity.IndexSearchActivity and RankingActivity lead to top.
        assertEquals("TopActivity", back(MenuListActivity::class.java, "activity.IndexSearchActivity"))
        assertEquals("SearchActivity", back(MenuListActivity::class.java, "SearchActivity"))
        assertEquals("TopActivity", back(MenuListActivity::class.java, "RankingActivity"))
        assertEquals("TopActivity", back(SearchActivity::class.java, "Top"))
        assertEquals("MyPageActivity", back(SearchActivity::class.java, "MyPage"))
    }

    @Test
    fun indexSearchListsTheIndexMenusHoldingEveryWord() {
        AppHost.saveProfile()
        // load runs the looper until saveSearchIndex calls its success action, so the index is
        // stored before any search.
        AppHost.load { CommonMethods.saveSearchIndex(AppHost.realm(), "all", it, {}) }
        fun search(words: String): Activity {
            AppHost.prefs().searchWord = words
            return AppHost.start(Intent(AppHost.app, IndexSearchActivity::class.java))
        }
        assertEquals(11, rows(search("")).size)
        // Words split on the space must all appear, and each of these titles holds both の and 二人.
        val found = search("の 二人")
        assertEquals(listOf("片想いの行方と二人の距離", "二人の結婚相性", "名前に宿る二人の宿縁"), rows(found).keys.toList())
        AppHost.click(found, "名前に宿る二人の宿縁")
        assertEquals("PreResultActivity", opened())
        // The stored previous-screen name is activity.IndexSearchActivity, the value whose back
        // route leads to top.
        assertEquals(listOf("RIN", "01", "activity.IndexSearchActivity"), sel())
        found.findViewById<View>(R.id.backButton).performClick()
        assertTrue(found.isFinishing)
    }

    @Test
    fun savingTheIndexAgainReplacesTheOldIndex() {
        AppHost.saveProfile()
        // Saving all, then 人生, then all again must leave one copy of the index, eleven rows,
        // rather than adding rows.
        for (category in listOf("all", "人生", "all")) AppHost.load { CommonMethods.saveSearchIndex(AppHost.realm(), category, it, {}) }
        AppHost.prefs().searchWord = "人生"
        val found = AppHost.start(Intent(AppHost.app, IndexSearchActivity::class.java))
        assertEquals(11, AppHost.realm().getSearchIndex().size)
        // Only one menu title contains 人生.
        assertEquals(1, found.findViewById<View>(R.id.menusRelativeLayout).kids().size)
    }

    @Test
    fun appNaviLoadsItsPageAndBackFinishes() {
        val navi = AppHost.start(Intent(AppHost.app, FortuneAppNaviActivity::class.java))
        assertEquals("https://app.example/osusume/osusumes", shadowOf(navi.findViewById<WebView>(R.id.appNaviContent)).lastLoadedUrl)
        navi.findViewById<View>(R.id.backButton).performClick()
        assertTrue(navi.isFinishing)
    }

    @Test
    fun templateOpensOnTheMenuListLayout() {
        val template = AppHost.start(Intent(AppHost.app, TemplateActivity::class.java))
        // The template starts with no menu rows but shows the menu-list title.
        assertEquals(0, template.findViewById<ViewGroup>(R.id.menusRelativeLayout).childCount)
        assertTrue("メニュー一覧" in AppHost.texts(template))
    }
}
