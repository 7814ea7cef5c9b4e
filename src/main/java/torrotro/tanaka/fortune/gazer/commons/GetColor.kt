/*
 * Resolves a color resource, using the two-argument getColor on API 23 and later and the older
 * call below that.
 */
package torrotro.tanaka.fortune.gazer.commons

import android.content.Context
import android.os.Build

fun getColor(context: Context, id: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(id, null)
        else context.resources.getColor(id)
