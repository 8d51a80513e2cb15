/*
 * Robolectric tests that drive MainActivity through its screens: the loading splash, the
 * first-open language pick, the tutorial, home, history and settings. They assert on the fragment
 * shown, stored preferences, toasts, dialogs and the download manager's lists. launch builds the
 * activity, optionally as a share from another app. home stores a language first, so the
 * returning-user path is taken. The main looper only moves when idle is called, so every delayed
 * step, the splash timer included, waits for the test to advance time. AnalyticsTracker counters
 * and the preferences are shared state that tests set or read directly.
 */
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
import app.dispatch.CallbackAdapter
import app.coroutines.CoroutineBuilders
import app.engine.DownloadState
import app.settings.SettingsAdapter
import app.ui.HomeFragment
import app.ui.LoadingFragment
import app.ui.SelectLanguageFragment
import app.ui.SettingsFragment
import app.viewmodel.setOrPost
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import dialog.BottomSheetDownload
import fragments.TutorialFragment
import id.RenameDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import remoteconfig.RemoteConfig
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preferences the app keeps the language code, badge count and Wi-Fi flag in. The tests
     * below both seed and read them.
     */
    private val prefs get() = CoroutineBuilders.preferences(app)

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, so posted delays
     * fire only inside this call.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * An empty link gives a plain launch intent. Any other link becomes an ACTION_SEND text/plain
     * intent with the link in EXTRA_TEXT. setup() takes the activity through create, start and
     * resume before returning it.
     */
    private fun launch(link: String = ""): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        if (link.isNotEmpty()) intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * The fragment currently in R.id.container, which is how every test tells which screen is
     * showing.
     */
    private fun MainActivity.top() = supportFragmentManager.findFragmentById(R.id.container)

    /** A returning user (language stored) after the splash: home. */
    private fun home(link: String = ""): MainActivity {
        // A stored language code marks a returning user. With it, the tests see home after 6000 ms
        // instead of the first-open language screen.
        prefs.edit().putString("pref_language_code", "en").apply()
        return launch(link).also { idle(6000) }
    }

    @Test
    fun firstOpenShowsLoadingThenLanguage() {
        val activity = launch()
        assertTrue(activity.top() is LoadingFragment)
        activity.onBackPressed() // ignored while loading
        assertFalse(activity.isFinishing)
        // The first-open path needs longer than the 6000 ms that is enough for a returning user.
        // 10500 ms reaches the language screen here.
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
        // A RecyclerView creates view holders only after measure and layout. Without this,
        // findViewHolderForAdapterPosition returns null. The 2000 px height leaves room for all
        // ten rows.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        // The codes in adapter order. "de" is at index 2, so the click below picks the third row.
        val codes = listOf("en", "hi", "de", "pt", "es", "fr", "it", "in", "zh-TW", "vi")
        assertEquals(codes.size, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(codes.indexOf("de"))!!.itemView.performClick()
        language.binding.btnDone.performClick()
        idle(100)
        // Only Done stores the choice. Clicking the row alone is not what this assertion checks.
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
        // Right after launch the splash is still up. The shared link must survive until home
        // appears.
        assertTrue(activity.top() is LoadingFragment)
        idle(6000)
        val home = activity.top() as HomeFragment
        assertEquals(link, home.binding.edtUrl.text.toString())
    }

    @Test
    fun homePastesFromClipboardAndRejectsEmptyLink() {
        val activity = home()
        val home = activity.top() as HomeFragment
        // The URL field starts empty, so Check only shows the empty-link toast.
        home.binding.btnCheck.performClick()
        assertEquals(app.getString(R.string.empty_link_message), ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://x.com/a/status/1"))
        home.binding.btnPaste.performClick()
        assertEquals("https://x.com/a/status/1", home.binding.edtUrl.text.toString())
        // The tutorial stays reachable from home, not only on first open.
        home.binding.btnTutorial.performClick()
        idle(100)
        assertTrue(activity.top() is TutorialFragment)
    }

    @Test
    fun checkShowsLoadingThenResultsSheetHonoursDailyLimit() {
        val activity = home()
        val home = activity.top() as HomeFragment
        // An unsupported host, so the check ends without results. The result list is injected by
        // hand below.
        home.binding.edtUrl.setText("https://unsupported.example/v/1")
        home.binding.btnCheck.performClick()
        assertEquals(View.VISIBLE, home.binding.progressLoading.visibility)
        // The check finishes off the main thread. This polls up to 50 times, sleeping 100 ms of
        // real time and then running the looper for 10 ms, so it waits at most about 5 s.
        repeat(50) { if (home.isLoadingLiveData.value == true) { Thread.sleep(100); idle(10) } }
        assertEquals(View.GONE, home.binding.progressLoading.visibility)
        val item = MediaInfo(key = "k1", caption = "clip", type = "tiktok", videoUrl = "http://127.0.0.1:9/v.mp4")
        // Pushing a list straight into resultLiveData is what opens the BottomSheetDownload sheet,
        // standing in for a lookup that found media.
        home.resultLiveData.setOrPost(listOf(item))
        idle(100)
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetDownload") as BottomSheetDownload
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvMedia)
        // Lays out the sheet's list so that row 0 has a view holder.
        list.measure(0, 0); list.layout(0, 0, 480, 400)
        val download = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDownload)
        // Setting the daily count equal to the free_daily_download limit makes the next click
        // count as over the limit.
        AnalyticsTracker.dailyDownloadCount = RemoteConfig.getLong("free_daily_download")
        download.performClick() // free limit reached: the shop, holding this item
        assertSame(item, activity.pendingMediaInfo)
        // With the count reset, the same click starts the download. The count goes 0 → 1 and the
        // sheet is dismissed.
        AnalyticsTracker.dailyDownloadCount = 0L
        download.performClick()
        idle(100)
        assertEquals(1L, AnalyticsTracker.dailyDownloadCount)
        assertNull(activity.supportFragmentManager.findFragmentByTag("BottomSheetDownload"))
    }

    @Test
    fun storagePermissionGrantReloadsListAndChecksLinkAgain() {
        val activity = home()
        val home = activity.top() as HomeFragment
        // A leftover merge/k9.part in the cache. The reload that follows a granted permission is
        // expected to remove it.
        val part = java.io.File(app.cacheDir, "merge/k9.part").apply { parentFile!!.mkdirs(); writeText("x") }
        home.binding.edtUrl.setText("https://unsupported.example/v/2")
        // The permission-result callback as the app builds it. Passing false, the denied case,
        // must leave isLoadingLiveData false.
        CallbackAdapter(0, manager, home).onActivityResult(false) // denied: nothing happens
        assertEquals(false, home.isLoadingLiveData.value)
        // Granted: the link in the field is checked again, so loading turns true at once.
        CallbackAdapter(0, manager, home).onActivityResult(true)
        assertEquals(true, home.isLoadingLiveData.value)
        // The file is removed in the background. This waits up to about 5 s of real time before
        // asserting.
        repeat(50) { if (part.exists()) Thread.sleep(100) }
        assertFalse(part.exists())
    }

    @Test
    fun historyListsSavedItemsEachOpeningItsActions() {
        val activity = home()
        // Saved after the list was loaded: the history reads the stored list again.
        manager.database.mediaDao().insert(listOf(MediaInfo(key = "s1", fileName = "a.mp4"))).get()
        // insert(...).get() blocks until the row is stored. The history screen reads the list when
        // it opens, so the row is there.
        history(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(100)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MediaFileOperationDialog") is id.MediaFileOperationDialog)
    }

    /**
     * Looked up on each use from the running app, so it is the same manager the activity talks to.
     */
    private val manager get() = androidx.work.AppHelpers.app().getDownloadManager()

    /**
     * With open true, the History button is clicked on home. With false, the list on the history
     * screen already shown is only re-read and laid out, which the row tests need after each
     * click.
     */
    private fun history(activity: MainActivity, open: Boolean = true): RecyclerView {
        if (open) (activity.top() as HomeFragment).binding.btnHistory.performClick()
        idle(100)
        return activity.top()!!.requireView().findViewById<RecyclerView>(R.id.rvHistory).apply { measure(0, 0); layout(0, 0, 480, 800) }
    }

    @Test
    fun historyRowPausesResumesAndDeletesAfterConfirm() {
        val activity = home()
        // A loopback socket on a free port (port 0), never accepted. A download to it gets no
        // answer and stays running until paused or deleted. use closes the socket when the block
        // ends.
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { silent -> // the media host never answers
            val item = MediaInfo(key = "q1", videoUrl = "http://127.0.0.1:${silent.localPort}/v.mp4")
            manager.enqueueDownload(item, true)
            history(activity)
            // Looks the row up afresh on each call, since a state change rebinds the row and the
            // earlier view may be stale.
            fun button(id: Int) = history(activity, false).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id)
            val task = manager.downloadTasks["q1"]!!
            button(R.id.btnToggle).performClick()
            // Pausing changes both the task state and the button text to the resume label.
            assertEquals(DownloadState.PAUSED to app.getString(R.string.resume_button_label), task.state to button(R.id.btnToggle).text)
            button(R.id.btnToggle).performClick()
            assertEquals(DownloadState.DOWNLOADING, task.state)
            button(R.id.btnDelete).performClick()
            // android.R.id.button1 is the dialog's positive button, which confirms the delete.
            ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
            idle(100)
            // Confirming removes the task from downloadTasks and the row from the list.
            assertNull(manager.downloadTasks["q1"])
            assertEquals(0, history(activity, false).adapter!!.itemCount)
        }
    }

    @Test
    fun historyDeleteOfAStoredQueuedItemLeavesNoCopy() {
        val activity = home()
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { silent ->
            // Stored, then queued, as startDownload does.
            val item = MediaInfo(key = "q2", videoUrl = "http://127.0.0.1:${silent.localPort}/v.mp4")
            // The item is now both in the database and in the download queue. The delete must
            // clear both for findMediaInfo to return null.
            manager.database.mediaDao().insert(listOf(item)).get()
            manager.enqueueDownload(item, true)
            history(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
            // Polls up to 100 times at 20 ms of real time each, about 2 s, since the removal runs
            // off the main thread.
            repeat(100) { if (manager.findMediaInfo("q2") != null) { Thread.sleep(20); idle(10) } }
            assertNull(manager.findMediaInfo("q2"))
        }
    }

    @Test
    fun historyRenameShowsErrors() {
        val activity = home()
        // The stored uri points to a file that does not exist, which the second rename case relies
        // on.
        manager.database.mediaDao().insert(listOf(MediaInfo(key = "s2", fileName = "a.mp4", state = 3, uri = "file:///missing/a.mp4"))).get()
        history(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnRename).performClick()
        idle(100)
        val rename = activity.supportFragmentManager.findFragmentByTag("RenameDialog") as RenameDialog
        // Types a name and taps OK, then polls up to about 2 s for the error text, since the
        // result can arrive after the click returns.
        fun save(name: String, error: Int) {
            rename.requireDialog().findViewById<TextView>(R.id.editName).setText(name)
            rename.requireDialog().findViewById<View>(R.id.tvOK).performClick()
            val text = { rename.errorView!!.text.toString() }
            repeat(100) { if (text() != app.getString(error)) { Thread.sleep(20); idle(10) } }
            assertEquals(app.getString(error), text())
        }
        // A slash makes the name invalid before any file is touched.
        save("bad/name", R.string.file_name_invalid)
        // A valid name still fails, because there is no file to rename.
        save("good", R.string.file_rename_failed) // no file behind the item
    }

    @Test
    fun badgeGrowsOnCompletionAndClearsOnOpeningHistory() {
        val activity = home()
        // One completion should raise the badge by one from the tracker's current completeCount.
        val count = AnalyticsTracker.completeCount + 1
        manager.onTaskStateChanged(MediaInfo(key = "b1"), DownloadState.COMPLETED, null)
        idle(100)
        val badge = (activity.top() as HomeFragment).binding.tvBadge
        assertEquals("$count" to View.VISIBLE, badge.text.toString() to badge.visibility)
        // The badge count is stored as a Long, so getLong with a default of 0 reads it.
        assertEquals(count, prefs.getLong("download_badge_count", 0))
        history(activity)
        // A default of -1 tells a missing key apart from the stored 0 that opening history writes.
        assertEquals(0L, prefs.getLong("download_badge_count", -1))
        activity.onBackPressed()
        idle(100)
        // Back on home, the cleared count hides the badge.
        assertEquals(View.GONE, (activity.top() as HomeFragment).binding.tvBadge.visibility)
    }

    @Test
    fun backNavigationBranches() {
        val activity = home()
        (activity.top() as HomeFragment).binding.btnSettings.performClick()
        idle(100)
        assertTrue(activity.top() is SettingsFragment)
        // Back from settings returns to home rather than closing.
        activity.onBackPressed()
        idle(100)
        assertTrue(activity.top() is HomeFragment)
        // With backPressedOnce already true, one back press shows the press-again toast and keeps
        // the activity. A second press then finishes it.
        activity.backPressedOnce.set(true)
        activity.onBackPressed() // the press-back-again toast
        assertEquals(app.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * Opens settings, whose root view is the RecyclerView itself, lays it out tall enough for
     * every row, and returns a lookup by title resource. A title that matches no row gives index
     * -1, a null holder and a failing !!.
     */
    private fun settingsRows(activity: MainActivity): (Int) -> TextView {
        (activity.top() as HomeFragment).binding.btnSettings.performClick()
        idle(100)
        val list = activity.top()!!.requireView() as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        val adapter = list.adapter as SettingsAdapter
        return { title -> list.findViewHolderForAdapterPosition(
            adapter.rows.indexOfFirst { it.title == app.getString(title) })!!.itemView as TextView }
    }

    @Test
    fun darkModeAsksTheManagerToKeepItsListsThroughTheRecreate() {
        val row = settingsRows(home())
        // Before the switch the manager does not keep its lists past onDestroy.
        assertFalse(manager.keepDataOnDestroy.get())
        row(R.string.settings_dark_mode).performClick()
        // The dark-mode switch recreates the activity, and the flag is set so the download lists
        // survive it.
        assertTrue(manager.keepDataOnDestroy.get())
    }

    @Test
    fun settingsRowsActOnPreferencesAndScreens() {
        val activity = home()
        val row = settingsRows(activity)
        // An absent key reads as true. The click writes false.
        assertTrue(prefs.getBoolean("pref_download_with_wifi_only", true))
        row(R.string.settings_wifi_only).performClick()
        assertFalse(prefs.getBoolean("pref_download_with_wifi_only", true))
        row(R.string.settings_language).performClick()
        idle(100)
        val language = activity.top() as SelectLanguageFragment
        // Opened from settings, the language screen gets isFirstOpen false. If arguments were
        // null, the safe call would give null and the assertion would fail.
        assertEquals(false, language.arguments?.getBoolean("isFirstOpen"))
    }
}
