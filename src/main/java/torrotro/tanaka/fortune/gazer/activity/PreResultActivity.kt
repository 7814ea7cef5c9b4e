/*
 * Shows the pre-appraisal screen for one selected menu. onCreate reads the selection, the stored
 * profiles, the menu details and the pre-result rows from realmManager, and fills the layout with
 * them. It then wires the buttons, which lead to profile registration, straight to
 * AnimationActivity, or to a purchase. appCode and itemcd are resolved first and then shared by
 * the history lookup, the click lambda and the product id. billingManager is initialized here with
 * a success and a failure callback and resumed in onResume.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.getColor
import torrotro.tanaka.fortune.gazer.commons.showAlertDialog
import torrotro.tanaka.fortune.gazer.make.classes.loadImage
import torrotro.tanaka.fortune.gazer.make.classes.makeText

class PreResultActivity : CustomActivity() {

    /**
     * Filled in onCreate before any listener can read them, and possibly overwritten by the
     * underscore split below.
     */
    lateinit var appCode: String
    lateinit var itemcd: String
    /**
     * The activity itself, passed to the view, image, dialog and navigation helpers.
     */
    val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_result)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val selectedData = realmManager.getSelectedData()
        val profileDatas = realmManager.getProfile()
        appCode = selectedData.appCode
        itemcd = selectedData.itemcd
        // A combined item code is split into app code and item code. For example, "ABC_01" gives
        // appCode "ABC" and itemcd "01". Only the first two parts are kept. The menu and teller
        // lookups below still use the unsplit selectedData values.
        if(itemcd.contains("_")){
            appCode = itemcd.split("_")[0]
            itemcd  = itemcd.split("_")[1]
        }
        // Stays false without a profile; otherwise the history lookup uses the id of the last
        // stored profile.
        var isPurchase = false
        if(profileDatas.size > 0){
            isPurchase = realmManager.getAppraisalHistoryFound(appCode, itemcd, profileDatas.last().id)
        }

        // 取得している占い師の持つ鑑定メニューの詳細情報
        val contentsInfo = realmManager.getContentsInfo(selectedData.appCode, selectedData.itemcd)
        val price = findViewById<TextView>(R.id.price)
        // The price is shown as an integer after "¥". For example, a price of 300 shows as "¥300".
        price.text = "¥" + contentsInfo.price.toInt()
        // For an already appraised or free menu, the partial button, its center divider and the
        // price label are removed, leaving only the main appraise button.
        if(isPurchase || contentsInfo.price.toInt() == 0){
            findViewById<LinearLayout>(R.id.submitLinear).removeView(findViewById<TextView>(R.id.partlyAppraisalButton))
            findViewById<RelativeLayout>(R.id.submitRelativeLayout).removeView(findViewById<View>(R.id.submitRelativeLayoutCenterLine))
            findViewById<LinearLayout>(R.id.appraisalButtonLinear).removeView(findViewById<TextView>(R.id.price))
        }
        val titleText = findViewById<TextView>(R.id.titleText)
        // Every "<br>" is stripped from the menu name so the title reads as one line.
        titleText.text = contentsInfo.name.replace("<br>", "")

        val attractiviness = findViewById<TextView>(R.id.attractiviness)
        attractiviness.text = contentsInfo.caption

        // Without a stored profile the labels keep their layout text, and a tap on the appraise
        // button asks for registration.
        if(profileDatas.size > 0) {
            val profile = profileDatas.last()
            val name = findViewById<TextView>(R.id.name)
            // Each profile value is appended to the text the label already holds, so the layout's
            // own label stays in front.
            name.text = name.text.toString() + profile.lastName + " " + profile.firstName

            findViewById<TextView>(R.id.nameKana).text =
                    findViewById<TextView>(R.id.nameKana).text.toString() + profile.lastNameKana + " " + profile.firstNameKana

            // The birthday must be at least eight characters in year-month-day digit order. For
            // example, "19900105" becomes "1990年01月05日". A shorter string makes substring throw.
            findViewById<TextView>(R.id.birthday).text =
                    findViewById<TextView>(R.id.birthday).text.toString() + profile.birthday.substring(0, 4) + "年" + profile.birthday.substring(4, 6) + "月" + profile.birthday.substring(6, 8) + "日"

            findViewById<TextView>(R.id.gender).text = findViewById<TextView>(R.id.gender).text.toString() + profile.gender

            // The partner block is filled only for a two-person menu ("2") with a non-empty
            // partner last name; in every other case the whole block is removed.
            if(profile.targetLastName != "" && contentsInfo.person == "2") {
                findViewById<TextView>(R.id.targetName).text =
                        findViewById<TextView>(R.id.targetName).text.toString() + profile.targetLastName + " " + profile.targetFirstName

                findViewById<TextView>(R.id.targetNameKana).text =
                        findViewById<TextView>(R.id.targetNameKana).text.toString() + profile.targetLastNameKana + " " + profile.targetFirstNameKana

                findViewById<TextView>(R.id.targetBirthday).text =
                        findViewById<TextView>(R.id.targetBirthday).text.toString() + profile.targetBirthday.substring(0, 4) + "年" + profile.targetBirthday.substring(4, 6) + "月" + profile.targetBirthday.substring(6, 8) + "日"

                findViewById<TextView>(R.id.targetGender).text =
                        findViewById<TextView>(R.id.targetGender).text.toString() + profile.targetGender
            }else{
                findViewById<LinearLayout>(R.id.profileLinearLayout).removeView(findViewById<LinearLayout>(R.id.targetProfileLinearLayout))
            }
        }

        // 占い師の基本情報
        val fortuneTellerInformation = realmManager.getFortuneTellerInformation(selectedData.appCode)
        // Viewing history is recorded unless the teller's category is "10" or the app code is NEO
        // or BRI.
        if(fortuneTellerInformation.categoryId != "10" && selectedData.appCode != "NEO" && selectedData.appCode != "BRI" ){
            realmManager.saveReadingFortuneTellerHistory(selectedData.appCode)
        }

        val fortuneTellerTop = findViewById<ImageView>(R.id.fortuneTellerTop)
        loadImage(context, fortuneTellerTop, Prefix.fortuneTellerTopUrl(selectedData.appCode))

        // 表示する文言のセット
        val preResults = realmManager.getPreResult()
        // One numbered row is added per pre-result entry, so index 0 shows "1.". The number is
        // placed below the view id from getBeforeId and then gets a new id.
        for(preResultIndex in 0 until preResults.size){
            val preResult = preResults[preResultIndex]

            // 鑑定メニューの番号のセット
            val indexNumber = makeText(context, (preResultIndex + 1).toString() + ".",
                    14f, getColor(context, R.color.preResultTextColor), Point(wrapContent, wrapContent),
                    idManager.getBeforeId(), RelativeLayout.BELOW)
            indexNumber.id = idManager.getNewId()
            findViewById<RelativeLayout>(R.id.subMenuTitleRelativeLayout).addView(indexNumber)

            // 鑑定メニューのタイトルのセット
            val title = makeText(context, preResult.subMenuTitle.replace("<br>", ""),
                    14f, getColor(context, R.color.preResultTextColor), Point(matchParent, wrapContent),
                    idManager.getBeforeId(), RelativeLayout.ALIGN_TOP)
            // The title takes its ALIGN_TOP anchor from getBeforeId, called after the number got
            // its id. The RIGHT_OF rule then places it beside that number.
            title.id = idManager.getNewId()
            val titleParams = title.layoutParams as RelativeLayout.LayoutParams
            titleParams.addRule(RelativeLayout.RIGHT_OF, indexNumber.id)
            findViewById<RelativeLayout>(R.id.subMenuTitleRelativeLayout).addView(title, titleParams)
        }

        // When billing succeeds, the progress bar is hidden and AnimationActivity opens. When
        // billing fails, only the progress bar is hidden.
        billingManager.initialize(this, spm,
                {

                    progressBar.visibility = View.INVISIBLE
                    presentNextActivity(context, Intent(context, AnimationActivity::class.java), true, "right")
                },{ // 失敗
                    progressBar.visibility = View.INVISIBLE
                }
        )


        // Checks run in order. A missing profile comes first, then a two-person menu without a
        // partner profile, and both alert and lead to registration. Otherwise the tap proceeds,
        // but only while the progress bar is not visible.
        val touchAppraisalButtonAction: (String) -> Unit = { beforeViewName ->
            when{
                profileDatas.size == 0 -> {
                    showAlertDialog(context, "プロフィールが登録されていません。", "OKを押すとプロフィール登録画面へ移動します。", "OK"){
                        // The origin is saved as the button name plus " - PreResult". For example,
                        // the main button saves "PreResult - PreResult".
                        realmManager.saveSelectedData(appCode, itemcd, beforeViewName + " - PreResult", -1)
                        presentNextActivity(context, Intent(context, RegisterActivity::class.java), true, "right")
                    }
                }
                !CommonMethods.isInputtedTargetProfile(profileDatas.last()) && contentsInfo.person == "2"  -> { // 相性占いメニューの場合は相手情報が必要
                    showAlertDialog(context, "プロフィール情報が不足しています。", "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK"){
                        realmManager.saveSelectedData(appCode, itemcd, beforeViewName + " - PreResult", -1)
                        presentNextActivity(context, Intent(context, RegisterActivity::class.java), true, "right")
                    }
                }else -> {
                if(progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                    // The partial button skips the purchase check and opens AnimationActivity
                    // directly, saving its own name as the origin.
                    if(beforeViewName.contains("Partly")){
                        progressBar.visibility = View.INVISIBLE
                        realmManager.saveSelectedData(appCode, itemcd, beforeViewName, -1)
                        presentNextActivity(context, Intent(context, AnimationActivity::class.java), true, "right")
                    } else {
                        if (isPurchase || contentsInfo.price.toInt() == 0){ // 鑑定済、もしくは無料の場合は、そのまま画面遷移
                            progressBar.visibility = View.INVISIBLE
                            realmManager.saveSelectedData(appCode, itemcd, "PreResult", -1)
                            presentNextActivity(context, Intent(context, AnimationActivity::class.java), true, "right")
                        }
                        else{
                            progressBar.visibility = View.INVISIBLE
                            // The selection is saved before the purchase starts, so the success
                            // callback above opens AnimationActivity with it.
                            realmManager.saveSelectedData(appCode, itemcd, "PreResult", -1)
                            // The product id is the package prefix plus the lower-cased app code
                            // and the item code, e.g. "ABC" and "01" give
                            // "torrotro.tanaka.fortune.gazer.abc.01".
                            billingManager.launchBuy(context, "torrotro.tanaka.fortune.gazer." + appCode.toLowerCase() + "." + itemcd, false)
                        }
                    }
                }
            }
            }
        }

        val appraisalButtonLinear = findViewById<LinearLayout>(R.id.appraisalButtonLinear)
        appraisalButtonLinear.setOnClickListener {
            touchAppraisalButtonAction("PreResult")
        }

        val partlyAppraisalButton = findViewById<TextView>(R.id.partlyAppraisalButton)
        // When the partial button was removed above, findViewById returns null, so no listener is
        // attached.
        partlyAppraisalButton?.setOnClickListener {
            touchAppraisalButtonAction("Partly + PreResult")
        }

        // 占い師トップ画像のアクション
        val tellerTopButton = findViewById<ImageButton>(R.id.tellerTopButton)
        tellerTopButton.setOnClickListener{
            presentNextActivity(context, Intent(context, MenuListActivity::class.java), true, "right")
        }

        // ホーム画像のアクション
        val appTopButton = findViewById<ImageButton>(R.id.appTopButton)
        appTopButton.setOnClickListener{
            presentNextActivity(context, Intent(context, TopActivity::class.java), true, "right")
        }
    }

    /**
     * Each return to the foreground calls billingManager.resume again.
     */
    override fun onResume() {
        super.onResume()
        billingManager.resume()
    }
}
