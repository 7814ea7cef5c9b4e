/*
 * Runs the launch screen: it sets up the layout, runs start-up processing through realmManager and
 * spm, and then opens TopActivity when a stored profile exists or FirstOpenSelectionActivity after
 * saving fortune-teller data on first launch. Start-up errors or a failed save show a connection
 * error whose action ends the process. Alongside this, it starts push registration if Play
 * Services is available, counts launches, creates the notification channel, and fades in an error
 * block whose OK button exits the app.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.setAlphaAnimation
import torrotro.tanaka.fortune.gazer.gcm.RegistrationIntentService

class LaunchActivity : CustomActivity() {
    /**
     * Set once in onCreate from the stored profile count; it picks the navigation branch when
     * start-up processing calls back.
     */
    var isProfileFound = false
    /**
     * Refers to this activity and is passed as the Context inside the start-up callbacks.
     */
    val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        realmManager.saveSelectedData("", "", localClassName, -1)
        isProfileFound = realmManager.getProfile().size > 0

        // The callback runs after processing finishes; errorCount is only checked when a profile
        // exists, so first launches rely on the save's failure callback instead.
        startUpProcessing.main(realmManager, spm) {
            if (isProfileFound) {
                if (startUpProcessing.errorCount > 0) {
                    connectionError(context) {
                        System.exit(0)
                    }
                    return@main
                }
                val intent = Intent(context, TopActivity::class.java)
                presentNextActivity(context, intent, true, "right")
            } else {
                // saving fortune teller data
                CommonMethods.saveFortuneTellerInformation(realmManager,
                        "ZZZ",
                        {
                            // Reached only when the fortune-teller save succeeds; the trailing
                            // lambda below is the failure path.
                            val intent = Intent(context, FirstOpenSelectionActivity::class.java)
                            presentNextActivity(context, intent, true, "right")
                        }) {
                    connectionError(context) {
                        System.exit(0)
                    }
                }
            }
        }

        // When Play Services is missing, checkPlayServices shows a dialog and returns false, so
        // registration is skipped.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            val intent = Intent(this, RegistrationIntentService::class.java)
            startService(intent)
        }

        if (spm.activationCount == 0) {
        }

        //呼び出し数をカウント
        spm.activationCount = spm.activationCount+1

        // The error texts, "failed to communicate with the server" and "please check your
        // connection", are filled in on every launch; the block becomes visible only through the
        // alpha animation below.
        val mainMessageTextView = findViewById<TextView>(R.id.mainMessage)
        mainMessageTextView.text = "サーバーとの通信に失敗しました。"

        val subMessageTextView = findViewById<TextView>(R.id.subMessage)
        subMessageTextView.text = "通信環境をお確かめ下さい。"

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val id = getString(R.string.default_notification_channel_id)
            val name = getString(R.string.default_notification_channel_name)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = getSystemService(NotificationManager::class.java)!!
                val mChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        val errorMessageRelativeLayout = findViewById<RelativeLayout>(R.id.errorMessageRelativeLayout)
        // Animates the block's alpha from 0 to 1; the OK button's check depends on it reaching 1.
        setAlphaAnimation(errorMessageRelativeLayout, 0.0f, 1.0f, 7000, 1000)

        val okButton = findViewById<TextView>(R.id.okButton)
        okButton.setOnClickListener(View.OnClickListener {
            // Taps do nothing until the error block's fade-in reaches alpha 1, so the app only exits
            // once the button is fully visible.
            if (errorMessageRelativeLayout.alpha >= 1) {
                System.exit(0)
            }
        })
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private fun checkPlayServices(): Boolean {
        // Any result other than SUCCESS returns false after showing a dialog.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The third argument is the request code passed to Google's resolution dialog.
                apiAvailability.getErrorDialog(this, resultCode, 9000).show()
            } else {
                val alert = AlertDialog.Builder(this)
                alert.setTitle("Not Supported")
                alert.setMessage("This device is not supported.")
                alert.setPositiveButton(getString(android.R.string.ok), null)
                alert.show()
            }
            return false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Logs each time the activity becomes visible, not only on creation.
        Log.d("activity:", "launch")
    }

}
