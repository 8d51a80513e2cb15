/*
 * Robolectric tests for the inspector overlay, TaskRunnable and ChoiceLambda. TaskRunnable and
 * ChoiceLambda each take an integer kind that selects a behaviour, plus the objects that behaviour
 * acts on. Each test builds one instance per kind and checks the side effect on plain collections,
 * views, files or the shared DownloadManager. UI checks find views by walking the whole decor view
 * tree and matching exact text. idleUntil advances the main looper's clock in 100 ms steps so
 * posted and delayed work runs.
 */
package app.library

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.*
import android.graphics.Color
import android.net.Uri
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.concurrent.futures.Completer
import app.coroutines.CoroutineBuilders
import app.dispatch.ChoiceLambda
import app.dispatchers.MainDispatcherHolder
import app.download.DownloadManager
import app.tasks.TaskRunnable
import app.tasks.UriProcessor
import com.google.common.util.concurrent.*
import details.MediaDetailsFragment
import kotlinx.coroutines.CompletableDeferred
import model.MediaInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import unnamed.*
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CountDownLatch

private val app get() = RuntimeEnvironment.getApplication()
/**
 * setup drives the activity through create, start, resume and visible, so its window views exist.
 */
private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/**
 * Advances the paused main looper 100 ms of clock time per round, for up to 100 rounds, and
 * returns as soon as done holds. On timeout it returns silently, so the next assertion reports the
 * failure.
 */
private fun idleUntil(done: () -> Boolean) {
    for (i in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(20)
    }
}

/**
 * Depth-first list of a view and all its descendants, root first.
 */
private fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/**
 * TextViews, buttons included, whose text equals t exactly.
 */
private fun text(root: View, t: String) = views(root).filterIsInstance<TextView>().filter { it.text.toString() == t }

@RunWith(RobolectricTestRunner::class)
class InspectorDialogBuilderTest {
    @Test
    fun overlayCopiesIdsThenShowsLocalChecks() {
        // The overlay is expected to show the SHA-256 of this ANDROID_ID as upper-case hex.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        app.applicationInfo.metaData = Bundle().apply { putBoolean("google_analytics_automatic_screen_reporting_enabled", false) }
        val activity = activity()
        val root = activity.window.decorView
        CoroutineBuilders.launch(CoroutineBuilders.createScope(MainDispatcherHolder.dispatcher), null, 0,
            InspectorDialogBuilder(FirebaseDiagnostics.getInstance(activity), activity, null), 3)
        // Computes the same digest, two upper-case hex digits per byte, to compare with the shown
        // ID and the clipboard.
        val sha = MessageDigest.getInstance("SHA-256").digest("abc".toByteArray()).joinToString("") { "%02X".format(it) }
        idleUntil { text(root, "Test Device ID: $sha").isNotEmpty() }
        // The advertising ID lookup is expected to fail here, showing its failure text exactly
        // once.
        assertEquals(1, text(root, "Không lấy được Advertising ID").size)
        text(root, "Copy Test Device ID").single().performClick()
        assertEquals(sha, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        text(root, "Show Sdk Inspector").single().performClick()
        idleUntil { views(root).any { it is ListView } }
        val list = views(root).filterIsInstance<ListView>().single()
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
        // Each check is a TextView row whose text colour gives its result; the test expects this
        // pair in this order, red then green.
        assertEquals(listOf("Firebase Google Service", "Firebase Disabled Tracking Screen"), rows.map { it.text.toString() })
        assertEquals(listOf(Color.RED, Color.GREEN), rows.map { it.currentTextColor })
        text(root, "Close").first().performClick()
        // Close dismisses the whole overlay, so its button text is gone.
        assertEquals(0, text(root, "Show Sdk Inspector").size)
        // A fetched check with an excluded group passes only when the required classes load and the excluded ones don't.
        val check = FirebaseDiagnostics::class.java.getDeclaredMethod("runCheck", Descriptor::class.java).apply { isAccessible = true }
        fun passed(required: String, excluded: String) =
            (check.invoke(FirebaseDiagnostics.getInstance(activity), Descriptor("d", arrayOf(required), arrayOf(excluded), null, null)) as CheckResult).passed
        // Worked cases: required String with excluded no.Such passes, a missing required class
        // fails, and an excluded class that does load fails.
        assertEquals(listOf(true, false, false), listOf(passed("java.lang.String", "no.Such"), passed("no.Such", "java.lang.String"), passed("java.lang.String", "java.lang.String")))

        val link = "https://example.com/sdk"
        // Registers an activity for the VIEW intent so the link resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } })
        // Clicking should open the link as an ACTION_VIEW intent, seen as the next started
        // activity.
        NavigationClickListener(1, inspector.InspectorView(activity.findViewById(android.R.id.content)), link).onClick(null)
        assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun kindsHandTheirInputsOn() {
        val seen = ArrayList<Any?>()
        val uri = Uri.parse("x://y")
        // Kind 0 clears pending before handling the uri, so the recorded pair is false to uri.
        TaskRunnable(0, object : UriProcessor {
            override var pending = true
            override fun handleUri(uri: Uri) { seen.add(pending to uri) }
        }, uri).run()
        val latch = CountDownLatch(1)
        // Kind 7 runs the runnable and counts the latch down.
        TaskRunnable(7, Runnable { seen.add("ran") }, latch).run()
        assertEquals(listOf(false to uri, "ran"), seen)
        assertEquals(0L, latch.count)
        val view = TextView(app)
        // Kind 19 writes a duration in milliseconds as h:mm:ss: 3,725,000 ms is 3,725 s, or 1 h 2
        // min 5 s, hence 1:02:05.
        TaskRunnable(19, view, MediaInfo(duration = 3_725_000)).run()
        assertEquals("1:02:05", view.text.toString())
        val exo = player.ExoPlayerImpl(null)
        exo.listeners.add(object : com.google.android.exoplayer2.Player.Listener {
            override fun onVideoSizeChanged(videoSize: com.google.android.exoplayer2.video.VideoSize) { seen.add(videoSize) }
        })
        val size = com.google.android.exoplayer2.video.VideoSize(2, 1)
        // Kind 4 sends the size through the renderer's dispatcher to the player's component
        // listener, which stores it on the player and passes it to the listeners.
        TaskRunnable(4, video.VideoRendererEventListener.EventDispatcher(player.ExoPlayerImpl.ComponentListener(exo)), size).run()
        assertEquals(listOf(false to uri, "ran", size), seen)
        assertSame(size, exo.videoSize)
    }

    @Test
    fun loadCleansMergeCacheAndBatchDeleteRemovesFiles() {
        val manager = DownloadManager.instance!!
        // Waits for the manager's initialization before driving the load step by hand.
        idleUntil { manager.initTask.task.isComplete }
        val part = File(File(app.cacheDir, "merge").apply { mkdirs() }, "p_0").apply { writeText("x") }
        val file = File(app.filesDir, "a.mp4").apply { writeText("x") }
        val media = MediaInfo(key = "a", uri = Uri.fromFile(file).toString())
        // Kind 16 takes the loaded list from a finished future: it empties cache/merge and
        // publishes the list as activeDownloads.
        TaskRunnable(16, Futures.immediateFuture(listOf(media)), manager).run()
        assertFalse(part.exists())
        assertEquals(listOf(media), manager.activeDownloads.value)
        // Kind 17 deletes the file behind each item's uri and removes the items from
        // activeDownloads.
        TaskRunnable(17, listOf(media), manager).run()
        assertFalse(file.exists())
        assertTrue(manager.activeDownloads.value!!.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class ChoiceLambdaTest {
    @Test
    fun completesFuturesAndForwards() {
        val done = SettableFuture.create<Any?>()
        // Kind 0 completes the completer's future with the deferred's value.
        ChoiceLambda(0, Completer<Any?>().apply { future = Completer.SafeFuture(done) }, CompletableDeferred("v")).invoke(null as Any?)
        assertEquals("v", done.get())

        val seen = ArrayList<Any?>()
        val r = Runnable { seen.add("timer") }
        val host = object : timers.TimerHost { override val handler = Handler(Looper.getMainLooper()) }
        // r is posted but not yet run; kind 9 removes it from the host's handler, so "timer" never
        // reaches seen.
        host.handler.post(r)
        ChoiceLambda(9, host, r).invoke(null as Any?)
        ChoiceLambda(10, events.EventSink { seen.add(it) }, "event").invoke(null as Any?)
        // Kind 11, given an IOException, releases the pending stream.
        ChoiceLambda(11, network.ConnectionState(), streams.PendingStream { seen.add("released") }).invoke(java.io.IOException() as Any?)
        // Kind 4 reports code 0 to the callback as UNKNOWN_ERROR, with no media.
        ChoiceLambda(4, { _: MediaInfo?, e: String? -> seen.add(e) }, null).invoke(0)
        // A failed permission task does nothing.
        ChoiceLambda(6, null, null).invoke(com.google.android.gms.tasks.Tasks.forException<Boolean>(Exception()))
        // One 100 ms looper step, long enough for r to run if it had stayed queued.
        idleUntil { true }
        assertEquals(listOf("event", "released", "UNKNOWN_ERROR"), seen)
    }

    @Test
    fun detailsShowSizeThenLoadedDuration() {
        val details = MediaDetailsFragment()
        activity().supportFragmentManager.beginTransaction().add(android.R.id.content, details).commitNow()
        // Kind 8 binds the item to the fragment: 2,500,000 bytes shows as 2.5 MB, and missing
        // primary info as N/A.
        ChoiceLambda(8, details, DownloadManager.instance).invoke(MediaInfo(caption = "T", fileSize = 2_500_000))
        with(details.binding) {
            assertEquals(listOf("T", "2.5 MB", "N/A"), listOf(titleText, sizeText, primaryInfoText).map { it.text.toString() })
            // The duration is filled in later, so the test waits for it.
            idleUntil { durationText.text.isNotEmpty() }
            assertEquals("0:00", durationText.text.toString())
        }
    }
}
