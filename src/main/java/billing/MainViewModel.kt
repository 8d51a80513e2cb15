/*
 * Runs in-app purchases for premium: updateConfig stores the product ids from remote config, and
 * once billing connects, LaunchInspectorCoroutine calls queryPurchases and queryProducts. Every
 * purchase report, whether from a query or from the client's listener after a purchase flow,
 * passes through onPurchasesUpdated. Its completed purchases go to BillingManager, which marks
 * premium on verification and appends to PremiumState.purchases. queryProducts asks for no ids
 * until updateConfig has run.
 */
package billing

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.premium.PremiumState
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.tasks.Tasks
import config.ConfigObserver
import logging.Logger
import remoteconfig.RemoteConfig

/**
 * Premium through Play Billing. The product ids come from remote config; products are asked for
 * once billing is connected (LaunchInspectorCoroutine).
 */
class MainViewModel(context: Context) : ViewModel(), ConfigObserver {
    val premiumState = PremiumState()
    val billingManager = BillingManager(context, premiumState)
    /**
     * Purchases finished through launchBillingFlow reach the same onPurchasesUpdated as restored
     * ones.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        .enablePendingPurchases()
        .build()
    /**
     * This stays null until the first successful product query, so until then findShopProduct and
     * startPurchase find nothing.
     */
    val productDetails = MutableLiveData<List<ProductDetails>>()
    private var productIds = listOf<String>()
    private var shopProductId = ""

    override fun getDefaultValues(): Map<String, Any> =
        mapOf("iap_product_ids" to "premium_lifetime", "shop_product_id" to "premium_lifetime")

    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) {
        // The value is a comma list, trimmed with blanks dropped: "a, b,,c" gives [a, b, c].
        productIds = remoteConfig.getString("iap_product_ids").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        shopProductId = remoteConfig.getString("shop_product_id")
    }

    fun queryProducts() {
        val products = productIds.map { QueryProductDetailsParams.Product(it, BillingClient.ProductType.INAPP) }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Only an OK result replaces the list; a failed query keeps the last one.
        billingClient.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) productDetails.value = details
        }
    }

    fun queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder(BillingClient.ProductType.INAPP)) { result, purchases ->
            onPurchasesUpdated(result, purchases)
        }
    }

    fun findShopProduct(): ProductDetails? = productDetails.value?.find { it.productId == shopProductId }

    fun startPurchase(activity: Activity, product: ProductDetails? = null) {
        // Falls back from the given product to the shop product, then to the first loaded one;
        // with none loaded it does nothing.
        val details = product ?: findShopProduct() ?: productDetails.value?.firstOrNull() ?: return
        billingClient.launchBillingFlow(activity, BillingFlowParams.of(details))
    }

    /** onChange runs on every change of the verified purchases while owner is started. */
    fun observePurchases(owner: LifecycleOwner, onChange: () -> Unit) =
        premiumState.purchases.observe(owner) { onChange() }

    fun isPremium(): Boolean = premiumState.isPremium

    /** Connects again (a live connection reports at once), which asks for purchases and products anew. */
    fun reconnect() {
        // Tasks.forResult gives an already complete task, so products are asked for right after
        // connecting, without waiting on a config fetch.
        billingClient.startConnection(LaunchInspectorCoroutine(this, Tasks.forResult(true)))
    }

    /** Pending purchases wait for the store's next report; completed ones are verified, then acknowledged. */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        Logger.log("billing purchases ${result.responseCode} ${purchases?.size}")
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            // Already acknowledged purchases are verified too, so every query restores premium;
            // BillingManager skips a purchase token it already holds.
            billingManager.verifyPurchase(purchase)
            if (!purchase.isAcknowledged) {
                // Only a purchase not yet acknowledged is acknowledged, so a repeated report sends
                // no second request.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.of(purchase.purchaseToken)) { }
            }
        }
    }
}
