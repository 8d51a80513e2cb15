/*
 * Robolectric tests for the services behind the screens: remote-config defaults, ads that never
 * fill, billing with test products and purchases, the in-app rating ask, the idle alarm that kills
 * the process, ad revenue events and the AppLovin adapter start. launch returns the activity
 * controller rather than the activity, so a test can drive pause and resume itself. Static test
 * hooks such as BillingClient.testProducts and ReviewManager.testReviewInfo are set inside a test
 * and put back at its end, so later tests see the default.
 */
package app.services

import android.app.AlarmManager
import android.os.Looper
import android.os.Process
import admob.AdmobInterstitial
import admob.AdmobRevenue
import admob.RevenueListener
import ads.AdFormat
import ads.AdManager
import app.dispatch.CallbackAdapter
import app.analytics.AnalyticsTracker
import app.analytics.ScreenTracker
import app.coroutines.CoroutineBuilders
import com.all.social.video.downloader.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdValue
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.video.downloader.activity.MainActivity
import model.MediaInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import remoteconfig.RemoteConfig
import java.time.Duration
import mediation.AppLovinAdapter

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * 100 ms by default, enough for posted callbacks such as billing results to run.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // A returning user: the splash (5 s by default) waits for an ad that never fills, then home.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).also {
        // Written before setup so that onCreate already finds a language and takes the
        // returning-user path.
        CoroutineBuilders.preferences(app).edit().putString("pref_language_code", "en").apply()
        it.setup()
        idle(6000)
    }

    @Test
    fun remoteDefaultsServeAndSplashGoesHomeWithoutAd() {
        val activity = launch().get()
        // No remote values are fetched here, so both reads give the built-in defaults.
        assertEquals(3600L, RemoteConfig.getLong("kill_app_when_idle_time"))
        assertEquals("premium_lifetime", RemoteConfig.getString("shop_product_id"))
        assertFalse(AdManager.isLoaded())
        assertEquals("FragmentHome", activity.fragmentStack.last())
        var ran = false
        // With no interstitial loaded, the callback runs at once. ran is checked with no idle in
        // between.
        AdManager.showInterstitial(activity, "change_screen") { ran = true }
        assertTrue(ran)
    }

    @Test
    fun shopWithoutProductsToastsAndTestPurchaseMakesPremium() {
        val activity = launch().get()
        val model = activity.viewModel!!
        activity.showShopDialog(MediaInfo(key = "m1", type = "tiktok"))
        // With no products available, the shop does not open and the billing-not-supported toast
        // is shown instead.
        assertEquals(app.getString(R.string.message_billing_not_support), ShadowToast.getTextOfLatestToast())
        // The product id matches the shop_product_id default, so reconnecting finds the product
        // and the shop can open.
        BillingClient.testProducts = listOf(ProductDetails("premium_lifetime", "inapp", "Premium", "Premium", "$1"))
        model.reconnect()
        idle()
        activity.showShopDialog(MediaInfo(key = "m1", type = "tiktok"))
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DialogShop"))
        assertFalse(model.isPremium())
        val daily = AnalyticsTracker.dailyDownloadCount
        // A purchase of that product makes the user premium and downloads the media held when the
        // shop opened. The daily count goes up by one.
        model.billingClient.addTestPurchase(Purchase(listOf("premium_lifetime"), "token1"))
        idle()
        assertTrue(model.isPremium())
        assertEquals(daily + 1, AnalyticsTracker.dailyDownloadCount) // the pending media went to download
        // Reset so that later tests again see no products.
        BillingClient.testProducts = emptyList()
    }

    @Test
    fun ownedPurchaseReportedAgainDownloadsThePendingMediaOnce() {
        val model = launch().get().also { it.showShopDialog(MediaInfo(key = "m2", type = "tiktok")) }.viewModel!!
        model.billingClient.addTestPurchase(Purchase(listOf("premium_lifetime"), "token2"))
        idle()
        val daily = AnalyticsTracker.dailyDownloadCount
        // The store reports the purchase again after reconnecting. The daily count is unchanged,
        // so the held media is downloaded only once.
        model.reconnect() // the store reports the owned purchase again
        idle()
        assertEquals(daily, AnalyticsTracker.dailyDownloadCount)
    }

    @Test
    fun ratingAskedOnBackFromHomeOnceCountersReachThresholds() {
        ReviewManager.testReviewInfo = ReviewInfo()
        // Together with two download starts, this is enough to trigger the rating ask on back from
        // home. lastAskRatingTime 0 means no earlier ask.
        ScreenTracker.appOpenCount = 1L // this launch makes it 2
        ScreenTracker.lastAskRatingTime = 0L
        AnalyticsTracker.downloadCount = 0L
        val activity = launch().get()
        repeat(2) { AnalyticsTracker.logDownloadEvent("download_link_start", "k$it", "tiktok", null) }
        activity.onBackPressed()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("FragmentRating"))
        activity.onBackPressed() // asked less than 2 days ago: no second ask, the app closes
        assertTrue(activity.isFinishing)
        ReviewManager.testReviewInfo = null
    }

    @Test
    fun idleAlarmEndsAppAndResumeCancelsIt() {
        // Exact alarms must be allowed for pause to schedule one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val controller = launch()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        controller.pause()
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The default kill_app_when_idle_time is 3600 s, that is 3,600,000 ms. Checking at least
        // 3,590,000 ms ahead leaves 10 s for time passing between scheduling and this check.
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 3_590_000L)
        alarms.fireAlarm(alarm)
        idle()
        // Firing the alarm kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        controller.resume()
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun paidEventReachesRevenueListenerAndAppLovinStartMarksAdapter() {
        val inter = AdmobInterstitial("inter_all")
        var event: AdmobRevenue.Event? = null
        inter.revenueListener = RevenueListener { _, e -> event = e }
        // The paid-event callback as built for this interstitial must reach its revenueListener
        // with the interstitial format and the micros value unchanged, 1500 in and 1500 out.
        CallbackAdapter(2, inter, "inter_all").onPaidEvent(AdValue(1, "USD", 1500L))
        assertEquals(AdFormat.INTERSTITIAL, event!!.format)
        assertEquals(1500L, event!!.valueMicros)
        val adapter = AppLovinAdapter()
        var started = false
        // initialize must call back and set initialized. Both are checked right after it returns.
        adapter.initialize(app) { started = true }
        assertTrue(adapter.initialized.get() && started)
    }
}
