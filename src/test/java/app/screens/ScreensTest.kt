package app.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.coroutines.CoroutineBuilders
import app.settings.SettingsAdapter
import app.ui.HomeFragment
import app.ui.LoadingFragment
import app.ui.SelectLanguageFragment
import app.ui.SettingsFragment
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import dialog.BottomSheetDownload
import fragments.TutorialFragment
import model.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import remoteconfig.RemoteConfig
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = CoroutineBuilders.preferences(app)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launch(link: String = ""): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        if (link.isNotEmpty()) intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.top() = supportFragmentManager.findFragmentById(R.id.container)

    /** A returning user (language stored) after the splash: home. */
    private fun home(link: String = ""): MainActivity {
        prefs.edit().putString("pref_language_code", "en").apply()
        return launch(link).also { idle(6000) }
    }

    @Test
    fun firstOpenShowsLoadingThenLanguage() {
        val activity = launch()
        assertTrue(activity.top() is LoadingFragment)
        activity.onBackPressed() // ignored while loading
        assertFalse(activity.isFinishing)
        idle(10500)
        assertTrue(activity.top() is SelectLanguageFragment)
        activity.onBackPressed() // ignored on the first-open language screen
        assertFalse(activity.isFinishing)
    }

    @Test
    fun languagePickIsStoredThenTutorialThenHome() {
        val activity = launch().also { idle(10500) }
        val language = activity.top() as SelectLanguageFragment
        val list = language.binding.rvLanguage
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        val codes = listOf("en", "hi", "de", "pt", "es", "fr", "it", "in", "zh-TW", "vi")
        assertEquals(codes.size, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(codes.indexOf("de"))!!.itemView.performClick()
        language.binding.btnDone.performClick()
        idle(100)
        assertEquals("de", prefs.getString("pref_language_code", ""))
        val tutorial = activity.top() as TutorialFragment
        tutorial.requireView().findViewById<View>(R.id.btnTutorialDone).performClick()
        idle(100)
        assertTrue(activity.top() is HomeFragment)
    }

    @Test
    fun returningUserWithSharedLinkReachesHomeHoldingIt() {
        val link = "https://www.tiktok.com/@someone/video/123"
        prefs.edit().putString("pref_language_code", "en").apply()
        val activity = launch(link)
        assertTrue(activity.top() is LoadingFragment)
        idle(6000)
        val home = activity.top() as HomeFragment
        assertEquals(link, home.binding.edtUrl.text.toString())
    }

    @Test
    fun homePastesFromClipboardAndRejectsEmptyLink() {
        val activity = home()
        val home = activity.top() as HomeFragment
        home.binding.btnCheck.performClick()
        assertEquals(app.getString(R.string.empty_link_message), ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://x.com/a/status/1"))
        home.binding.btnPaste.performClick()
        assertEquals("https://x.com/a/status/1", home.binding.edtUrl.text.toString())
        home.binding.btnTutorial.performClick()
        idle(100)
        assertTrue(activity.top() is TutorialFragment)
    }

    @Test
    fun checkShowsLoadingThenResultsSheetHonoursDailyLimit() {
        val activity = home()
        val home = activity.top() as HomeFragment
        home.binding.edtUrl.setText("https://unsupported.example/v/1")
        home.binding.btnCheck.performClick()
        assertEquals(View.VISIBLE, home.binding.progressLoading.visibility)
        repeat(50) { if (home.isLoadingLiveData.value == true) { Thread.sleep(100); idle(10) } }
        assertEquals(View.GONE, home.binding.progressLoading.visibility)
        val item = MediaInfo(key = "k1", caption = "clip", type = "tiktok", videoUrl = "http://127.0.0.1:9/v.mp4")
        home.resultLiveData.k(listOf(item))
        idle(100)
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetDownload") as BottomSheetDownload
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvMedia)
        list.measure(0, 0); list.layout(0, 0, 480, 400)
        val download = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDownload)
        AnalyticsTracker.dailyDownloadCount = RemoteConfig.getLong("free_daily_download")
        download.performClick() // free limit reached: the shop, holding this item
        assertSame(item, activity.pendingMediaInfo)
        AnalyticsTracker.dailyDownloadCount = 0L
        download.performClick()
        idle(100)
        assertEquals(1L, AnalyticsTracker.dailyDownloadCount)
        assertNull(activity.supportFragmentManager.findFragmentByTag("BottomSheetDownload"))
    }

    @Test
    fun historyListsSavedItemsEachOpeningItsActions() {
        val activity = home()
        (activity.top() as HomeFragment).binding.btnHistory.performClick()
        androidx.work.f0_2.k().getDownloadManager().activeDownloads.k(arrayListOf(MediaInfo(key = "s1", fileName = "a.mp4")))
        idle(100)
        val list = activity.top()!!.requireView().findViewById<RecyclerView>(R.id.rvHistory)
        list.measure(0, 0); list.layout(0, 0, 480, 400)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(100)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MediaFileOperationDialog") is id.MediaFileOperationDialog)
    }

    @Test
    fun backNavigationBranches() {
        val activity = home()
        (activity.top() as HomeFragment).binding.btnSettings.performClick()
        idle(100)
        assertTrue(activity.top() is SettingsFragment)
        activity.onBackPressed()
        idle(100)
        assertTrue(activity.top() is HomeFragment)
        activity.backPressedOnce.set(true)
        activity.onBackPressed() // the press-back-again toast
        assertEquals(app.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsRowsActOnPreferencesAndScreens() {
        val activity = home()
        (activity.top() as HomeFragment).binding.btnSettings.performClick()
        idle(100)
        val list = activity.top()!!.requireView() as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        val adapter = list.adapter as SettingsAdapter
        fun row(title: Int) = list.findViewHolderForAdapterPosition(
            adapter.rows.indexOfFirst { it.title == app.getString(title) })!!.itemView as TextView
        assertTrue(prefs.getBoolean("pref_download_with_wifi_only", true))
        row(R.string.settings_wifi_only).performClick()
        assertFalse(prefs.getBoolean("pref_download_with_wifi_only", true))
        row(R.string.settings_language).performClick()
        idle(100)
        val language = activity.top() as SelectLanguageFragment
        assertEquals(false, language.arguments?.getBoolean("isFirstOpen"))
    }
}
