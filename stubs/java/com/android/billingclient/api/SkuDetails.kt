// Stand-in for Google Play Billing (com.android.billingclient.api): the details of one product.
package com.android.billingclient.api

class SkuDetails(val sku: String, val type: String)
