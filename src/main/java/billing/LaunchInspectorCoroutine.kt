package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.Task
import logging.Logger

/**
 * Billing's connection listener. Owned purchases are restored at once; products wait for the
 * remote-config fetch to end (configTask), since their ids come from it.
 */
class LaunchInspectorCoroutine(val model: MainViewModel, val configTask: Task<Boolean>) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.log("billing setup ${billingResult.responseCode}")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        model.queryPurchases()
        configTask.addOnCompleteListener { model.queryProducts() }
    }

    override fun onBillingServiceDisconnected() {
        Logger.log("billing disconnected")
    }
}
