// Stand-in for Google Play services (com.google.android.gms.iid): a push token made once per install and kept
// in the app's SharedPreferences.
package com.google.android.gms.iid

import android.content.Context
import java.util.UUID

class InstanceID private constructor(private val context: Context) {

    fun getToken(authorizedEntity: String, scope: String): String = synchronized(InstanceID::class.java) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(TOKEN_KEY, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(TOKEN_KEY, it).commit() }
    }

    companion object {
        private const val PREFS_NAME = "gms_instance_id"
        private const val TOKEN_KEY = "token"

        @JvmStatic
        fun getInstance(context: Context): InstanceID = InstanceID(context.applicationContext)
    }
}
