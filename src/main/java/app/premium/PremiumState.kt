package app.premium

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase

/** Whether the user owns premium, and the verified purchases that screens observe. */
class PremiumState {
    var isPremium = false
    val purchases = MutableLiveData<ArrayList<Purchase>>(ArrayList())
}
