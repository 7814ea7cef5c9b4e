package torrotro.tanaka.fortune.gazer.gcm

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.model.ApiConnectManager

/**
 * Started by LaunchActivity: registers this install's push token with the push server.
 */
class RegistrationIntentService : IntentService("RegistrationIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val token = InstanceID.getInstance(this).getToken(Prefix.gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE)
        // As with the purchase report, the outcome is only logged.
        ApiConnectManager().getApiResponse(Prefix.gcmAddTermUrl, listOf(Pair("token", token)), "YOUR_API_ID", "YOUR_API_PASSWORD", {
            Log.d("gcm token : ", token)
        }, {
            Log.d("gcm token : ", "failure")
        })
    }
}
