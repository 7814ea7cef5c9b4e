/*
 * Builds a tappable header for a fortune teller: a square icon on the left, the name and a short
 * intro stacked to its right, and a 1 dp blue line along the bottom. The name and intro are placed
 * with RelativeLayout rules keyed to ids from the shared IdManager, so each id must be assigned
 * before a later view refers to it. Tapping anywhere on the header runs tappAction.
 */
package torrotro.tanaka.fortune.gazer.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout as RL
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.getColor
import torrotro.tanaka.fortune.gazer.model.IdManager

fun makeTellerTitle(context: Context
                    , idManager: IdManager
                    , appCode: String
                    , name:String
                    , simpleIntro: String
                    , tappAction: () -> Unit
): RL {
    val view = RL(context, null)
    val iconName = Prefix.fortuneTellerIconUrl(appCode)
    // The icon's side is a fifth of the display width; for example, 1080 / 5 gives a 216 px
    // square.
    val iconSize = Prefix.displaySize.x / 5
    // 占い師のアイコン画像
    val icon = makeImage(
            context
            , iconName
            , Point(iconSize, iconSize)
            , 0, 0
    )
    val iconParams = icon.layoutParams as RL.LayoutParams
    // ALIGN_PARENT_LEFT fixes the horizontal position, so CENTER_IN_PARENT only centres the icon
    // vertically.
    iconParams.addRule(RL.CENTER_IN_PARENT)
    iconParams.addRule(RL.ALIGN_PARENT_LEFT)
    // This must be set before the two makeText calls below, which read icon.id as the anchor for
    // RIGHT_OF; the name is also top-aligned to the icon.
    icon.id = idManager.getNewId()
    view.addView(icon, iconParams)
    // 占い師の名前
    val title = makeText(
            context
            , name.replace("<br>", "\n")
            , 14F
            , getColor(context, R.color.makeTellerTitleTextColor)
            , Point(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
            , icon.id
            , RL.RIGHT_OF
    )
    val titleParams = title.layoutParams as RL.LayoutParams
    titleParams.addRule(RL.ALIGN_TOP, icon.id)
    titleParams.topMargin = convertDpToPixel(context, 4F)
    title.id = idManager.getNewId()
    view.addView(title, titleParams)
    // 占い師の簡単な解説
    val simpleIntroView = makeText(
            context
            , simpleIntro.replace("<br>", "\n")
            , 14F
            , getColor(context, R.color.makeTellerTitleTextColor)
            , Point(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
            , icon.id
            , RL.RIGHT_OF
    )
    val simpleIntroParams = simpleIntroView.layoutParams as RL.LayoutParams
    // The intro stays right of the icon and goes below the name. This depends on title.id being
    // set above before this rule is added.
    simpleIntroParams.addRule(RL.BELOW, title.id)
    simpleIntroParams.topMargin = convertDpToPixel(context, 4F)
    simpleIntroView.id = idManager.getNewId()
    view.addView(simpleIntroView, simpleIntroParams)
    // 下部の枠線
    val bottomBar = View(context, null)
    bottomBar.setBackgroundColor(Color.BLUE)
    val bottomBarParams = RL.LayoutParams(RL.LayoutParams.MATCH_PARENT
        , convertDpToPixel(context, 1F))
    // The line is pinned to the header's bottom edge and gets no id, because no other view anchors
    // to it.
    bottomBarParams.addRule(RL.ALIGN_PARENT_BOTTOM)
    view.addView(bottomBar, bottomBarParams)

    view.layoutParams = RL.LayoutParams(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
    view.setOnClickListener{_ -> tappAction()}
    return view
}
