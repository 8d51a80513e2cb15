package billing

import android.content.Context
import android.content.SharedPreferences
import app.coroutines.CoroutineBuilders
import app.dispatch.ChoiceLambda
import app.premium.PremiumState
import com.android.billingclient.api.Purchase

/**
 * Verifies store purchases and turns verified ones into premium. There is no verification server:
 * a purchase the store reports as PURCHASED passes. The result goes through ChoiceLambda kind 3,
 * which calls handleVerification and records the time.
 */
class BillingManager(context: Context, val premiumState: PremiumState) {
    class State<T>(@Volatile private var value: T) {
        fun current(): T = value
        fun update(v: T) { value = v }
    }

    val prefs: SharedPreferences = CoroutineBuilders.preferences(context)
    val subscriptionState = State(UNVERIFIED)
    val statusMessage = State("")

    fun verifyPurchase(purchase: Purchase) {
        statusMessage.update("verifying")
        val result = if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) 1 else 0
        ChoiceLambda(3, this, purchase).invoke(result)
    }

    fun handleVerification(purchase: Purchase, result: Int) {
        if (result <= 0) {
            subscriptionState.update(REJECTED)
            return
        }
        subscriptionState.update(VERIFIED)
        premiumState.isPremium = true
        // A purchase the store reports again is posted only once, so its observers act once.
        val owned = premiumState.purchases.value.orEmpty()
        if (owned.none { it.purchaseToken == purchase.purchaseToken }) premiumState.purchases.value = ArrayList(owned + purchase)
    }

    companion object {
        const val UNVERIFIED = 0
        const val VERIFIED = 1
        const val REJECTED = 2
    }
}
