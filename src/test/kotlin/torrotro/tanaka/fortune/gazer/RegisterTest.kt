/*
 * Fills in RegisterActivity's fields, date and time pickers and gender buttons under Robolectric.
 * It checks the validation toasts, the confirmation dialog, the profile rows saved in the realm
 * and the screen opened next, which depends on the selection and its previous screen. Each tap and
 * dialog press idles the main looper for 200 ms, so fragment transactions and dialog buttons take
 * effect before the next step. fields turns a profile into a map of its declared fields by
 * reflection, so expected and saved profiles compare value by value without relying on
 * ProfileParams' equals.
 */
package torrotro.tanaka.fortune.gazer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import torrotro.tanaka.fortune.gazer.activity.FirstAnimationActivity
import torrotro.tanaka.fortune.gazer.activity.FirstOpenSelectionActivity
import torrotro.tanaka.fortune.gazer.activity.MyPageActivity
import torrotro.tanaka.fortune.gazer.activity.PreResultActivity
import torrotro.tanaka.fortune.gazer.activity.RegisterActivity
import torrotro.tanaka.fortune.gazer.activity.ResultActivity
import torrotro.tanaka.fortune.gazer.activity.TopActivity
import torrotro.tanaka.fortune.gazer.model.realm.ProfileParams
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /** Runs the looper past the clicks' posted work (fragment transactions, dialog buttons). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * The cast throws if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search that checks the view itself before its children; null when no view of the
     * type is found.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun tap(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }

    private fun press(button: Int) { dialog().getButton(button).performClick(); idle() }

    /**
     * Sets each id's text in order, so for a repeated id the later pair wins.
     */
    private fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { a.findViewById<EditText>(it.first).setText(it.second) }

    private fun label(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun pickDate(a: Activity, id: Int, y: Int, m: Int, d: Int) {
        tap(a, id)
        // DatePicker months are zero-based, so the one-based m is shifted: March, 3, is passed as
        // 2.
        find(dialog().window!!.decorView, DatePicker::class.java)!!.updateDate(y, m - 1, d)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    /** Sets the time and presses OK, or with no hour presses "不明". */
    private fun pickTime(a: Activity, id: Int, hour: Int?, min: Int = 0) {
        tap(a, id)
        val picker = find(dialog().window!!.decorView, TimePicker::class.java)!!
        if (hour == null) press(AlertDialog.BUTTON_NEGATIVE) else { picker.hour = hour; picker.minute = min; press(AlertDialog.BUTTON_POSITIVE) }
    }

    private fun ownNames(a: Activity) = type(a, R.id.lastName to "山田", R.id.firstName to "花子", R.id.lastNameKana to "やまだ", R.id.firstNameKana to "はなこ")

    /** Submits and confirms in the dialog. */
    private fun register(a: Activity) {
        tap(a, R.id.submitButton)
        assertEquals("プロフィール登録確認", shadowOf(dialog()).title)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    /**
     * Every declared field of ProfileParams, private ones included, is made accessible and mapped
     * from its name to its value.
     */
    private fun fields(p: ProfileParams) = ProfileParams::class.java.declaredFields.associate { it.isAccessible = true; it.name to it.get(p) }

    private fun register(before: String, item: String = ""): Activity {
        // An empty item selects no teller; any other item is selected under MIO, with before as
        // the previous screen.
        AppHost.realm().saveSelectedData(if (item == "") "" else "MIO", item, before, 0)
        return AppHost.start(Intent(AppHost.app, RegisterActivity::class.java))
    }

    @Test
    fun aFullProfileWithAPartnerIsSavedFromThePickersAndOpensPreResult() {
        // With a menu item selected, a completed registration ends on PreResultActivity.
        val reg = register("MenuListActivitt", "01")
        ownNames(reg)
        pickDate(reg, R.id.birthDay, 1985, 3, 12)
        pickTime(reg, R.id.birthtime, 9, 5)
        // Only the own gender is set to male; the partner's gender is left as it is and is saved
        // as 女性.
        reg.findViewById<RadioButton>(R.id.genderM).isChecked = true
        type(reg, R.id.targetLastName to "佐藤", R.id.targetFirstName to "太郎", R.id.targetLastNameKana to "さとう", R.id.targetFirstNameKana to "たろう")
        pickDate(reg, R.id.targetBirthDay, 1988, 11, 20)
        pickTime(reg, R.id.targetBirthtime, null)
        // Dates show as yyyy年MM月dd日 and times as HH時mm分, zero-padded, so 9:05 reads 09時05分; an
        // unknown time shows 不明.
        assertEquals(listOf("1985年03月12日", "09時05分", "1988年11月20日", "不明"),
                listOf(R.id.birthDay, R.id.birthtime, R.id.targetBirthDay, R.id.targetBirthtime).map { label(reg, it) })
        register(reg)
        // Expected row: id 1, dates as yyyyMMdd and times as HHmm. The partner's unknown time is
        // saved as "1200" with the unknown flag true.
        val expected = ProfileParams(1, "山田花子", "山田", "やまだ", "花子", "はなこ", "19850312", "0905", false, "", "男性",
                "佐藤太郎", "佐藤", "さとう", "太郎", "たろう", "19881120", "1200", true, "", "女性")
        assertEquals(listOf(fields(expected)), AppHost.realm().getProfile().map { fields(it) })
        assertEquals(PreResultActivity::class.java.name, AppHost.nextStarted()!!.component!!.className)
    }

    @Test
    fun aNonHiraganaKanaIsToastedAndNothingIsSaved() {
        val reg = register("MyPage")
        ownNames(reg)
        // Overwrites only the own first-name kana, with katakana.
        type(reg, R.id.firstNameKana to "ハナコ")
        tap(reg, R.id.submitButton)
        assertEquals("あなたの「名(かな)」にひらがな以外が入力されています。", ShadowToast.getTextOfLatestToast())
        // Validation stops before the confirmation dialog, so no dialog is ever created.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(AppHost.realm().getProfile().isEmpty())
        AppHost.run(500)
    }

    @Test
    fun aFirstOpenMenuIsReadAsATrialForTheRegisteredProfileWithUnknownTimes() {
        AppHost.launch()
        val selection = AppHost.follow()
        // The first "|"-separated part of ZZZ's simple intro is split on "_". Part 4 is the text
        // tapped, and parts 0 and 3 fill the teller and item places of the result path checked
        // below.
        val entry = AppHost.realm().getFortuneTellerInformation("ZZZ").simpleIntro.split("|")[0].split("_")
        AppHost.click(selection, entry[4])
        val reg = AppHost.follow() as RegisterActivity
        ownNames(reg)
        type(reg, R.id.targetLastName to "佐藤", R.id.targetFirstName to "太郎", R.id.targetLastNameKana to "さとう", R.id.targetFirstNameKana to "たろう")
        // a time is picked, then marked unknown
        for (id in listOf(R.id.birthtime, R.id.targetBirthtime)) { pickTime(reg, id, 9, 30); pickTime(reg, id, null) }
        register(reg)
        val result = AppHost.follow(20000)
        assertTrue(result is ResultActivity)
        // Finishing the first-open reading sets isEndedFirstOpenFortune.
        assertTrue(AppHost.prefs().isEndedFirstOpenFortune)
        val saved = AppHost.realm().getLastProfile()
        assertEquals(listOf(true, true), listOf(saved.birthtimeUnknown, saved.targetBirthtimeUnknown))
        // the item's result was posted with both unknown times as 12:00
        val form = File("target/stub-api/requests.log").readLines().map { JSONObject(it) }
                .last { it.getString("path") == "/gazer/${entry[0]}/${entry[3]}/result" }.getJSONObject("form")
        assertEquals(listOf("山田花子", "1200", "1200"), listOf("full_name", "birthtime", "target_birthtime").map { form.getString(it) })
        // the server's reading for this profile, cut at its trial marker
        val body = AppHost.texts(result).first { it.startsWith("山田花子さん（やまだはなこ）は") }
        assertTrue(body, body.contains("昼（12時）生まれ") && body.endsWith("..."))
        tap(result, R.id.returnTopButton)
        assertEquals(TopActivity::class.java.name, AppHost.nextStarted()!!.component!!.className)
    }

    @Test
    fun theFirstAnimationSavesZzzAndOpensRegisterWhoseProfileLeadsToTheFirstOpenSelection() {
        // FirstAnimationActivity must store ZZZ's information and open registration without a back
        // button.
        AppHost.start(Intent(AppHost.app, FirstAnimationActivity::class.java))
        val reg = AppHost.follow()
        assertTrue(reg is RegisterActivity)
        assertTrue(AppHost.realm().getFortuneTellerInformation("ZZZ").simpleIntro.isNotEmpty())
        assertNull(reg.findViewById<View>(R.id.backButton))
        ownNames(reg)
        register(reg)
        // With no teller selected, the new profile leads to the first-open selection screen.
        assertTrue(AppHost.follow() is FirstOpenSelectionActivity)
        assertEquals("山田花子", AppHost.realm().getLastProfile().fullName)
    }

    @Test
    fun validationChecksOwnThenPartnerFieldsInOrderAndThePartnerIsAllOrNothing() {
        val reg = register("MyPage")
        // Each step adds fields to what earlier steps typed and expects the next rule that fails.
        // Own fields are checked before the partner's, and the presence of each name comes before
        // the hiragana checks. One partner field, the kana first name, is enough to require the
        // partner's surname and name.
        val steps = listOf(
                listOf<Pair<Int, String>>() to "あなたの「姓」を入力してください。",
                listOf(R.id.lastName to "山田") to "あなたの「名」を入力してください。",
                listOf(R.id.firstName to "花子", R.id.firstNameKana to "ハナコ") to "あなたの「姓(かな)」を入力してください。",
                listOf(R.id.lastNameKana to "ヤマダ") to "あなたの「姓(かな)」にひらがな以外が入力されています。",
                listOf(R.id.lastNameKana to "やまだ") to "あなたの「名(かな)」にひらがな以外が入力されています。",
                listOf(R.id.firstNameKana to "はなこ", R.id.targetFirstNameKana to "たろう") to "あの人の「姓」を入力してください。",
                listOf(R.id.targetLastName to "佐藤") to "あの人の「名」を入力してください。",
                listOf(R.id.targetFirstName to "太郎") to "あの人の「姓(かな)」を入力してください。",
                listOf(R.id.targetLastNameKana to "さとう", R.id.targetFirstNameKana to "タロウ") to "あの人の「名(かな)」にひらがな以外が入力されています。")
        for ((fields, message) in steps) {
            type(reg, *fields.toTypedArray())
            tap(reg, R.id.submitButton)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        assertNull(ShadowDialog.getLatestDialog())
        // an emptied partner is valid: the confirmation shows, and CANCEL saves nothing
        type(reg, R.id.targetLastName to "", R.id.targetFirstName to "", R.id.targetLastNameKana to "", R.id.targetFirstNameKana to "")
        tap(reg, R.id.submitButton)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(AppHost.realm().getProfile().isEmpty())
        AppHost.run(500)
    }

    @Test
    fun aSavedProfileIsRestoredFromMyPageAndSavedAgainAsItWas() {
        // The stored profile has a partner whose birth time is unknown.
        val stored = fields(AppHost.saveProfile(partner = true))
        val reg = register("MyPage")
        assertEquals(listOf("山田", "花子", "やまだ", "はなこ", "佐藤", "太郎", "さとう", "たろう"),
                listOf(R.id.lastName, R.id.firstName, R.id.lastNameKana, R.id.firstNameKana,
                        R.id.targetLastName, R.id.targetFirstName, R.id.targetLastNameKana, R.id.targetFirstNameKana).map { label(reg, it) })
        assertEquals(listOf("1990年04月07日", "09時30分", "1988年11月20日", "不明"),
                listOf(R.id.birthDay, R.id.birthtime, R.id.targetBirthDay, R.id.targetBirthtime).map { label(reg, it) })
        assertEquals(listOf(true, true), listOf(R.id.genderF, R.id.targetGenderM).map { reg.findViewById<RadioButton>(it).isChecked })
        // the pickers open on the restored date and time
        tap(reg, R.id.birthDay)
        val date = find(dialog().window!!.decorView, DatePicker::class.java)!!
        // Reads 3 for April because DatePicker months are zero-based.
        assertEquals(listOf(1990, 3, 7), listOf(date.year, date.month, date.dayOfMonth))
        press(AlertDialog.BUTTON_POSITIVE)
        tap(reg, R.id.birthtime)
        val time = find(dialog().window!!.decorView, TimePicker::class.java)!!
        assertEquals(listOf(9, 30), listOf(time.hour, time.minute))
        press(AlertDialog.BUTTON_POSITIVE)
        register(reg)
        // Saving again adds a row rather than replacing the first one: the first row stays as
        // stored, and the new one has id 2.
        val saved = AppHost.realm().getProfile().map { fields(it) }
        // an unknown time is saved with the picker's default behind it
        assertEquals(listOf(stored, stored + ("id" to 2) + ("targetBirthtime" to "1200")), saved)
        assertEquals(MyPageActivity::class.java.name, AppHost.nextStarted()!!.component!!.className)
    }
}
