/*
 * Builds one result sub-menu as a RelativeLayout stacked top to bottom: a framed, centred title,
 * an optional scaled image, the body text and, in trial mode, a mosaic with a tappable see-next
 * image. Each child is placed with RelativeLayout.BELOW rules that point at ids drawn from the
 * shared IdManager. The order of the getNewId and getBeforeId calls therefore decides what each
 * view is anchored to. The body text is chosen from the params: trial mode shows a cut preview or
 * nothing, and full mode shows all of it.
 */
package torrotro.tanaka.fortune.gazer.make.classes

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout
import android.widget.RelativeLayout as RL
import android.widget.TextView
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.getColor
import torrotro.tanaka.fortune.gazer.model.IdManager
import torrotro.tanaka.fortune.gazer.model.realm.ResultSubMenuParams

/**
 * seeNextButtonAction is attached only when isTrial is true, so in full mode it is never called.
 */
fun makeSubMenu
        (context: Context
         , idManager: IdManager
         , resultSubMenuParams: ResultSubMenuParams
         , appCode: String
         , isTrial: Boolean
         , seeNextButtonAction: () -> Unit
): View {
    // サブメニュー本体
    val subMenu = RelativeLayout(context, null)

    // サブメニュータイトル
    val title = makeText(
            context
            , resultSubMenuParams.title.replace("<br>", "\n")
            , 14F     // size:14sp
            , Color.BLACK
            , Point(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
            , 0, 0
    )
    val titleParams = title.layoutParams as RL.LayoutParams
    // One dp-converted value is reused for all four title margins, and the title also gets 5 dp of
    // padding inside its background drawable.
    val margins = convertDpToPixel(context, 10F)
    titleParams.setMargins(margins, margins, margins, margins)
    title.setPadding(
            convertDpToPixel(context, 5F)
            , convertDpToPixel(context, 5F)
            , convertDpToPixel(context, 5F)
            , convertDpToPixel(context, 5F)
    )
    title.textAlignment = View.TEXT_ALIGNMENT_CENTER
    title.setBackgroundResource(R.drawable.sub_menu_title_background)
    title.id = idManager.getNewId()
    subMenu.addView(title, titleParams)

    // サブメニュー画像
    if (resultSubMenuParams.imageUrl != "") {
        val motifRelativeLayout = RelativeLayout(context, null)
        motifRelativeLayout.id = idManager.getNewId()
        motifRelativeLayout.setBackgroundColor(
                getColor(
                        context
                        , R.color.resultMotifBackgroundColor
                )
        )
        val motifRelativeLayoutParams
                = RL.LayoutParams(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
        motifRelativeLayoutParams.addRule(RL.BELOW, title.id)
        // Image size follows the display width: scale is 80% of the display width divided by
        // Prefix.lineDefaultDisplayWidth. With a 1080 px display and a reference width of 360, the
        // scale is 2.4, and a 100 x 50 image becomes 240 x 120 px.
        val scale = (0.8 * Prefix.displaySize.x) / Prefix.lineDefaultDisplayWidth
        val width = (resultSubMenuParams.imageWidth.toFloat() * scale).toInt()
        val height = (resultSubMenuParams.imageHeight.toFloat() * scale).toInt()
        val motif = makeImage(context, resultSubMenuParams.imageUrl
                , Point(width, height)
                , 0, 0)
        // Centres the image across the display width; for example, (1080 - 240) / 2 puts it 420 px
        // from the left.
        motif.x = (Prefix.displaySize.x.toFloat() - width) / 2
        if (resultSubMenuParams.imageMarginTop != "") {
            // The top margin uses the same scaled units as the image and moves it down without
            // shrinking it. A non-empty value that is not a number throws here.
            val marginTop = (resultSubMenuParams.imageMarginTop.toFloat() * scale).toInt()
            (motif.layoutParams as RL.LayoutParams).topMargin = marginTop
        }
        motifRelativeLayout.addView(motif)
        subMenu.addView(motifRelativeLayout, motifRelativeLayoutParams)
    }

    // サブメニュー本文
    val body: TextView
    // The title converts only "<br>", while the body also converts "<br/>" and "<br />"; the
    // __SEPARATE_S__ marker is still present at this point.
    val bodyWithoutSeparateChars =
            resultSubMenuParams.body
                    .replace("<br>", "\n")
                    .replace("<br/>", "\n")
                    .replace("<br />", "\n")
    val bodyOfTrial =
            if (isTrial) {
                // In trial mode only params with an id below 4 show a preview; any other id gets
                // an empty body, leaving just the mosaic to show.
                if (resultSubMenuParams.id < 4) {
                    // The preview ends just before the first __SEPARATE_S__ marker, and all text
                    // after it is hidden.
                    if (bodyWithoutSeparateChars.contains("__SEPARATE_S__")) {
                        val separateIndexNumber =
                                bodyWithoutSeparateChars.indexOf("__SEPARATE_S__")
                        bodyWithoutSeparateChars.substring(0, separateIndexNumber) + "..."
                    } else {
                        // Without a marker the preview is the first 30% of the characters, rounded
                        // down: a 100-character body shows 30 characters plus "...", and an empty
                        // body shows only "...".
                        bodyWithoutSeparateChars.substring(
                                0
                                , (bodyWithoutSeparateChars.length * 0.3).toInt()
                        ) + "..."
                    }
                } else {
                    ""
                }
            } else {
                // Full mode keeps all of the text and deletes every marker.
                bodyWithoutSeparateChars.replace("__SEPARATE_S__", "")
            }
    // idManager.getBeforeId() is read here, before the body takes a new id below.
    body = makeText(
            context
            , bodyOfTrial
            , 14F
            , getColor(context, R.color.resultBodyColor)
            , Point(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
            , idManager.getBeforeId(), RL.BELOW
    )
    val bodyParams = body.layoutParams as RL.LayoutParams
    bodyParams.topMargin = convertDpToPixel(context, 4F)
    bodyParams.leftMargin = convertDpToPixel(context, 10F)
    bodyParams.rightMargin = convertDpToPixel(context, 10F)
    body.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
    body.id = idManager.getNewId()
    subMenu.addView(body, bodyParams)

    // The mosaic layout holds two overlapping children: the mosaic image across the width, and the
    // fixed 200 x 50 dp see-next image centred over it, which is the one given the click listener.
    if (isTrial) {
        // 続きのモザイク
        val mosaicRelativeLayout = RelativeLayout(context, null)
        val mosaicRelativeLayoutParams =
                RL.LayoutParams(RL.LayoutParams.MATCH_PARENT, RL.LayoutParams.WRAP_CONTENT)
        // This runs after body.id was assigned above, so the mosaic is anchored by the id issued
        // at that point.
        mosaicRelativeLayoutParams.addRule(RL.BELOW, idManager.getBeforeId())
        val mosaic = makeImage(context, "mosaic01"
                , Point(RL.LayoutParams.MATCH_PARENT
                , RL.LayoutParams.WRAP_CONTENT)
                , 0, 0)
        val mosaicParams = mosaic.layoutParams as RelativeLayout.LayoutParams
        mosaicParams.leftMargin = convertDpToPixel(context, 5F)
        mosaicParams.rightMargin = convertDpToPixel(context, 5F)
        mosaic.id = idManager.getNewId()
        mosaicRelativeLayout.addView(mosaic, mosaicParams)
        val seeNext = makeImage(context, "see_next"
                , Point(
                convertDpToPixel(context, 200F)
                , convertDpToPixel(context, 50F)
        )
                , 0, 0)
        val seeNextParams = seeNext.layoutParams as RL.LayoutParams
        seeNextParams.addRule(RL.CENTER_IN_PARENT)
        mosaicRelativeLayout.addView(seeNext, seeNextParams)
        seeNext.setOnClickListener { _ -> seeNextButtonAction() }

        subMenu.addView(mosaicRelativeLayout, mosaicRelativeLayoutParams)
    }

    // The sub-menu fills the parent's width and is as tall as its stacked children.
    subMenu.layoutParams = RL.LayoutParams(RL.LayoutParams.MATCH_PARENT
            , RL.LayoutParams.WRAP_CONTENT)
    return subMenu
}
