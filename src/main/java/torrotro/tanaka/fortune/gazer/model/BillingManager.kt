/*
 * Wraps the Play Billing client so the app can buy in-app items and a subscription, record a
 * completed purchase in shared preferences, and consume owned in-app purchases. initialize must
 * run first: it builds the client, whose purchase listener reports through the success and failure
 * callbacks, then connects and queries product details and owned purchases. launchBuy reconnects,
 * looks up one product, and consumes owned in-app purchases; only when both succeed does it open
 * the purchase flow with the details cached in mySkuDetailsList. queryStatus and that cached list
 * are the state shared between querySkuList and launchBuy, and most methods dereference
 * billingClient, so they need initialize to have run.
 */
package torrotro.tanaka.fortune.gazer.model

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import torrotro.tanaka.fortune.gazer.commons.CommonMethods

class BillingManager() {

    /**
     * Starts as Never. launchBuy sets it to Processing, and querySkuList later sets it to Success
     * or Failure. If consuming owned items fails, it stays Processing.
     */
    var queryStatus  = QueryStatus.Never

    /**
     * These are lateinit and set only by initialize, so invoking either one before initialize
     * throws UninitializedPropertyAccessException.
     */
    lateinit var billingSuccessProcess: () -> Unit
    lateinit var billingFailureProcess: () -> Unit
    private var billingClient : BillingClient? = null
    /**
     * querySkuList replaces this list rather than adding to it, so it holds only the products from
     * the most recent lookup.
     */
    private var mySkuDetailsList: List<SkuDetails> = mutableListOf()

    fun initialize(context: Activity, spm: SharedPreferencesManager, billingSuccessProcess: () -> Unit, billingFailureProcess: () -> Unit) {
        this.billingSuccessProcess = billingSuccessProcess
        this.billingFailureProcess = billingFailureProcess
        // setupBilling must come before startConnection, because startConnection dereferences
        // billingClient with !!.
        setupBilling(context, spm, billingSuccessProcess, billingFailureProcess)
        startConnection { querySkuDetails(); queryPurchases() }
        // Resetting the counter to zero lets the first PURCHASED update after this call invoke the
        // success action.
        spm.billingSuccess = false
        spm.billingExecutedCount = 0
    }

    fun resume() {
        // The null check lets resume run before initialize without throwing.
        if (billingClient != null) executeRequest { queryPurchases() }
    }

    fun launchBuy(context: Activity, sku: String, isSubscriptionItem: Boolean){
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryStatus = QueryStatus.Processing
                    // The callback runs only after the lookup and the consume step have both
                    // finished, so queryStatus has been updated by the time it is read.
                    querySkuList(sku, isSubscriptionItem){
                        // Any status other than Success leads to the failure callback. This
                        // includes Processing, which remains when consumeAsync counted a consume
                        // error.
                        if (queryStatus == QueryStatus.Success) {
                            // 購入処理を実行
                            val skuDetails = getSkuDetails(sku)
                            if (skuDetails != null) {
                                val billingFlowParams = BillingFlowParams
                                    .newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build()
                                billingClient!!.launchBillingFlow(context, billingFlowParams)
                            } else {
                                billingFailureProcess.invoke()
                            }
                        } else {
                            // 処理失敗（処理なし）
                            billingFailureProcess.invoke()
                        }
                    }
                } else {
                    billingFailureProcess.invoke()
                }
            }
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        })

    }

    fun executeRequest(run: () -> Unit) {
        // If the client is already connected, the request runs at once. Otherwise it runs after a
        // new connection succeeds, and it is dropped if the connection fails.
        if (billingClient!!.isReady) {
            run.invoke()
        } else {
            startConnection { run.invoke() }
        }
    }

    fun setupBilling(context: Context, spm: SharedPreferencesManager, successActionUnit: () -> Unit, failureAcctionUnit: () -> Unit) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
            .setListener { billingResult: BillingResult, purchases: MutableList<Purchase?>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    purchases != null
                ) {
                    if (purchases.any { it?.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        // Only the first PURCHASED update since initialize triggers the success
                        // action. For example, with a count of 1 the action is skipped and the
                        // count becomes 2, although billingSuccess is still set to true.
                        if (spm.billingExecutedCount == 0) successActionUnit.invoke()
                        spm.billingSuccess = true
                        spm.billingExecutedCount += 1
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    spm.billingSuccess = false
                    failureAcctionUnit.invoke()
                } else {
                    // Handle any other error codes.
                    spm.billingSuccess = false
                    failureAcctionUnit.invoke()
                }
            }.build()
    }

    /**
     * The consume result is only compared with OK and leads to no further action, so callers get
     * no completion signal.
     */
    fun resetBilling(token: ConsumeParams) {
        val listener = ConsumeResponseListener { billingResult: BillingResult, string: String ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
            }
        }
        billingClient!!.consumeAsync(token, listener)
    }

    fun startConnection(run: () -> Unit) {
        // run is invoked only when the setup response is OK. On any other code it is never called
        // and nothing is reported.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    run.invoke()
                }
            }
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        })
    }

    /**
     * Makes two separate asynchronous lookups, because each SkuDetailsParams carries a single
     * product type: "pro" and "backer" as in-app items and "patron" as a subscription.
     */
    private fun querySkuDetails() {
        var skuList = ArrayList<String>()
        skuList.add("pro")
        skuList.add("backer")
        var params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(params.build()
        ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? -> // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null){
                for (skuDetails in skuDetailsList) {
                }
            }
        }
        skuList = ArrayList()
        skuList.add("patron")
        params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient!!.querySkuDetailsAsync(params.build()
        ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? -> // Process the result.
            if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                        skuDetailsList != null)){
                for (skuDetails in skuDetailsList) {
                }
            }
        }
    }

    private fun queryPurchases() {
        val purchasesResult = billingClient!!.queryPurchases(
            BillingClient.SkuType.INAPP)
        var billingResult = billingClient!!.isFeatureSupported(
            BillingClient.FeatureType.SUBSCRIPTIONS
        )
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val subscriptionResult = billingClient!!.queryPurchases(
                BillingClient.SkuType.SUBS)
            if (subscriptionResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchasesResult.purchasesList?.addAll(
                    subscriptionResult.purchasesList!!
                )
            }
        }

        // Consume every owned in-app purchase
        val purchases = billingClient!!.queryPurchases(
            BillingClient.SkuType.INAPP)
        // Each owned in-app purchase is consumed through resetBilling, which lets the same item be
        // bought again.
        for (purchase in purchases.purchasesList!!) {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            resetBilling(consumeParams)
        }
    }

    /**
     * Looks up one product of the given type. On an OK response it first consumes owned in-app
     * items, and it caches the details and sets Success only if every consume succeeded.
     * endProcess is invoked on every path.
     */
    fun querySkuList(sku: String, isSubscriptionItem: Boolean, endProcess: () -> Unit) {
        val skuList: ArrayList<String> = ArrayList<String>()
        skuList.add(sku)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(
            if (isSubscriptionItem) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(
            params.build()
        ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->  // Process the result.
            // すでに利用済みの商品を確認
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    consumeAsync(
                        { mySkuDetailsList = skuDetailsList!!; queryStatus = QueryStatus.Success; endProcess.invoke() },
                        { endProcess.invoke() }
                    )
                } // 未購入
                else -> { queryStatus = QueryStatus.Failure; endProcess.invoke() }
            }
        }
    }

    private fun getSkuDetails(sku: String): SkuDetails? {
        var skuD: SkuDetails? = null
        // The loop scans the whole list, so the last match wins. The result is null when the list
        // is empty or has no such sku.
        for (sd in mySkuDetailsList) { if (sd.sku == sku){ skuD = sd } }
        return skuD
    }

    /**
     * Consumes every owned in-app purchase and counts the responses. Once every listener has
     * reported, it chooses successProcess if no response had an error, otherwise failureProcess.
     */
    fun consumeAsync(successProcess: () -> Unit, failureProcess: () -> Unit) {
        val purchases = billingClient!!.queryPurchases(
            BillingClient.SkuType.INAPP)
        // The expected number of responses is fixed from this one query snapshot.
        val listCount = purchases.purchasesList!!.size
        var errorCount = 0
        var endCount = 0
        for (purchase in purchases.purchasesList!!) {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            val listener = ConsumeResponseListener { billingResult: BillingResult, string: String ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {}
                    else -> {
                        errorCount += 1
                    }
                }
                // Every response is counted, errors included, so the wait condition can end even
                // when consumes fail.
                endCount += 1
            }
            billingClient!!.consumeAsync(consumeParams, listener)
        }
        // Wait until every consume callback has returned
        CommonMethods.wait(
            { endCount != listCount },
            {
                // For example, with three owned purchases of which one fails, endCount reaches 3
                // and errorCount is 1, so failureProcess runs. With none owned, listCount and
                // endCount are both 0 and the wait condition is false at once.
                if (errorCount == 0) successProcess.invoke() else failureProcess.invoke()
            }
        )
    }
}
