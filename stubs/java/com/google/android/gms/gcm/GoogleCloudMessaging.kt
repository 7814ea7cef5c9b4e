// Stand-in for Google Play services (com.google.android.gms.gcm): the token scope used with InstanceID.getToken.
package com.google.android.gms.gcm

object GoogleCloudMessaging {
    const val INSTANCE_ID_SCOPE = "GCM"
}
