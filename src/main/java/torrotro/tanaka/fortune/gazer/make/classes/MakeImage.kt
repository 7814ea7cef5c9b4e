package torrotro.tanaka.fortune.gazer.make.classes

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.widget.ImageView
import android.widget.RelativeLayout as RL
import com.github.kittinunf.fuel.httpGet

/**
 * An http(s) name is loaded over the network, any other name is a drawable of this app, and ""
 * leaves the image blank. Like makeText, option is a RelativeLayout rule verb against refId.
 */
fun makeImage(context: Context,
              name: String,
              size: Point,
              refId: Int,
              option: Int): ImageView {
    val imageView = ImageView(context, null)
    if (name.startsWith("http")) {
        loadImage(context, imageView, name)
    } else if (name != "") {
        imageView.setImageResource(context.resources.getIdentifier(name, "drawable", context.packageName))
    }
    val layoutParams = RL.LayoutParams(size.x, size.y)
    layoutParams.addRule(option, refId)
    imageView.layoutParams = layoutParams
    return imageView
}

// The image is set when the download ends; a failed download leaves the view as it was.
fun loadImage(context: Context, imageView: ImageView, url: String) {
    url.httpGet().response { _, _, result ->
        result.fold({ bytes -> imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) }, { })
    }
}

fun convertDpToPixel(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).toInt()
