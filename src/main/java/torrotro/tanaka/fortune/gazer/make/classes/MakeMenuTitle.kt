/*
 * Builds one clickable menu row as a RelativeLayout: an icon on the left, a title and a
 * person/category line to its right, an optional "new" badge, an optional price column on the
 * right with a struck-through old price, and an optional bottom rule. Later views are positioned
 * by RelativeLayout rules that refer to ids handed out by idManager, so a view's id must be set
 * before any view that refers to it is created. The badge appears only while the current time lies
 * strictly between openedAt and openedAt plus 168 hours. A tap runs tappAction directly, except
 * for items flagged "recommend" whose user is not yet marked as reviewed; those get a dialog
 * first.
 */
package torrotro.tanaka.fortune.gazer.make.classes

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.getColor
import torrotro.tanaka.fortune.gazer.commons.showAlertDialog
import torrotro.tanaka.fortune.gazer.model.IdManager
import torrotro.tanaka.fortune.gazer.model.SharedPreferencesManager
import torrotro.tanaka.fortune.gazer.model.realm.ContentsInfoParams

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun makeMenuTitle(
    context: Context,
    spm: SharedPreferencesManager,
    idManager: IdManager,
    contentsInfoParams: ContentsInfoParams,
    screenWidth: Int,
    iconDisp: Boolean,
    isPurchased: Boolean,
    hideDiscription : Boolean,
    hideBottomBar: Boolean,
    refId : Int,
    option: Int,
    tappAction: () -> Unit
): RelativeLayout {


    val layout = RelativeLayout(context)

    // 鑑定師アイコンの作成

    val appCode : String = if(contentsInfoParams.itemcd.contains("_")) contentsInfoParams.itemcd.split("_")[0] else contentsInfoParams.appCode
    // appCode is the part of itemcd before its first "_" when itemcd has one (for example "abc_12"
    // gives "abc"); otherwise contentsInfoParams.appCode is used.
    val iconName = Prefix.fortuneTellerIconUrl(appCode)
    // Integer division, so 1080 px gives 216 px; the same value sets the price column width and is
    // subtracted from the text width.
    val iconSize = screenWidth/5
    // With iconDisp false, makeImage gets an empty name and a box 40dp wide and iconSize tall, so
    // the text still starts after a fixed gap.
    val fortuneTellerIcon = if (iconDisp) makeImage(context,iconName, Point(iconSize, iconSize), 0, 0) else makeImage(context,"", Point(convertDpToPixel(context,40f), iconSize), 0, 0)
    val fortuneTellerIconParams = fortuneTellerIcon.layoutParams as RelativeLayout.LayoutParams
    fortuneTellerIconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    fortuneTellerIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
    fortuneTellerIcon.id = idManager.getNewId()
    layout.addView(fortuneTellerIcon,fortuneTellerIconParams)


    // 最新メニューフラグ
    val nowCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    val openDateCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    val endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
    // Takes the first 19 characters of an ISO-style timestamp ("yyyy-MM-ddTHH:mm:ss" plus any
    // suffix) and swaps the 'T' for a space so it matches the parse pattern below. Any offset or
    // fraction is dropped, the rest is read as Tokyo time, and a string shorter than 19 characters
    // throws.
    val openedAtStr = contentsInfoParams.openedAt.substring(0,19).replace("T"," ")
    val openedDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss",Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(openedAtStr)
    val openedEndTime = SimpleDateFormat("yyyy-MM-dd kk:mm:ss",Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.parse(openedAtStr)
    nowCal.time = Date()
    openDateCal.time = openedDate
    endTimeCal.time = openedEndTime
    // 168 hours is seven days; an item opened at 10:00 counts as new until 10:00 seven days later.
    endTimeCal.add(Calendar.HOUR, 168)

    // 限定無料フラグ
    val isFoundRecommendFlag = contentsInfoParams.flags.contains("recommend")

    // Both comparisons are strict, so the badge is hidden at the exact open instant and at the
    // exact end instant. Its only rule is ALIGN_PARENT_LEFT, so it sits at the top-left over the
    // icon.
    if(openDateCal.time.before(nowCal.time) && nowCal.time.before(endTimeCal.time)){
        val newIcon = makeImage(context,"menu_new", Point(convertDpToPixel(context,35f), convertDpToPixel(context,16f)), 0, 0)
        val newIconParams = newIcon.layoutParams as RelativeLayout.LayoutParams
        newIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        newIcon.id = idManager.getNewId()
        layout.addView(newIcon,newIconParams)
    }


    // メニュータイトル文字列作成
    val titleStr = contentsInfoParams.name.replace("<br>","\n")
    // For a 1080 px screen this is 1080 - 216 = 864 px wide, leaving the icon column free.
    val titleTextWrapContentSize  = Point(screenWidth - iconSize,ViewGroup.LayoutParams.WRAP_CONTENT)
    val menuTitleText = makeText(context,titleStr,14f, getColor(context, R.color.menuTitleTextColor), titleTextWrapContentSize,fortuneTellerIcon.id, RelativeLayout.RIGHT_OF)
    val menuTitleTextParams = menuTitleText.layoutParams as RelativeLayout.LayoutParams
    // The title's top lines up with the icon's top, and a 4dp margin pushes it down.
    menuTitleTextParams.addRule(RelativeLayout.ALIGN_TOP,fortuneTellerIcon.id)
    menuTitleTextParams.topMargin = convertDpToPixel(context,4f)
    menuTitleText.id = idManager.getNewId()
    layout.addView(menuTitleText,menuTitleTextParams)

    // 対象者とカテゴリの文字列作成
    val discriptionStr = if (isFoundRecommendFlag){
        // The "recommend" flag replaces the category with a limited-free label; the person count
        // is kept in both branches.
        contentsInfoParams.person +"人用　限定無料"
    }else {
        contentsInfoParams.person + "人用　" + contentsInfoParams.category
    }
    val categoryTextWrapContentSize  = Point(screenWidth - iconSize,ViewGroup.LayoutParams.WRAP_CONTENT)
    val discriptionText = makeText(context,discriptionStr,14f, getColor(context, R.color.menuTitleTextColor), categoryTextWrapContentSize,menuTitleText.id, RelativeLayout.BELOW)
    // The id is assigned here because the spacer and the price text anchor to discriptionText.
    discriptionText.id = idManager.getNewId()
    val discriptionTextParams = discriptionText.layoutParams as RelativeLayout.LayoutParams
    discriptionTextParams.addRule(RelativeLayout.RIGHT_OF,fortuneTellerIcon.id)
    discriptionTextParams.topMargin = convertDpToPixel(context,2f)
    layout.addView(discriptionText,discriptionTextParams)


    val spaceView = View(context)
    // The zero-width spacer is 4dp tall and sits below the description, which adds space at the
    // bottom of the wrap-content row.
    val spaceViewParams = RelativeLayout.LayoutParams(0,convertDpToPixel(context,4f))
    spaceViewParams.addRule(RelativeLayout.BELOW,discriptionText.id)
    layout.addView(spaceView,spaceViewParams)

    if(!hideDiscription){

        // 価格部分作成
        val price = contentsInfoParams.price
        // toInt() drops any fraction, so 980.9 shows as ¥980. Once purchased, the price is
        // replaced by a purchased label.
        val priceStr: String = if (isPurchased) "鑑定済み" else "¥"+"${price.toInt() }"
        val priceTextWrapContentSize  = Point(iconSize,ViewGroup.LayoutParams.WRAP_CONTENT)
        val priceText = makeText(context,priceStr,14f, getColor(context, R.color.priceColor), priceTextWrapContentSize,discriptionText.id, RelativeLayout.ALIGN_TOP)
        priceText.id = idManager.getNewId()
        val priceTextParams = priceText.layoutParams as RelativeLayout.LayoutParams
        priceTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layout.addView(priceText,priceTextParams)


        // 旧価格部分作成
        if (price.toInt()!= contentsInfoParams.oldPrice.toInt() && !isPurchased) {
            val oldPriceStr = "¥${contentsInfoParams.oldPrice}"
            val oldPriceTextWrapContentSize  = Point(iconSize,ViewGroup.LayoutParams.WRAP_CONTENT)
            val oldPriceText = makeText(context,oldPriceStr,14f, getColor(context, R.color.oldPriceColor), oldPriceTextWrapContentSize,priceText.id, RelativeLayout.ABOVE)
            oldPriceText.id = idManager.getNewId()
            // Assigning flags replaces all existing paint flags with strike-through alone, which
            // is why anti-aliasing is switched back on in the next line.
            oldPriceText.paint.flags =  Paint.STRIKE_THRU_TEXT_FLAG
            oldPriceText.paint.isAntiAlias = true
            val oldPriceTextParams = oldPriceText.layoutParams as RelativeLayout.LayoutParams
            oldPriceTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layout.addView(oldPriceText,oldPriceTextParams)
        }

    }


    //　アンダーバー
    val viewUnderBar = View(context)
    viewUnderBar.setBackgroundColor(Color.BLUE)
    val viewUnderBarParams = RelativeLayout.LayoutParams(screenWidth, convertDpToPixel(context,1f))
    viewUnderBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    // The bar is always created but is only attached when hideBottomBar is false.
    if(!hideBottomBar) layout.addView(viewUnderBar,viewUnderBarParams)


    // レイアウト全体の設定
    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    // option is a RelativeLayout rule applied against refId, placing this row relative to a
    // sibling in the caller's parent layout.
    layoutParams.addRule(option, refId)
    layout.layoutParams = layoutParams
    layout.setBackgroundColor(getColor(context, R.color.menuTitleBackgroundColor))
    layout.setOnClickListener {

        if (isFoundRecommendFlag) {
            if(spm.isUserReviewd){
                tappAction()
            }else{
                showAlertDialog(context,"限定無料メニューです","いつもご利用ありがとうございます。こちらのメニューはレビューを頂くことで無料開放されるメニューになります。\n先生の皆様の励みとなりますので、是非、励ましのレビューをお寄せ下さい。","レビューする","絶対しない",{
                    // The flag is set before the store intent is launched, so after the positive
                    // button has been pressed once, later taps run tappAction directly. The
                    // negative handler does nothing, so the dialog shows again on the next tap.
                    spm.isUserReviewd = true
                    val marketUri = Uri.parse("market://details?id=example.fortune.gazer")
                    val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                    context.startActivity(marketIntent)
                },{

                })
            }

        }else {
            tappAction()
        }
    }

    // The row is returned without a parent; the rule built from option and refId only takes effect
    // once the caller adds it to a RelativeLayout.
    return layout
}
