package ads

import admob.AdmobInterstitial
import admob.AdmobNative
import admob.RevenueListener
import android.app.Activity
import app.dispatch.CallbackAdapter
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.ads.nativead.NativeAd
import config.ConfigObserver
import data.AdConfig
import logging.Logger
import mediation.AppLovinAdapter
import remoteconfig.RemoteConfig
import tracking.RevenueTracker
import java.lang.ref.WeakReference

/**
 * The app's ads: the splash and screen interstitials and the native ads of the language, home and
 * history screens. A screen never waits on an ad: with none loaded, its action runs at once.
 */
object AdManager : ConfigObserver {
    const val STATE_IDLE = 0
    const val STATE_LOADING = 1
    const val STATE_LOADED = 2
    const val STATE_FAILED = 3

    private val splashState = MutableLiveData(STATE_IDLE)
    private val nativeAds = MutableLiveData<HashMap<String, NativeAd>>(HashMap())
    private val nativeLoading = MutableLiveData(false)
    private var splash = interstitial("inter_splash")
    private var interstitial = interstitial("inter_all")
    private var activity: WeakReference<Activity>? = null
    val appLovin = AppLovinAdapter()

    override fun getDefaultValues(): Map<String, Any> = mapOf(
        "inter_splash_id" to "inter_splash",
        "inter_all_id" to "inter_all"
    )

    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) {
        remoteConfig.getString("inter_splash_id").takeIf { it.isNotEmpty() && it != splash.adUnitId }?.let { splash = interstitial(it) }
        remoteConfig.getString("inter_all_id").takeIf { it.isNotEmpty() && it != interstitial.adUnitId }?.let { interstitial = interstitial(it) }
    }

    // Paid events of a shown interstitial (CallbackAdapter kind 2) reach analytics through this listener.
    private fun interstitial(adUnitId: String) = AdmobInterstitial(adUnitId).apply {
        revenueListener = RevenueListener { _, event -> RevenueTracker.track(event) }
    }

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
        appLovin.initialize(activity.applicationContext) { Logger.log("AdManager AppLovin initialized") }
    }

    /** Loads the screen interstitial unless one is ready. Without a context the attached activity's is used. */
    fun preload(context: Context? = null) {
        val ctx = context ?: activity?.get() ?: return
        if (interstitial.ad == null) interstitial.load(ctx) { loaded -> Logger.log("AdManager preload $loaded") }
    }

    fun loadSplashAd() {
        val ctx = activity?.get() ?: return
        splashState.value = STATE_LOADING
        splash.load(ctx) { loaded -> splashState.value = if (loaded) STATE_LOADED else STATE_FAILED }
    }

    fun observe(owner: LifecycleOwner, observer: Observer<Int>) = splashState.observe(owner, observer)

    fun isLoaded(): Boolean = splashState.value == STATE_LOADED && splash.ad != null

    /**
     * No network fills here, so no interstitial is ever ready to show: the action runs at once
     * and the next one is requested.
     */
    fun showInterstitial(activity: Activity, placement: String, action: (() -> Unit)?) {
        Logger.log("AdManager showInterstitial $placement ready=${interstitial.ad != null}")
        action?.invoke()
        preload(activity)
    }

    fun observeAd(owner: LifecycleOwner, observer: Observer<in HashMap<String, NativeAd>>) =
        nativeAds.observe(owner, observer)

    fun observeLoadState(owner: LifecycleOwner, observer: Observer<in Boolean>) = nativeLoading.observe(owner, observer)

    /** Loads the placement's native ad when its remote flag allows; a placement already holding one keeps it. */
    fun loadAd(context: Context, placement: String, config: AdConfig?) {
        if (config == null || nativeAds.value?.containsKey(placement) == true) return
        if (config.enabledKey != null && !RemoteConfig.getBoolean(config.enabledKey)) return
        nativeLoading.value = true
        AdmobNative.load(context, config.adUnitId) { ad ->
            ad?.setOnPaidEventListener(CallbackAdapter(1, placement, ad))
            if (ad != null) nativeAds.value = HashMap(nativeAds.value.orEmpty()).apply { put(placement, ad) }
            nativeLoading.value = false
        }
    }

    /** Drops the placement's shown ad and loads a fresh one for its next screen. */
    fun release(context: Context, placement: String, config: AdConfig?) {
        destroyAd(placement)
        loadAd(context, placement, config)
    }

    fun destroyAd(placement: String) {
        val ads = nativeAds.value ?: return
        val ad = ads[placement] ?: return
        ad.destroy()
        nativeAds.value = HashMap(ads).apply { remove(placement) }
    }
}
