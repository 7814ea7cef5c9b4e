/*
 * Builds a menu at runtime from the simpleIntro text of the fortune-teller information stored
 * under "ZZZ". The text is split on "|" into entries, and each entry is split on "_" into fields.
 * Each entry adds a top split bar, a menu title, a middle split bar and a centered yellow button
 * to menusRelativeLayout. Tapping the title or the button saves that entry's app code and item
 * code as the selection and opens RegisterActivity. The return button marks the first-open fortune
 * as ended and opens TopActivity.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.make.classes.convertDpToPixel
import torrotro.tanaka.fortune.gazer.make.classes.makeImage
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle
import torrotro.tanaka.fortune.gazer.make.classes.makeText
import torrotro.tanaka.fortune.gazer.model.realm.ContentsInfoParams
import kotlinx.android.synthetic.main.activity_first_open_selection.*

class FirstOpenSelectionActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_open_selection)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val firstOpenFortune = realmManager.getFortuneTellerInformation("ZZZ")

        // The !! makes onCreate throw when no simpleIntro is stored, so the "ZZZ" record must
        // already be saved before this screen opens.
        val menuDatas = firstOpenFortune.simpleIntro!!
        realmManager.getLastProfile()

        val menuDatasSplit = menuDatas.split("|")

        val menuDatasSize = menuDatasSplit.size

        for (i in 0..(menuDatasSize -1)) {

            // Each entry needs at least six "_"-separated fields or the indexing below throws, and
            // a field that itself contains "_" shifts every later field. For example,
            // "a_0_c_i_Name_Go" gives appCode "a", category "c", itemcd "i", menu name "Name" and
            // button text "Go".
            val menuDataSplit = menuDatasSplit[i].split("_")

            val appCode = menuDataSplit[0]
            val maingamesFlg = menuDataSplit[1]
            val category = menuDataSplit[2]
            val itemcd = menuDataSplit[3]
            val menuName = menuDataSplit[4]
            val buttonName = menuDataSplit[5]

            // This ContentsInfoParams is only built for makeMenuTitle to render. The person count
            // is fixed at "1", and the opened and closed times are fixed constants rather than
            // values from the entry.
            val menu = ContentsInfoParams()
            menu.appCode = appCode
            menu.itemcd = itemcd
            menu.category = category
            menu.name = menuName
            menu.person = "1"
            menu.openedAt = "1970-01-01 12:00:00"
            menu.closedAt = "2100-01-01 12:00:00"

            // Each view is created against idManager.getBeforeId() and only then given
            // idManager.getNewId(). Keeping this create, assign and add order for every view is
            // what lets each one anchor to the view added just before it.
            val splitBarTop = makeImage(this, "first_open_selection_split_bar", Point(matchParent, wrapContent), idManager.getBeforeId(), RelativeLayout.BELOW)
            splitBarTop.id = idManager.getNewId()
            menusRelativeLayout.addView(splitBarTop)

            // The lambda captures this entry's appCode and itemcd, so the title and the button of
            // the same entry save the same selection. It passes -1 where the animation screen
            // passes 0.
            val onClickMenuTitle: () -> Unit = {
                realmManager.saveSelectedData(appCode, itemcd, localClassName, -1)
                presentNextActivity(this, Intent(this, RegisterActivity::class.java), true, "right")
            }

            val menuTitle = makeMenuTitle(this, spm, idManager, menu, Prefix.displaySize.x, true, false, true, true, idManager.getBeforeId(), RelativeLayout.BELOW, onClickMenuTitle)
            menuTitle.id = idManager.getNewId()
            menusRelativeLayout.addView(menuTitle)

            val splitBarMiddle = makeImage(this, "first_open_selection_split_bar", Point(matchParent, wrapContent), idManager.getBeforeId(), RelativeLayout.BELOW)
            splitBarMiddle.id = idManager.getNewId()
            menusRelativeLayout.addView(splitBarMiddle)

            val buttonTextView = makeText(this, buttonName, 20F, Color.BLACK, Point(wrapContent, wrapContent), idManager.getBeforeId(), RelativeLayout.BELOW)
            val buttonTextViewLayoutParams = buttonTextView.layoutParams as RelativeLayout.LayoutParams
            buttonTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            val buttonTextViewMargin = convertDpToPixel(this, 10F)
            buttonTextViewLayoutParams.setMargins(buttonTextViewMargin, buttonTextViewMargin, buttonTextViewMargin, buttonTextViewMargin)
            val buttonTextViewPadding = convertDpToPixel(this, 10F)
            buttonTextView.setPadding(buttonTextViewPadding, buttonTextViewPadding, buttonTextViewPadding, buttonTextViewPadding)
            buttonTextView.id = idManager.getNewId()
            menusRelativeLayout.addView(buttonTextView)
            buttonTextView.setBackgroundResource(R.drawable.shape_rounded_corners_yellow)
            buttonTextView.setOnClickListener {

                onClickMenuTitle()

            }
        }

        // Only this button calls setEndedFirstOpenFortune(true); choosing a menu entry opens
        // RegisterActivity without setting it.
        val returnButton = findViewById<TextView>(R.id.returnTopButton)
        returnButton.setOnClickListener {

            spm.isEndedFirstOpenFortune = true
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")

        }
    }
}
