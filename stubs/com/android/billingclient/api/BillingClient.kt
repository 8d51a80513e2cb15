// Stand-in for Google Play Billing's client API: the store answers unpaid. It connects, has no products
// and no purchases; a purchase exists only when a test adds one (addTestPurchase, testProducts).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val products: List<String>, val purchaseToken: String, val purchaseState: Int = PurchaseState.PURCHASED) {
    var isAcknowledged = false

    object PurchaseState { const val PURCHASED = 1; const val PENDING = 2 }
}

class ProductDetails(val productId: String, val productType: String, val title: String, val name: String, formattedPrice: String) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)

    /**
     * Set for every product here, including SUBS ones; Play Billing gives null offer details for
     * subscriptions.
     */
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = OneTimePurchaseOfferDetails(formattedPrice)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(result: BillingResult) }

class QueryProductDetailsParams(val productIds: List<String>) {
    class Product(val productId: String, val productType: String)
    class Builder { private var list = listOf<Product>()
        fun setProductList(products: List<Product>) = apply { list = products }
        fun build() = QueryProductDetailsParams(list.map { it.productId }) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams(val productType: String) {
    companion object { @JvmStatic fun newBuilder(productType: String) = QueryPurchasesParams(productType) }
}

class BillingFlowParams(val productDetails: ProductDetails) {
    companion object { @JvmStatic fun of(productDetails: ProductDetails) = BillingFlowParams(productDetails) }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    companion object { @JvmStatic fun of(purchaseToken: String) = AcknowledgePurchaseParams(purchaseToken) }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val BILLING_UNAVAILABLE = 3 }
    object ConnectionState { const val DISCONNECTED = 0; const val CONNECTING = 1; const val CONNECTED = 2; const val CLOSED = 3 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    var connectionState = ConnectionState.DISCONNECTED
        private set
    private val purchases = ArrayList<Purchase>()

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    /**
     * Connects and calls onBillingSetupFinished before returning, on the caller's thread; Play
     * Billing binds to its service and answers later.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() { connectionState = ConnectionState.CLOSED }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) =
        l.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), testProducts.filter { it.productId in params.productIds })

    /**
     * Ignores the product type and returns every purchase this client holds, whereas Play Billing
     * lists only purchases of the queried type.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, l: PurchasesResponseListener) =
        l.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ArrayList(purchases))

    /** The store has no payment here: the flow ends as cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The listener runs before launchBillingFlow returns, whereas Play Billing first shows its
        // purchase screen and reports afterwards.
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {
        purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        l.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    /** Test-only: the store reports a completed purchase. */
    fun addTestPurchase(purchase: Purchase) {
        purchases.add(purchase)
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
    }

    class Builder(private val context: Context) {
        /**
         * Without setListener, the client keeps this no-op listener; Play Billing's build throws
         * when no listener is set.
         */
        private var listener = PurchasesUpdatedListener { _, _ -> }
        fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        /** Test-only: products the store lists; none otherwise. */
        @JvmStatic var testProducts: List<ProductDetails> = emptyList()

        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}
