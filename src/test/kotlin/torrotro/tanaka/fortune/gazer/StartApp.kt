package torrotro.tanaka.fortune.gazer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): launches the app's launcher activity as the host does, follows each
 * screen the app opens and prints its class and visible texts, until the app settles.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        var activity = AppHost.launch()
        while (true) {
            println("== ${activity.javaClass.simpleName}")
            val next = AppHost.nextStarted(15000)
            AppHost.texts(activity).forEach { println("   $it") }
            if (next == null) return
            if (next.component == null) return println("== leaves the app: $next")
            activity = AppHost.start(next)
        }
    }
}
