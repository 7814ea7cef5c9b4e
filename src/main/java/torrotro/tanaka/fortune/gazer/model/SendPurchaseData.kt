/*
 * Reports a purchase to a server by posting a query-string URL with Basic authentication; the
 * outcome is only logged.
 */
package torrotro.tanaka.fortune.gazer.model

import android.util.Log
import torrotro.tanaka.fortune.gazer.Prefix

class SendPurchaseData {
    fun send(appCode: String, itemcd: String, purchaseId: String, price: Int) {
        val apiConnectManager = ApiConnectManager()
        // Values are appended straight after the prefix with no URL encoding.
        val url =
            "${Prefix.sendPurchaseDataUrl()}system=2&content_key=${appCode}&menu_key=${itemcd}&purchase_id=${purchaseId}&price=$price"
        apiConnectManager.getApiResponseToString(url, null,
            "AUTH_ID_PLACEHOLDER",
            "AUTH_PASSWORD_PLACEHOLDER",
            {
                Log.d("purchase : ", purchaseId)
            },
            {
                Log.d("purchase : ", "failuer")
            })
    }
}
