/*
 * Hosts every screen of the app in one container and decides which screen opens first. onCreate
 * applies the stored theme, night mode and language. It then registers the remote-config observers
 * and defaults, starts consent, ads and billing, and shows either the loading screen or home.
 * Navigation keeps its own list of fragment tags: showFragment pushes onto fragmentStack and
 * onBackPressed pops it and rebuilds the new top screen. onPause schedules an exact alarm to
 * KillAppReceiver and onResume cancels it. downloadMedia starts downloads, showShopDialog starts
 * purchases, and pendingMediaInfo carries a download across a purchase.
 */
package com.video.downloader.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.work.AppHelpers

import app.viewmodel.setOrPost
import com.all.social.video.downloader.R
import com.android.billingclient.api.BillingClient
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.video.downloader.work.KillAppReceiver

import ads.AdManager
import app.analytics.AnalyticsTracker
import billing.LaunchInspectorCoroutine
import billing.MainViewModel
import config.ConfigObserver
import consent.ConsentManager
import databinding.ActivityMainBinding
import dialog.BottomSheetDownload
import dialog.CellularDownloadDialog
import dialog.PopupConfirmQuitFragment
import dialog.ShopDialog
import download.DownloadEngines
import app.download.DownloadManager
import app.tasks.TaskRunnable
import fragments.DownloadedHistoryFragment
import app.ui.LoadingFragment
import app.ui.HomeFragment
import app.ui.SelectLanguageFragment
import app.ui.SettingsFragment
import fragments.TutorialFragment
import logging.Logger
import model.MediaInfo
import observer.MainObserver
import app.coroutines.CoroutineBuilders
import rating.RatingDialog
import rating.RatingHelper
import remoteconfig.RemoteConfig
import app.analytics.ScreenTracker

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * The fields declared near the end of the class (fragmentStack, backPressedOnce, viewModel,
 * pendingMediaInfo) are shared by the lifecycle callbacks and the navigation methods.
 */
class MainActivity : AppCompatActivity(), MainObserver {

    /**
     * Created in onCreate with a download_count threshold of 2. onBackPressed reads its reviewInfo
     * and conditions to decide whether the rating dialog may appear.
     */
    var ratingHelper: RatingHelper? = null

    companion object {

        /**
         * Fallback theme index: 0 selects AppTheme in onCreate.
         */
        const val DEFAULT_THEME_COLOR = 0

        /**
         * Returns "gid.download_url" when the extras carry both it and "google.message_id", and
         * Intent.EXTRA_TEXT (as sent by a share) otherwise. A null intent, absent extras or a
         * missing key all give "", which callers treat as no link.
         */
        fun getDownloadUrlFromIntent(intent: Intent?): String {
            var downloadUrl = ""
            if (intent != null && intent.extras != null) {
                if (intent.extras?.containsKey("google.message_id") == true
                    && intent.extras?.containsKey("gid.download_url") == true
                ) {
                    downloadUrl = intent.extras?.getString("gid.download_url") ?: ""
                } else {
                    downloadUrl = intent.extras?.getString(Intent.EXTRA_TEXT) ?: ""
                }
            }
            return downloadUrl
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before the layout is inflated below, so the views pick up the chosen
        // style. Stored values 0 to 11 each have their own style; any other value, e.g. 12, falls
        // back to AppTheme.
        val themeIndex = CoroutineBuilders.preferences(baseContext).getInt("pref_theme_color", DEFAULT_THEME_COLOR)
        when (themeIndex) {
            0 -> { setTheme(R.style.AppTheme) }
            1 -> { setTheme(R.style.AppTheme1) }
            2 -> { setTheme(R.style.AppTheme2) }
            3 -> { setTheme(R.style.AppTheme3) }
            4 -> { setTheme(R.style.AppTheme4) }
            5 -> { setTheme(R.style.AppTheme5) }
            6 -> { setTheme(R.style.AppTheme6) }
            7 -> { setTheme(R.style.AppTheme7) }
            8 -> { setTheme(R.style.AppTheme8) }
            9 -> { setTheme(R.style.AppTheme9) }
            10 -> { setTheme(R.style.AppTheme10) }
            11 -> { setTheme(R.style.AppTheme11) }
            else -> { setTheme(R.style.AppTheme) }
        }
        // contains() tells "never chosen" apart from a stored false, so null here means no
        // preference exists yet.
        var isNightMode: Boolean? = if (CoroutineBuilders.preferences(baseContext).contains("pref_dark_mode")) {
            CoroutineBuilders.getBoolean(baseContext, "pref_dark_mode", false)
        } else {
            null
        }
        if (isNightMode == null) {
            // No stored choice yet: follow the system night mode and remember it
            isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            CoroutineBuilders.preferences(baseContext).edit().putBoolean("pref_dark_mode", isNightMode).apply()
        }
        // Applied only on a fresh start; a recreated activity (non-null savedInstanceState) keeps
        // the mode already in force.
        if (null == savedInstanceState) {
            if (isNightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        // An empty code means no language was chosen yet. Together with prevVersionCode, that
        // emptiness is what sends a first launch to the first-open loading screen further down.
        val currentLanguageCode = CoroutineBuilders.preferences(applicationContext).getString("pref_language_code", "")
        if (!currentLanguageCode.isNullOrEmpty()) {
            applyLanguage(currentLanguageCode)
        }

        val binding = ActivityMainBinding.inflate(layoutInflater).also { setContentView(it.root) }
        // Stored in the field so onDestroy, showShopDialog and the purchase callback below can
        // reach the same view model.
        val mainViewModel = MainViewModel(applicationContext).also {
            viewModel = it
        }
        // The consent update runs asynchronously; success hands off to ConsentManager and failure
        // is ignored.
        ConsentManager.consentInformation.requestConsentInfoUpdate(
            this,
            ConsentManager.consentRequestParams,
            { ConsentManager.onConsentInfoUpdated(this) },
            { }
        )
        // Observer order matters for defaults: AdManager first, then the view model, the extra
        // observers, and the fallback observer last.
        val observers: MutableList<ConfigObserver> =
            arrayListOf(AdManager, mainViewModel)
        observers.addAll(RemoteConfig.extraObservers)
        observers.add(RemoteConfig.fallbackObserver)
        // Built-in values for the remote-config keys. first_tut_anim_config becomes a JSONObject
        // built from the nested map; an exception while putting leaves the object only partly
        // filled.
        val defaultData = mapOf<String, Any>(
            "free_daily_download" to 10,
            "show_inters_second_screen" to true,
            "show_inter_click_tut_download" to false,
            "demo_video_link" to "https://demo.example/video",
            "splash_screen_timeout_secs" to 5,
            "show_tut_at_first_open" to true,
            "first_tut_anim_config" to mapOf(
                "delay" to 1000,
                "fade_duration" to 800
            ).let {
                JSONObject().apply {
                    try {
                        it.forEach { (key, value) -> put(key, value) }
                    } catch (e: Exception) {
                    }
                }
            },
            "show_select_language_at_first_open" to true,
            "kill_app_when_idle_time" to 3600L,
            "exit_confirm_popup" to false,
            "privacy_url" to "https://privacy.example",
            "enabled_home_banner_ads" to false,
            "enabled_history_banner_ads" to false,
            "enabled_home_native_ads" to false,
            "enabled_history_native_ads" to true,
            "enabled_show_inters_after_player" to false,
            "native_ads_height_ratio" to 0.15.toDouble(),
            "device_height_home_banner" to 9999,
            "device_height_history_banner" to 9999,
            "disabled_media_sources" to DownloadEngines.DEFAULT_DISABLED_ENGINES
            )
        RemoteConfig.observers.clear()
        RemoteConfig.observers.addAll(observers)
        // Completes with whether the fetch succeeded. Its task gates LaunchInspectorCoroutine and
        // the second observer notification below, and trySetResult cannot throw if a result is
        // already set.
        val splashLoadSource = TaskCompletionSource<Boolean>()
        val remoteConfig = Firebase.remoteConfig
        // 120 is the minimum fetch interval in seconds: cached values younger than that are reused
        // without a network call. Fetched values are activated only on success.
        remoteConfig.fetch(120L).addOnCompleteListener { fetchTask ->
            if (fetchTask.isSuccessful) remoteConfig.activate()
            splashLoadSource.trySetResult(fetchTask.isSuccessful)
        }
        // Observer defaults override the activity's own defaults
        val defaultValues = HashMap<String, Any>()
        defaultValues.putAll(defaultData)
        // Later writers win. If the built-in map and an observer both define
        // "free_daily_download", the observer's value is kept; between observers, the one later in
        // the list wins, so the fallback observer has the final say.
        for (observer in observers) {
            for ((key, value) in observer.getDefaultValues()) {
                defaultValues[key] = value
            }
        }
        // Observers are notified at once with false, meaning no successful fetch yet, so they work
        // from defaults until the fetch completes.
        remoteConfig.setDefaultsAsync(defaultValues.toMap())
        RemoteConfig.observers.clear()
        RemoteConfig.observers.addAll(observers)
        RemoteConfig.notifyObservers(false)
        val splashLoadTask = splashLoadSource.task
        // Ads are attached and preloaded before the first screen is chosen, so a splash ad can
        // already be loading.
        AdManager.attach(this)
        AdManager.preload(this)
        // When a purchase makes the user premium, the media saved by showShopDialog is downloaded
        // without an interstitial.
        viewModel?.let { model ->
            model.billingClient.startConnection(LaunchInspectorCoroutine(model, splashLoadTask))
            model.observePurchases(this) {
                if (model.isPremium()) pendingMediaInfo?.let { media -> downloadMedia(media, false) }
            }
        }

        // prevVersionCode is read here, before the current version overwrites it further down.
        val downloadManager = AppHelpers.app().getDownloadManager()
        val prevVersionCode = ScreenTracker.prevAppVersionCode
        // Fragments that already exist were restored by the system, so no launch flow runs. The
        // stack is rebuilt as Home, plus Settings when the restored top is SettingsFragment;
        // backPressedOnce is then set so the first back press from home shows the toast instead of
        // exiting.
        if (supportFragmentManager.fragments.isNotEmpty()) {
            val currentOpenedFragment = supportFragmentManager.fragments.last()
            fragmentStack.run {
                clear()
                add("FragmentHome")
            }
            if (currentOpenedFragment is SettingsFragment) {
                fragmentStack.apply {
                    add("FragmentSettings")
                }
                backPressedOnce.set(true)
            }
        } else {
            // Downloads resume only after the download manager finishes initialising. The open
            // count is incremented and persisted on each fresh start.
            downloadManager.initTask.task.addOnCompleteListener { downloadManager.resumeDownloads() }
            ScreenTracker.apply {
                appOpenCount += 1L
                preferences.edit().putLong("app_open_count", appOpenCount).apply()
            }
            // A stored language or a recorded previous version marks a returning user. For
            // example, a timeout of 5 seconds shows the loading screen for 5000 ms with a splash
            // ad. Premium users, or a timeout of 0, go straight to home without ads. A first
            // launch gets a 10000 ms loading screen with isFirstOpen set and no link.
            if (!currentLanguageCode.isNullOrEmpty() || prevVersionCode != 0) {
                val downloadUrl = getDownloadUrlFromIntent(intent)
                val splashTimeoutSecs = RemoteConfig.getLong("splash_screen_timeout_secs")
                if (splashTimeoutSecs > 0L) {
                    if (viewModel?.isPremium() == true) {
                        openHomeFragment(downloadUrl, false, false)
                    } else {
                        AdManager.loadSplashAd()
                        showLoadingFragment(splashTimeoutSecs * 1000, false, downloadUrl)
                    }
                } else {
                    openHomeFragment(downloadUrl, false, false)
                }
            } else {
                showLoadingFragment(10000L, true, "")
            }
        }

        // After the fetch finishes, observers are notified again with the outcome, unless the
        // activity is already finishing.
        splashLoadTask.addOnCompleteListener {
            if (!isFinishing) RemoteConfig.notifyObservers(it.isSuccessful)
        }

        ratingHelper = RatingHelper(
            applicationContext,
            mapOf("download_count" to 2)
        )
        val helper = ratingHelper
        // Review info is requested ahead of time, only from the second app open on and only when
        // none is held yet.
        if (helper != null && helper.reviewInfo == null && ScreenTracker.appOpenCount >= 2L) {
            helper.reviewManager?.requestReviewFlow()?.addOnCompleteListener { task ->
                if (task.isSuccessful) helper.reviewInfo = task.result
            }
        }

        // Stays 0 when the package lookup fails, and 0 is what gets stored as the previous
        // version.
        var currentVersionCode = 0
        try {
            currentVersionCode = baseContext.packageManager.getPackageInfo(baseContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Only a recorded previous version from 1 through 25 shows the tutorial, one second after
        // launch; 0 (none recorded) and higher versions skip it.
        if (prevVersionCode in 1..25) {
            Handler(Looper.getMainLooper()).postDelayed({
                showTutorialFragment()
            }, 1000L)
        }
        // Saved after all the checks above, so the next launch sees this version as the previous
        // one.
        ScreenTracker.apply {
            prevAppVersionCode = currentVersionCode
            preferences.edit().putInt("prev_app_version_code", currentVersionCode).apply()
        }

        try {
            // The token request result is ignored, and any throwable from Firebase Messaging is
            // swallowed.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { }
        } catch (e: Throwable) {}

        System.currentTimeMillis()
    }

    override fun onDestroy() {
        viewModel?.let {
            // The billing connection is ended unless it is already closed.
            if (BillingClient.ConnectionState.CLOSED != it.billingClient.connectionState) it.billingClient.endConnection()
        }
        val downloadManager = AppHelpers.app().getDownloadManager()
        downloadManager.run {
            // compareAndSet(false, false) succeeds only while the flag is false, and it leaves the
            // flag false. In that case the queued list is emptied and the tasks cleared. When the
            // flag is true the data is kept and the flag is reset, so a keep request lasts for one
            // destroy only.
            if (keepDataOnDestroy.compareAndSet(false, false)) {
                queuedDownloads.setOrPost(ArrayList())
                downloadTasks.clear()
            }
            keepDataOnDestroy.set(false)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a non-empty link reopens home, with no interstitial.
        getDownloadUrlFromIntent(intent).run {
            if (isNotEmpty()) {
                openHomeFragment(this, false, false)
            }
        }
    }

    override fun onResume() {
        try {
            // This builds the same broadcast PendingIntent as onPause (request code 0, same
            // receiver), so cancel() removes the alarm that onPause scheduled. Returning to the
            // app therefore stops the idle kill.
            val alarmIntent =
                Intent(AppHelpers.app(), KillAppReceiver::class.java)
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
            val pendingIntent = PendingIntent.getBroadcast(
                AppHelpers.app(), 0, alarmIntent, flags
            )
            val alarmManager = AppHelpers.app().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            Logger.log("cancelKillApp done")
        } catch (e: Throwable) {
            Logger.log("cancelKillApp err ${e.message}")
        }

        super.onResume()
    }

    override fun onPause() {
        try {
            val context = AppHelpers.app()
            val alarmManager =
                context.getSystemService(
                    Context.ALARM_SERVICE
                ) as AlarmManager
            // From Android 12 (S), exact alarms need permission; without it, nothing is scheduled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                val alarmIntent =
                    Intent(AppHelpers.app(), KillAppReceiver::class.java)
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_CANCEL_CURRENT
                }
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so each pause leaves
                // only one pending alarm.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 0, alarmIntent, flags
                )
                val now = Calendar.getInstance()
                // The idle time is in seconds. With the default of 3600, the alarm fires 3,600,000
                // ms after the pause, one hour later.
                val timeMillis = RemoteConfig.getLong("kill_app_when_idle_time") * 1000 + now.timeInMillis
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent)
                Logger.log("schedulerKillApp done")
            }
        } catch (e: Throwable) {
            Logger.log("schedulerKillApp err ${e.message}")
        }

        super.onPause()
    }

    fun downloadMedia(mediaInfo: MediaInfo, withInterstitial: Boolean) {
        // Ignored while the activity is going away, so no dialog is shown on a dead fragment
        // manager.
        if (isDestroyed || isFinishing) return
        val downloadManager = AppHelpers.app().getDownloadManager()
        // When the Wi-Fi-only setting applies on a cellular connection, the download waits for the
        // dialog's confirmation; otherwise it starts at once with the rule kept.
        if (DownloadManager.isWifiOnlyOnCellular(baseContext)) {
            CellularDownloadDialog(
                mediaInfo
            ) {
                // "Download anyway": the Wi-Fi-only rule is lifted for this item.
                downloadManager.startDownload(mediaInfo, true)
                if (withInterstitial) AdManager.showInterstitial(this, "enqueue_download", null)
            }.show(supportFragmentManager, "DialogDownloadWithCellular")
        } else {
            downloadManager.startDownload(mediaInfo, false)
            if (withInterstitial) AdManager.showInterstitial(this, "enqueue_download", null)
        }

        // The start event and the daily count are recorded as soon as this method is called,
        // whichever branch runs.
        AnalyticsTracker.logDownloadEvent(
            "download_link_start",
            mediaInfo.key,
            mediaInfo.type,
            null
        )
        AnalyticsTracker.dailyDownloadCount += 1L
        // The count is persisted under daily_download_count.
        ScreenTracker.preferences.edit().putLong("daily_download_count", AnalyticsTracker.dailyDownloadCount).apply()

        (supportFragmentManager.findFragmentByTag("BottomSheetDownload") as? BottomSheetDownload)?.dismissAllowingStateLoss()
    }

    fun showQuitConfirmPopup() {
        PopupConfirmQuitFragment().show(supportFragmentManager, "PopupConfirmQuit")
    }

    fun showFragment(fragment: Fragment, tagFragment: String, isShowAds: Boolean) {
        // The transaction replaces the container without addToBackStack, so fragmentStack is the
        // only back history. commitAllowingStateLoss avoids an exception after state is saved. A
        // tag already on top is not pushed again, e.g. opening home twice leaves one
        // "FragmentHome".
        val showScreen = {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tagFragment)
                .commitAllowingStateLoss()
            if (fragmentStack.lastOrNull() != tagFragment) fragmentStack.add(tagFragment)
        }
        val showAdsSecondScreen = RemoteConfig.getBoolean("show_inters_second_screen")
        // HomeFragment may always show an interstitial. Other screens show one only when
        // show_inters_second_screen is on.
        if (isShowAds && (fragment is HomeFragment || showAdsSecondScreen)) {
            // runOnUiThread runs at once when already on the main thread and posts otherwise. The
            // interstitial (TaskRunnable 18) runs the screen change once it closes.
            runOnUiThread(TaskRunnable(18, this, showScreen))
        } else {
            showScreen()
        }
    }

    fun openHomeFragment(
        downloadUrl: String = "",
        isShowAds: Boolean = true,
        isFirstOpenHome: Boolean = false
    ) {
        // The defaults show ads; this is the form back navigation uses.
        val fragment = HomeFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("isFirstOpenHome", isFirstOpenHome)
            putString("downloadUrl", downloadUrl)
        }
        showFragment(fragment, "FragmentHome", isShowAds)
    }

    fun showLoadingFragment(
        timeOutInMillis: Long,
        isFirstOpen: Boolean,
        downloadUrl : String
    ) {
        // Clearing leaves the loading tag as the only entry, and onBackPressed ignores back while
        // it is on top.
        fragmentStack.clear()
        val fragment = LoadingFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("isFirstOpen", isFirstOpen)
            putLong("timeOutInMillis", timeOutInMillis)
            putString("downloadUrl", downloadUrl)
        }
        showFragment(fragment, "FragmentLoading", false)
    }

    fun showLanguageFragment(
        isShowAds: Boolean,
        isFirstOpen: Boolean
    ) {
        // On first open the stack is cleared, so the language screen is the sole entry and the
        // size-one rule in onBackPressed blocks back.
        if (isFirstOpen) fragmentStack.clear()
        val fragment = SelectLanguageFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("isFirstOpen", isFirstOpen)
        }
        showFragment(fragment, "SelectLanguageFragment", isShowAds)
    }

    fun showTutorialFragment(
        delayInMillis: Long = 0,
        isFirstOpen: Boolean = false
    ) {
        // The tutorial is always opened with ads allowed. delayInMillis travels as
        // timeCheckShowInters.
        val fragment = TutorialFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("isFirstOpen", isFirstOpen)
            putLong("timeCheckShowInters", delayInMillis)
        }
        showFragment(fragment, "FragmentTutorial", true)
    }

    override fun onBackPressed() {
        // Decisions use the tags in fragmentStack. The fragment manager list only tells whether
        // any screen exists.
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            if (fragmentStack.isEmpty()) {
                return
            }
            if ("FragmentLoading" == fragmentStack.last()) {
                return
            }
            if ("SelectLanguageFragment" == fragmentStack.last() && fragmentStack.size == 1) {
                return
            }
            if ("FragmentHome" == fragmentStack.last()) {
                // Day numbers come from dividing epoch milliseconds by a day, so they count UTC
                // calendar days. A stored last-ask time of 0 gives a large gap and passes the
                // first time. Each condition key is read as a long from the preferences and
                // compared with its threshold, e.g. download_count must be at least 2.
                val helper = ratingHelper
                if (helper != null && helper.reviewManager != null && helper.reviewInfo != null && ScreenTracker.appOpenCount >= 2L) {
                    val dayInMillis = DateUtils.DAY_IN_MILLIS
                    val daysSinceLastAsk = (System.currentTimeMillis() / dayInMillis).toInt() -
                            (ScreenTracker.lastAskRatingTime / dayInMillis).toInt()
                    // Ask for a rating only when every tracked counter has reached its threshold
                    if (daysSinceLastAsk >= 2 && helper.conditions.all { (key, value) ->
                            ScreenTracker.preferences.getLong(key, 0L) >= (value as Number).toLong()
                        }
                    ) {
                        ratingHelper?.let {
                            RatingDialog(it).show(supportFragmentManager, "FragmentRating")
                            ScreenTracker.apply {
                                lastAskRatingTime = System.currentTimeMillis()
                                preferences.edit().putLong("last_ask_rating_time", lastAskRatingTime).apply()
                            }
                            val bundle = Bundle()
                            bundle.putString("phase", "show")
                            try {
                                Firebase.analytics.logEvent("popup_rating", bundle)
                            } catch (e: Throwable) {}
                        }
                        // Showing the rating dialog consumes this back press.
                        return
                    }
                }
                when {
                    // The exit popup takes priority. Otherwise a set backPressedOnce only shows
                    // the toast and clears itself, so the next press finishes the activity.
                    RemoteConfig.getBoolean("exit_confirm_popup") -> {
                        showQuitConfirmPopup()
                    }
                    backPressedOnce.get() -> {
                        backPressedOnce.set(false)
                        val context = baseContext
                        if (context != null) {
                            try {
                                val text = context.resources.getText(R.string.press_back_again_to_exit)
                                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                            } catch (e: Throwable) {}
                        }
                    }
                    else -> {
                        this.finish()
                    }
                }
                return
            }
            // Drops the current screen, then rebuilds the new top with a fresh fragment instance.
            fragmentStack.removeAt(fragmentStack.size - 1)

            if (fragmentStack.isNotEmpty()) {
                val lastFragmentTag = fragmentStack.last()
                when (lastFragmentTag) {
                    "FragmentHome" -> {
                        openHomeFragment()
                    }
                    "FragmentDownloadedHistory" -> {
                        val fragment =
                            DownloadedHistoryFragment()
                        showFragment(fragment, "FragmentDownloadedHistory", true)
                    }
                    "FragmentSettings" -> {
                        val fragment = SettingsFragment()
                        showFragment(fragment, "FragmentSettings", true)
                    }
                    "SelectLanguageFragment" -> {
                        // A language entry under the current screen is dropped too, and home is
                        // shown; showFragment pushes "FragmentHome" unless it is already on top.
                        fragmentStack.removeAt(fragmentStack.size - 1)
                        openHomeFragment()
                    }
                    else -> {
                        // Any other tag, such as the tutorial, leads to the exit path.
                        when {
                            RemoteConfig.getBoolean("exit_confirm_popup") -> {
                                showQuitConfirmPopup()
                            }
                                else -> {
                                this.finish()
                            }
                        }
                    }
                }
            } else {
                // Popping emptied the stack, so back leaves the app, through the popup when it is
                // enabled.
                when {
                    RemoteConfig.getBoolean("exit_confirm_popup") -> {
                        showQuitConfirmPopup()
                    }
                        else -> {
                        this.finish()
                    }
                }
            }
        } else {
            // With no fragments at all, back goes straight to the exit path.
            when {
                RemoteConfig.getBoolean("exit_confirm_popup") -> {
                    showQuitConfirmPopup()
                }
                else -> {
                    this.finish()
                }
            }
        }
    }

    /**
     * Tags of the screens in the order they were shown; the last one is the screen on top.
     */
    val fragmentStack = ArrayList<String>()
    /**
     * Set on restore from Settings and cleared by the first back press on home.
     */
    val backPressedOnce = AtomicBoolean(false)
    var viewModel: MainViewModel? = null
    var contentContainer: ViewGroup? = null
    /**
     * Set by showShopDialog (possibly to null) and downloaded by the purchase observer in onCreate
     * once the user is premium.
     */
    var pendingMediaInfo: MediaInfo? = null

    /**
     * The code is stored before it is applied, so the next onCreate reapplies it. "pt-BR" gives
     * Locale("pt", "BR") and "en" gives Locale("en"); with more parts, only the first two are
     * used. Setting the layout direction lets right-to-left locales mirror the layout.
     */
    fun applyLanguage(languageCode: String) {
        CoroutineBuilders.preferences(baseContext).edit().putString("pref_language_code", languageCode).apply()
        val localeLanguageCode = languageCode.split("-")
        val locale = if (localeLanguageCode.size == 1) {
            Locale(languageCode)
        } else {
            Locale(localeLanguageCode[0], localeLanguageCode[1])
        }
        Locale.setDefault(locale)
        val configuration = resources.configuration
        configuration.locale = locale
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun showShopDialog(mediaInfo: MediaInfo?) {
        if (isDestroyed || isFinishing) return

        // Kept so the purchase observer in onCreate can start this download after a successful
        // purchase.
        pendingMediaInfo = mediaInfo

        viewModel?.run {
            // With products loaded and a shop product found, the shop dialog opens. With products
            // but no shop product, the purchase flow starts directly. With a null or empty list, a
            // toast reports billing as unavailable and the billing connection is retried.
            if (productDetails.value?.isNotEmpty() == true) {
                if (productDetails.value?.isNotEmpty() == true && findShopProduct() != null) {
                    ShopDialog().show(
                        supportFragmentManager,
                        "DialogShop"
                    )
                    ScreenTracker.trackScreen("ShopDialog")
                    return
                }
                startPurchase(this@MainActivity)
                return
            }
            try {
                Toast.makeText(this@MainActivity.baseContext, R.string.message_billing_not_support, Toast.LENGTH_LONG).show()
            } catch (e: Throwable) {}
            reconnect()
        }
    }
}
