package torrotro.tanaka.fortune.gazer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import torrotro.tanaka.fortune.gazer.model.SharedPreferencesManager
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager
import java.time.Duration

/**
 * Runs the app as its host does: starts each activity from the intent the app sends, and runs the
 * main looper in step with the clock while the app talks to the content API.
 */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication()

    /** The app's stored rows, as its screens see them. */
    fun realm(): RealmManager = RealmManager().apply { Realm.init(app); initRealm() }

    fun prefs(): SharedPreferencesManager = SharedPreferencesManager().apply { init(app) }

    /** A stored profile, as RegisterActivity saves it. */
    fun saveProfile(partner: Boolean = false): ProfileParams {
        val profile = ProfileParams(id = 1, fullName = "山田花子", lastName = "山田", firstName = "花子",
                lastNameKana = "やまだ", firstNameKana = "はなこ", birthday = "19900407", birthtime = "0930", gender = "女性")
        if (partner) profile.apply {
            targetFullName = "佐藤太郎"; targetLastName = "佐藤"; targetFirstName = "太郎"; targetLastNameKana = "さとう"
            targetFirstNameKana = "たろう"; targetBirthday = "19881120"; targetBirthtimeUnknown = true; targetGender = "男性"
        }
        realm().saveProfile(profile)
        return profile
    }

    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // animations advance with the clock, not at once
        ShadowChoreographer.setPaused(true)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    /** Runs the main looper for up to timeoutMs, or until the app starts an activity, whose intent it returns. */
    fun nextStarted(timeoutMs: Long = 10000): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** Starts the next activity the app opens within timeoutMs, or fails. */
    fun follow(timeoutMs: Long = 10000): Activity = start(nextStarted(timeoutMs) ?: throw AssertionError("no activity started"))

    /** Runs the main looper for ms, in step with the clock. */
    fun run(ms: Long) {
        nextStarted(ms)?.let { throw AssertionError("unexpected start of $it") }
    }

    /** Runs the main looper until an app saver, handed its success action, reports success, or fails. */
    fun load(save: (() -> Unit) -> Unit) {
        var done = false
        save { done = true }
        repeat(100) { if (!done) run(100) }
        if (!done) throw AssertionError("not loaded")
    }

    /** Taps the shown view whose text is text, as a tap reaches the nearest view that listens. */
    fun click(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(activity.window.decorView) ?: throw AssertionError("no \"$text\" on ${activity.javaClass.simpleName}")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Texts a user sees: those of shown views that are not fully transparent, and of a showing dialog. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE || view.alpha == 0f) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        val dialog: AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog != null && dialog.isShowing) {
            val shadow = shadowOf(dialog)
            texts.add("[dialog] ${shadow.title} ${shadow.message ?: ""}".trim())
        }
        return texts
    }
}
