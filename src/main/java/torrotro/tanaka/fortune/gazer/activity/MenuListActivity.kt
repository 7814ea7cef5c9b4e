/*
 * Builds the menu screen for the selected app code from data held by realmManager: it shows or
 * hides the header image, collapses the button row for some tellers and records a reading-history
 * entry. Each content item whose open window contains the current moment becomes a menu title,
 * placed below the previous one through idManager. Tapping a title saves pre-result data, and for
 * campaign items saves contents info first, then opens registration or the pre-result screen. The
 * back button picks its target from the stored previous view name.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.make.classes.loadImage
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MenuListActivity : CustomActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_menu_list)
    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
    initialize(progressBar)
    val profileDatas = realmManager.getProfile()
    // With no selected data the screen throws here instead of running without a selection.
    val selectedDataParams = realmManager.getSelectedData() ?: throw NullPointerException()
    val fortuneTellerInformationParams = realmManager.getFortuneTellerInformation(selectedDataParams.appCode)
    // The "NEO" app code gets no header image loaded.
    if (selectedDataParams.appCode != "NEO") {
      val fortuneTellerTop = findViewById<ImageView>(R.id.fortuneTellerTop)
      loadImage(this, fortuneTellerTop, Prefix.fortuneTellerTopUrl(selectedDataParams.appCode))
    }
    var iconDisp = false
    // For "NEO" or category "10", iconDisp is passed to every menu title and the button row is
    // collapsed to zero height.
    if (selectedDataParams.appCode == "NEO" || fortuneTellerInformationParams.categoryId == "10") {
      iconDisp = true
      val buttonLinear = findViewById<LinearLayout>(R.id.buttonLinear)
      buttonLinear.layoutParams.height = 0
    }
    // History is recorded only for a non-empty app code outside "NEO" and category "10".
    if (fortuneTellerInformationParams.categoryId != "10" && selectedDataParams.appCode != "NEO" && selectedDataParams.appCode != "") {
      realmManager.saveReadingFortuneTellerHistory(selectedDataParams.appCode)
    }
    val contentsInfoDatas = realmManager.getContentsInfo(selectedDataParams.appCode)
    if (contentsInfoDatas.size > 0) {
      contentsInfoDatas.forEach {
        var appCode = selectedDataParams.appCode
        var itemcd = it.itemcd
        var isCampaignAppCode = false
        // Campaign items are encoded as "<appCode>_<itemcd>"
        if (itemcd.contains("_")) {
          // For example, "ABC_01" gives appCode "ABC" and itemcd "01". Any segments after a second
          // underscore are dropped.
          appCode = itemcd.split("_")[0]
          itemcd = itemcd.split("_")[1]
          isCampaignAppCode = true
        }
        val addMenuTitle: () -> Unit = {
          var isPurchase = false
          if (profileDatas.size > 0) {
            // Purchase state is looked up for the last stored profile. With no profile it stays
            // false.
            isPurchase = realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last()!!.id)
          }
          val menuTitle = makeMenuTitle(this, spm, idManager, it!!, Prefix.displaySize.x, iconDisp, isPurchase, false, false, idManager.getBeforeId(), RelativeLayout.BELOW, {
            // Saves the selection and hides the spinner. It then opens RegisterActivity when no
            // profile exists; otherwise the Elvis falls back to PreResultActivity.
            val successAction: () -> Unit = { realmManager.saveSelectedData(appCode, itemcd, "MenuListActivitt", 0);
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.INVISIBLE
                presentNextActivity(this, Intent(this, (profileDatas.size <= 0).then(RegisterActivity::class.java) ?: PreResultActivity::class.java), false, "right") }
            // On a connection error, the spinner is hidden only in the callback passed to
            // connectionError.
            val errorAction: () -> Unit = { connectionError(this, { val progressBar = findViewById<ProgressBar>(R.id.progressBar); progressBar.visibility = View.INVISIBLE }) }
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            // The visible spinner acts as a busy flag, so taps during a running save are ignored.
            if (progressBar.visibility == View.VISIBLE) {
              // 何もしない
            } else {
              progressBar.visibility = View.VISIBLE
              if (isCampaignAppCode) {
                // Campaign items first save contents info for the campaign's own app code and then
                // the pre-result. A failure in either step runs errorAction.
                CommonMethods.saveContentsInfo(realmManager, appCode, { CommonMethods.savePreResult(realmManager, appCode, itemcd, { successAction() }, { errorAction() }) }, { errorAction() })
              } else {
                CommonMethods.savePreResult(realmManager, appCode, itemcd, { successAction() }, { errorAction() })
              }
            }
          })
          menuTitle.id = idManager.getNewId()
          findViewById<RelativeLayout>(R.id.menusRelativeLayout).addView(menuTitle)
        }
        val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        // Keeps the first 19 characters in the "yyyy-MM-ddTHH:mm:ss" shape, which drops any
        // fraction or offset. A shorter string throws.
        val openedAtStr = it.openedAt.substring(0, 19).replace("T", " ")
        val closedAtStr = it.closedAt.substring(0, 19).replace("T", " ")
        // The text is parsed as Tokyo time, whatever the device's time zone.
        val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(openedAtStr)
        val closedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(closedAtStr)
        todayCalendar.time = Date()
        openedAtCalendar.time = openedAtDate
        closedAtCalendar.time = closedAtDate
        // Both comparisons are strict, so an item is hidden at exactly its opening or closing
        // instant.
        if (openedAtCalendar.time.before(todayCalendar.time) && todayCalendar.time.before(closedAtCalendar.time)) {
          addMenuTitle()
        }
      }
    }
    val backButton = findViewById<ImageView>(R.id.backButton)
    backButton.setOnClickListener {
      when {
        // "IndexSearch" must be tested before "Search" because it also contains "Search" and would
        // otherwise go to SearchActivity.
        selectedDataParams.beforeViewName.contains("ReadingFortuneTellerHistory") -> presentNextActivity(this, Intent(this, ReadingFortuneTellerHistoryActivity::class.java), true, "right")
        selectedDataParams.beforeViewName.contains("IndexSearch") -> presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        selectedDataParams.beforeViewName.contains("Search") -> presentNextActivity(this, Intent(this, SearchActivity::class.java), true, "right")
        else -> presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
      }
    }
    val fotuneTellerButton = findViewById<ImageButton>(R.id.fortuneTellerButton)
    fotuneTellerButton.setOnClickListener {
      // Forward navigation passes false where the back button passes true, with the same "right"
      // direction.
      presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "right")
    }
    val divinationIntroductionButton = findViewById<ImageButton>(R.id.divinationIntroductionButton)
    divinationIntroductionButton.setOnClickListener {
      presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "right")
    }
  }

}
