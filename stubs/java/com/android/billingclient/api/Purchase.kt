// Stand-in for Google Play Billing (com.android.billingclient.api): a purchase; tests build one to answer a purchase flow.
package com.android.billingclient.api

class Purchase(val purchaseToken: String, val purchaseState: Int) {

    object PurchaseState {
        const val PURCHASED = 1
    }
}
