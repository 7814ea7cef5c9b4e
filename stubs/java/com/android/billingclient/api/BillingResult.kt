// Stand-in for Google Play Billing (com.android.billingclient.api): the response code of a billing call.
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
