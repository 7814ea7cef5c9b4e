// Stand-in for Google Play Billing (com.android.billingclient.api): a client that always answers "not paid";
// only test code can change that, through BillingClient.purchaseFlow.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    // What the purchase screen answers: a response code and the purchases made, if any.
    fun interface PurchaseFlow {
        fun answer(params: BillingFlowParams): Pair<Int, List<Purchase>?>
    }

    class PurchasesResult(val responseCode: Int, val purchasesList: MutableList<Purchase>?)

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(checkNotNull(listener) { "setListener must be called before build" })
    }

    // Every listener callback is delivered on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val skuDetailsList = params.skus.map { SkuDetails(it, params.type) }
        mainHandler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), skuDetailsList) }
    }

    // Nothing has been bought.
    fun queryPurchases(skuType: String): PurchasesResult = PurchasesResult(BillingResponseCode.OK, mutableListOf())

    fun isFeatureSupported(feature: String): BillingResult = BillingResult(BillingResponseCode.OK)

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val (responseCode, purchases) = purchaseFlow.answer(params)
        mainHandler.post {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult(responseCode), purchases?.toMutableList<Purchase?>())
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        mainHandler.post { listener.onConsumeResponse(BillingResult(BillingResponseCode.OK), params.purchaseToken) }
    }

    companion object {
        // Test hook: the default answer is that the user cancelled, with no purchases.
        @Volatile
        @JvmStatic
        var purchaseFlow: PurchaseFlow = PurchaseFlow { Pair(BillingResponseCode.USER_CANCELED, null) }

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
