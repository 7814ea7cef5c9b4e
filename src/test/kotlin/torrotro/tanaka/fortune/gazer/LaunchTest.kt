/*
 * Robolectric tests of app start-up through AppHost. The launch screen runs its start-up loading,
 * then opens the first-open menu screen when no profile is stored, or top when one is. The tests
 * check the stored rows and preferences the start-up leaves, the error block shown when the server
 * cannot be reached, and where the first-open screen's buttons lead.
 */
package torrotro.tanaka.fortune.gazer

import android.os.Looper
import android.view.View
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import torrotro.tanaka.fortune.gazer.activity.FirstOpenSelectionActivity
import torrotro.tanaka.fortune.gazer.activity.LaunchActivity
import torrotro.tanaka.fortune.gazer.activity.RegisterActivity
import torrotro.tanaka.fortune.gazer.activity.TopActivity
import java.net.ConnectException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Fails unless launch shows LaunchActivity with a support action bar and a hidden error block,
     * then follows to the first-open screen.
     */
    private fun firstOpen(): FirstOpenSelectionActivity {
        val launch = AppHost.launch()
        assertTrue(launch is LaunchActivity)
        // the AppCompat theme gives it the support action bar
        assertNotNull((launch as LaunchActivity).supportActionBar)
        // the launch screen shows, its error block still hidden
        assertEquals(0f, launch.findViewById<View>(R.id.errorMessageRelativeLayout).alpha)
        return AppHost.follow() as FirstOpenSelectionActivity
    }

    @Test
    fun firstLaunchRunsTheStartUpAndListsTheFirstOpenMenus() {
        val selection = firstOpen()
        val realm = AppHost.realm()
        assertTrue(realm.getSlide().isNotEmpty())
        assertTrue(realm.getContentsInfo("NEO").isNotEmpty())
        assertTrue(realm.getContentsInfo("FAV").isNotEmpty())
        assertTrue(realm.getRanking().isNotEmpty())
        // Each '|'-separated entry of ZZZ's simpleIntro is '_'-separated, and field 4 is the menu
        // title the screen must show.
        val menus = realm.getFortuneTellerInformation("ZZZ").simpleIntro.split("|").map { it.split("_")[4] }
        assertTrue(menus.isNotEmpty())
        assertTrue(AppHost.texts(selection).containsAll(menus))
        // The first launch counts as one activation.
        assertEquals(1, AppHost.prefs().activationCount)
        assertTrue(AppHost.prefs().showAdFlag)
    }

    @Test
    fun aSecondStartUpWaitsForItsOwnData() {
        val launch = AppHost.launch() as LaunchActivity
        AppHost.follow()
        var slides = -1
        // The second start-up run calls its callback only once slides are stored, so the count
        // read inside it is above zero.
        AppHost.load { done -> launch.startUpProcessing.main(AppHost.realm(), AppHost.prefs()) { slides = AppHost.realm().getSlide().size; done() } }
        assertTrue(slides > 0)
    }

    @Test
    fun aStoredProfileLeadsToTop() {
        AppHost.saveProfile()
        AppHost.launch()
        assertTrue(AppHost.follow() is TopActivity)
    }

    @Test
    fun anUnreachableServerFadesInTheErrorBlockWhoseOkWaitsForIt() {
        val client = FuelManager.instance.client
        // Every request fails with ConnectException, as when no server answers. The shared client
        // is restored in finally so later tests use the previous one.
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request): Response = throw ConnectException("no server")
        }
        try {
            val launch = AppHost.launch()
            AppHost.run(1000)
            val errorBlock = launch.findViewById<View>(R.id.errorMessageRelativeLayout)
            // After one second the block is still fully transparent.
            assertEquals(0f, errorBlock.alpha)
            // not shown yet: OK does nothing (a tap that exited would end this run)
            launch.findViewById<View>(R.id.okButton).performClick()
            // Eight more seconds let the fade finish to full opacity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
            assertEquals(1f, errorBlock.alpha)
            assertTrue(AppHost.texts(launch).contains("サーバーとの通信に失敗しました。"))
            // The early OK tap did not finish the screen.
            assertFalse(launch.isFinishing)
        } finally {
            FuelManager.instance.client = client
        }
    }

    @Test
    fun theFirstOpenReturnButtonEndsTheFirstOpenFortuneAndOpensTop() {
        val selection = firstOpen()
        AppHost.click(selection, "トップへ戻る")
        // Returning to top marks the first-open fortune as ended.
        assertTrue(AppHost.prefs().isEndedFirstOpenFortune)
        assertTrue(AppHost.follow() is TopActivity)
    }

    @Test
    fun aFirstOpenMenuOpensRegisterWithThatMenuSelected() {
        val selection = firstOpen()
        val entry = AppHost.realm().getFortuneTellerInformation("ZZZ").simpleIntro.split("|")[1].split("_")
        AppHost.click(selection, entry[4])
        assertTrue(AppHost.follow() is RegisterActivity)
        val selected = AppHost.realm().getSelectedData()
        // Fields 0 and 3 of the tapped entry become the stored appCode and itemcd.
        assertEquals(listOf(entry[0], entry[3]), listOf(selected.appCode, selected.itemcd))
        // Choosing a menu does not end the first-open fortune.
        assertFalse(AppHost.prefs().isEndedFirstOpenFortune)
    }
}
