// Stand-in for the AdMob AppLovin mediation adapter's initializer: starts the AppLovin SDK once and
// reports through CallbackAdapter.onSdkInitialized.
package mediation

import android.content.Context
import app.dispatch.CallbackAdapter
import com.applovin.sdk.AppLovinSdk
import java.util.concurrent.atomic.AtomicBoolean

class AppLovinAdapter {
    val initialized = AtomicBoolean(false)

    fun initialize(context: Context, onComplete: (() -> Unit)?) {
        if (initialized.get()) onComplete?.invoke()
        else AppLovinSdk.getInstance(context).initializeSdk(CallbackAdapter(0, this, onComplete))
    }
}
