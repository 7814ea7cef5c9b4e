// Stand-in for Google Play services (com.google.android.gms.common): the result code of an availability check.
package com.google.android.gms.common

object ConnectionResult {
    const val SUCCESS = 0
}
