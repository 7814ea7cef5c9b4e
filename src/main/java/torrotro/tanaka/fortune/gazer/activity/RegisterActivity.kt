/*
 * Shows a registration form for the user's own profile and an optional second person's ("target")
 * profile: names, kana readings, birth date, birth time and gender. onCreate reads the previous
 * screen's name from realmManager and uses it to choose the back-button action and to decide
 * whether to prefill the form from the last stored profile. It also hands that name to the submit
 * listener. Date and time pickers get this activity through their setter objects. The p* and t*
 * fields hold the chosen date and time parts as zero-padded strings. validateProfile and
 * isInputedTargetProfile read the form's EditTexts directly and never touch storage.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.R
import kotlin.text.Regex

class RegisterActivity: CustomActivity() {

    /**
     * Matches one or more characters, all inside the Unicode Hiragana block U+3040–U+309F. "たなか"
     * matches, but "タナカ", "tanaka" and any text containing a space fail. An empty string also
     * fails, though empty fields are rejected earlier with their own message.
     */
    val validateHiragana = Regex("^[\\u3040-\\u309F]+\$")

    /**
     * Fields starting with p hold the user's values and fields starting with t hold the target's.
     * The year has four digits and the month and day have two, matching the default label
     * "1970年01月01日".
     */
    var pYear = "1970"
    var pMonth = "01"
    var pDay = "01"
    var tYear = "1970"
    var tMonth = "01"
    var tDay = "01"

    /**
     * Hours and minutes are only overwritten in onCreate when the stored profile has a known birth
     * time, so otherwise they keep "12" and "00".
     */
    var pHour = "12"
    var pMin = "00"
    var tHour = "12"
    var tMin = "00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)

        // This one value drives the back navigation, removal of the back button, whether
        // prefilling happens, and what SaveProfileClickListener receives.
        val beforeViewName = realmManager.getSelectedData().beforeViewName

        findViewById<TextView>(R.id.birthDay).paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.targetBirthDay).paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.birthtime).paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.targetBirthtime).paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<ImageButton>(R.id.backButton).setOnClickListener(object: View.OnClickListener {

            override fun onClick(view: View?) {

                // The contains checks run in order, so a name matching both "PreResult" and
                // "IndexSearch" takes the first branch.
                if (beforeViewName.contains("PreResult")) {

                    presentNextActivity(this@RegisterActivity, Intent(this@RegisterActivity, PreResultActivity::class.java), false, "right")

                } else if (beforeViewName.contains("IndexSearch")) {

                    // Only this branch returns to the existing previous activity; the other
                    // branches start a new activity with the "right" transition.
                    finish()

                } else {

                    presentNextActivity(this@RegisterActivity, Intent(this@RegisterActivity, MyPageActivity::class.java), false, "right")

                }

            }

        })

        // The button is removed from the top bar, so its listener above can no longer be triggered
        // in these flows.
        if (beforeViewName.contains("LaunchActivity") || beforeViewName.contains("FirstAnimationActivity")) {

            findViewById<RelativeLayout>(R.id.topBar).removeView(findViewById<ImageButton>(R.id.backButton))

        }

        // Values are zero-padded so they share the stored format; for example, 1900..2099 gives
        // 200 entries, "1900" through "2099".
        val birthYearList = arrayListOf<String>()
        (1900..2099).forEach { birthYearList.add(String.format("%04d", it)) }

        val birthMonthList = arrayListOf<String>()
        (1..12).forEach { birthMonthList.add(String.format("%02d", it)) }

        val birthDayList = arrayListOf<String>()
        (1..31).forEach { birthDayList.add(String.format("%02d", it)) }

        val birthHourList = arrayListOf<String>()
        // "不明" is at index 0, so hour "00" sits at index 1. The hour list has 25 entries and the
        // minute list has 61.
        birthHourList.add("不明")
        (0..23).forEach { birthHourList.add(String.format("%02d", it)) }

        val birthMinuteList = arrayListOf<String>()
        birthMinuteList.add("不明")
        (0..59).forEach { birthMinuteList.add(String.format("%02d", it)) }

        val yearAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, birthYearList)
        val monthAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, birthMonthList)
        val dayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, birthDayList)
        val hourAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, birthHourList)
        val minuteAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, birthMinuteList)

        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Each listener gets the activity plus a setter object built with it; the user's date uses
        // BirthdayPickerClickListener while the target's uses DatePickerClickListener.
        findViewById<TextView>(R.id.birthDay).setOnClickListener(BirthdayPickerClickListener(this, BirthDayTextSetter(this)))
        findViewById<TextView>(R.id.targetBirthDay).setOnClickListener(DatePickerClickListener(this, TargetBirthDayTextSetter(this)))
        findViewById<TextView>(R.id.birthtime).setOnClickListener(TimePickerClickListener(this, HideKeyboardAction(this), BirthtimeTextSetter(this)))
        findViewById<TextView>(R.id.targetBirthtime).setOnClickListener(TimePickerOnClickListener(this, HideKeyboardAction(this), TargetBirthtimeTextSetter(this)))

        // Defaults are set before any prefill, so the label and the p/t fields agree even when no
        // profile is loaded.
        findViewById<TextView>(R.id.birthDay).text = "1970年01月01日"
        pYear = "1970"
        pMonth = "01"
        pDay = "01"

        findViewById<TextView>(R.id.targetBirthDay).text = "1970年01月01日"
        tYear = "1970"
        tMonth = "01"
        tDay = "01"

        findViewById<EditText>(R.id.lastNameKana).setText("")
        findViewById<EditText>(R.id.firstNameKana).setText("")
        findViewById<EditText>(R.id.targetLastNameKana).setText("")
        findViewById<EditText>(R.id.targetFirstNameKana).setText("")

        // Prefilling needs at least one stored profile and a previous screen whose name lacks
        // "Register"; it reads only the last profile.
        if (realmManager.getProfile().size > 0 && !beforeViewName.contains("Register")) {

            val profile = realmManager.getLastProfile()

            findViewById<EditText>(R.id.lastName).setText(profile.lastName)
            findViewById<EditText>(R.id.firstName).setText(profile.firstName)
            findViewById<EditText>(R.id.lastNameKana).setText(profile.lastNameKana)
            findViewById<EditText>(R.id.firstNameKana).setText(profile.firstNameKana)

            // The birthday is stored as yyyyMMdd. For example, "19850315" gives "1985", "03" and
            // "15", shown as "1985年03月15日". A string shorter than 8 characters makes substring
            // throw.
            pYear = profile.birthday.substring(0,4)
            pMonth = profile.birthday.substring(4,6)
            pDay = profile.birthday.substring(6,8)
            findViewById<TextView>(R.id.birthDay).text = "${pYear}年${pMonth}月${pDay}日"

            // An unknown time shows "不明" and leaves pHour and pMin at their defaults. Otherwise
            // the time is read as HHmm, so "0930" becomes "09時30分".
            if (profile.birthtimeUnknown) {

                findViewById<TextView>(R.id.birthtime).text = "不明"

            } else {

                pHour = profile.birthtime.substring(0,2)
                pMin = profile.birthtime.substring(2,4)
                findViewById<TextView>(R.id.birthtime).text = "${pHour}時${pMin}分"

            }

            // Only the exact value "男性" selects genderM; any other value, including an empty one,
            // checks genderF.
            findViewById<RadioGroup>(R.id.genderButton).check(when (profile.gender == "男性") { true -> findViewById<RadioButton>(R.id.genderM).id else -> findViewById<RadioButton>(R.id.genderF).id })

            // Target data is loaded only when all four target name fields are non-empty, the same
            // test isInputedTargetProfile applies to the form.
            if (profile.targetLastName != "" && profile.targetLastNameKana != "" && profile.targetFirstName != "" && profile.targetFirstNameKana != "") {

                findViewById<EditText>(R.id.targetLastName).setText(profile.targetLastName)
                findViewById<EditText>(R.id.targetFirstName).setText(profile.targetFirstName)
                findViewById<EditText>(R.id.targetLastNameKana).setText(profile.targetLastNameKana)
                findViewById<EditText>(R.id.targetFirstNameKana).setText(profile.targetFirstNameKana)

                tYear = profile.targetBirthday.substring(0,4)
                tMonth = profile.targetBirthday.substring(4,6)
                tDay = profile.targetBirthday.substring(6,8)
                findViewById<TextView>(R.id.targetBirthDay).text = "${tYear}年${tMonth}月${tDay}日"

                if (profile.targetBirthtimeUnknown) {

                    findViewById<TextView>(R.id.targetBirthtime).text = "不明"

                } else {

                    tHour = profile.targetBirthtime.substring(0,2)
                    tMin = profile.targetBirthtime.substring(2,4)
                    findViewById<TextView>(R.id.targetBirthtime).text = "${tHour}時${tMin}分"

                }

                findViewById<RadioGroup>(R.id.targetGenderButton).check(when (profile.targetGender == "男性") { true -> findViewById<RadioButton>(R.id.targetGenderM).id else -> findViewById<RadioButton>(R.id.targetGenderF).id })

            }

        }

        findViewById<ImageButton>(R.id.clearButton).setOnClickListener(object: View.OnClickListener {

            override fun onClick(view: View?) {

                profileAllClear()

            }

        })

        // Saving is handled by SaveProfileClickListener, which gets this activity and the previous
        // screen's name.
        findViewById<ImageButton>(R.id.submitButton).setOnClickListener(SaveProfileClickListener(this, beforeViewName))

    }

    /**
     * Resets names and birth dates for both people to the onCreate defaults; birth-time labels,
     * hour and minute fields, and gender selections are left as they are.
     */
    fun profileAllClear() {

        findViewById<EditText>(R.id.lastName).setText("")
        findViewById<EditText>(R.id.lastNameKana).setText("")
        findViewById<EditText>(R.id.firstName).setText("")
        findViewById<EditText>(R.id.firstNameKana).setText("")
        findViewById<TextView>(R.id.birthDay).text = "1970年01月01日"
        pYear = "1970"
        pMonth = "01"
        pDay = "01"

        findViewById<EditText>(R.id.targetLastName).setText("")
        findViewById<EditText>(R.id.targetLastNameKana).setText("")
        findViewById<EditText>(R.id.targetFirstName).setText("")
        findViewById<EditText>(R.id.targetFirstNameKana).setText("")
        findViewById<TextView>(R.id.targetBirthDay).text = "1970年01月01日"
        tYear = "1970"
        tMonth = "01"
        tDay = "01"

    }

    /**
     * Returns the message for the first rule that fails, or "success". The user's fields are
     * checked first, in the order empty name, empty kana, then non-hiragana kana. For example, a
     * filled last name with an empty first name returns the 「名」 message even if the kana fields
     * are also wrong.
     */
    fun validateProfile(): String {

        if (findViewById<EditText>(R.id.lastName).text.toString() == "") return "あなたの「姓」を入力してください。"
        if (findViewById<EditText>(R.id.firstName).text.toString() == "") return "あなたの「名」を入力してください。"
        if (findViewById<EditText>(R.id.lastNameKana).text.toString() == "") return "あなたの「姓(かな)」を入力してください。"
        if (findViewById<EditText>(R.id.firstNameKana).text.toString() == "") return "あなたの「名(かな)」を入力してください。"
        if (!validateHiragana.matches(findViewById<EditText>(R.id.lastNameKana).text.toString())) return "あなたの「姓(かな)」にひらがな以外が入力されています。"
        if (!validateHiragana.matches(findViewById<EditText>(R.id.firstNameKana).text.toString())) return "あなたの「名(かな)」にひらがな以外が入力されています。"

        // the target profile is checked only once any of its fields has been filled in
        if (findViewById<EditText>(R.id.targetLastName).text.toString() != ""
                || findViewById<EditText>(R.id.targetLastNameKana).text.toString() != ""
                || findViewById<EditText>(R.id.targetFirstName).text.toString() != ""
                || findViewById<EditText>(R.id.targetFirstNameKana).text.toString() != "") {

            // Once any target field has text, all four become required and both kana fields must
            // be hiragana.
            if (findViewById<EditText>(R.id.targetLastName).text.toString() == "") return "あの人の「姓」を入力してください。"
            if (findViewById<EditText>(R.id.targetFirstName).text.toString() == "") return "あの人の「名」を入力してください。"
            if (findViewById<EditText>(R.id.targetLastNameKana).text.toString() == "") return "あの人の「姓(かな)」を入力してください。"
            if (findViewById<EditText>(R.id.targetFirstNameKana).text.toString() == "") return "あの人の「名(かな)」を入力してください。"
            if (!validateHiragana.matches(findViewById<EditText>(R.id.targetLastNameKana).text.toString())) return "あの人の「姓(かな)」にひらがな以外が入力されています。"
            if (!validateHiragana.matches(findViewById<EditText>(R.id.targetFirstNameKana).text.toString())) return "あの人の「名(かな)」にひらがな以外が入力されています。"

        }

        // Callers can tell that validation passed only by this exact literal.
        return "success"

    }

    /**
     * After validateProfile returns "success", the target fields are either all empty or all
     * filled, so this returns true exactly when a target profile was entered.
     */
    fun isInputedTargetProfile(): Boolean {

        return findViewById<EditText>(R.id.targetLastName).text.toString() != ""
                && findViewById<EditText>(R.id.targetLastNameKana).text.toString() != ""
                && findViewById<EditText>(R.id.targetFirstName).text.toString() != ""
                && findViewById<EditText>(R.id.targetFirstNameKana).text.toString() != ""

    }

}
