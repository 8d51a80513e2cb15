/*
 * Runs the app's download manager end to end against a local HTTP server that serves a fixed
 * 700,000-byte file, honours Range headers, and records every Range and Cookie header it receives.
 * savedOutput routes MediaStore writes into an in-memory stream, so each test can compare the
 * saved bytes with data. Tests change the volatile status and pauseMs fields to make the server
 * fail or slow down. They use waitFor, which turns the main looper while polling, to wait for
 * state changes made on background threads. Together they cover chunked download, pause and
 * resume, failure notifications with retry, Wi-Fi-only deferral through WorkManager, and resuming
 * pending keys after a restart.
 */
package app.download

import android.app.NotificationManager
import android.content.*
import android.database.Cursor
import android.net.*
import android.os.Looper
import android.provider.MediaStore
import androidx.work.*
import androidx.work.impl.WorkManagerImpl
import app.coroutines.CoroutineBuilders
import app.engine.DownloadState
import app.viewmodel.DownloadsViewModel
import com.sun.net.httpserver.HttpServer
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.data.AppDatabase
import com.video.downloader.noti5.RetryBroadcastReceiver
import model.MediaInfo
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*
import java.net.InetSocketAddress
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    private val app = RuntimeEnvironment.getApplication() as VideoDownloaderApplication
    private val manager = app.getDownloadManager()
    // Bytes cycle through 0..250. Because 350,000 is not a multiple of 251 (remainder 106), the
    // two halves start at different phases, so a chunk saved at the wrong offset fails the array
    // comparison.
    private val data = ByteArray(700_000) { (it % 251).toByte() }
    private val nm = app.getSystemService(NotificationManager::class.java)
    // Thread-safe lists, because the server's handler threads append while the test thread reads.
    private val ranges = CopyOnWriteArrayList<String>()
    private val cookies = CopyOnWriteArrayList<String>()
    // Volatile so the server threads see a change made on the test thread; any value other than
    // 200 is sent with no body.
    @Volatile private var status = 200
    // Delay after each 8192-byte slice of the body; 20 ms across about 86 slices stretches a
    // download long enough to pause it midway.
    @Volatile private var pauseMs = 0L
    // Counts MediaStore inserts, so a test can check that a retry reuses the existing gallery
    // entry.
    private val inserts = java.util.concurrent.atomic.AtomicInteger()
    // Port 0 lets the system pick a free port, which url reads back.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v.mp4") { ex ->
            ex.requestHeaders.getFirst("Cookie")?.let { cookies.add(it) }
            // A header such as bytes=0-349999 is recorded, then split into its start and end
            // strings.
            val range = ex.requestHeaders.getFirst("Range")?.also { ranges.add(it) }?.removePrefix("bytes=")?.split("-")
            val from = range?.get(0)?.toInt() ?: 0
            // An open-ended range like bytes=350000- leaves an empty end, which toIntOrNull turns
            // into the last index, 699,999.
            val to = range?.get(1)?.toIntOrNull() ?: (data.size - 1)
            // For bytes=0-0 this adds Content-Range bytes 0-0/700000, so a one-byte reply still
            // tells the client the total length.
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${data.size}")
            // A non-200 status is sent with length -1, meaning no body. Otherwise the reply is 206
            // for a range or 200 for the whole file, with the inclusive length, e.g. 349999 - 0 +
            // 1 = 350000.
            ex.sendResponseHeaders(if (status != 200) status else if (range != null) 206 else 200, if (status != 200) -1 else to - from + 1L)
            // Writes in 8192-byte slices, trimming the last to what is left; runCatching swallows
            // write errors, such as a client dropping the connection or the no-body case above.
            runCatching { ex.responseBody.use { for (i in from..to step 8192) { it.write(data, i, minOf(8192, to - i + 1)); Thread.sleep(pauseMs) } } }
        }
        // A thread pool, so the two chunk requests are served at the same time rather than one
        // after another.
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/v.mp4"
    // The length probe, then 2 chunks.
    private val chunked = listOf("bytes=0-0", "bytes=0-349999", "bytes=350000-699999")

    // Stops the server after each test so its port and threads are released.
    @After
    fun stop() = server.stop(0)

    // Polls for up to 15 seconds; on timeout check throws IllegalStateException and the test
    // fails.
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!what()) {
            check(System.currentTimeMillis() < end)
            // Runs work posted to the main thread, such as LiveData and notification updates,
            // which otherwise waits for the test to idle the looper.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    // Each test uses its own key, which also serves as the notification tag; every item points at
    // the local server's url.
    private fun media(key: String) = MediaInfo(key, "a", null, "c", "tiktok", url, "", "video/mp4")
    // Turns off the Wi-Fi-only preference so downloads start on the test network;
    // wifiOnlyWaitsForWorkOnWifi clears it again to get the default.
    init {
        CoroutineBuilders.preferences(app).edit().putBoolean("pref_download_with_wifi_only", false).commit()
    }
    // Looks up a posted notification by tag and id: the tests expect id 1 for a finished download
    // and id 2, with a single Retry action, for a failed one.
    private fun notification(key: String, id: Int) = shadowOf(nm).getNotification(key, id)

    // MediaStore: keeps the bytes of the <table>/1 it gives.
    private fun savedOutput() = ByteArrayOutputStream().also { out ->
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            // Every insert answers <table>/1, so an insert into the Downloads table lands on the
            // URI whose stream is registered below.
            override fun insert(u: Uri, v: ContentValues?) = Uri.withAppendedPath(u, "1").also { inserts.incrementAndGet() }
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(u: Uri): String? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // Any stream opened for Downloads/1 is this one buffer, so the test sees everything
        // written there across all attempts.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")) { out }
    }

    @Test
    fun appDownloadsInChunksAndNotifies() {
        // The application, AppHelpers and the view model's live data must all share the one
        // manager.
        assertSame(manager, AppHelpers.app().getDownloadManager())
        assertSame(manager.queuedDownloads, DownloadsViewModel(app).liveData)
        assertNotNull(nm.getNotificationChannel("DownloadChannel"))
        val out = savedOutput()
        val item = media("k1")
        // Waits for the manager's initialization before the cookie store is set and the download
        // starts.
        waitFor { manager.initialized.get() }
        // Cookies are stored with attributes; the assertion below expects only name=value pairs
        // joined with "; " on each request.
        parser.PlatformDetector.cookieStore["tiktok"] = listOf("sid=1; Path=/", "tt=2")
        manager.startDownload(item, false)
        waitFor { item.isCompleted() }
        assertArrayEquals(data, out.toByteArray())
        assertEquals(listOf("sid=1; tt=2"), cookies.distinct())
        // Sorted because the two chunk requests can arrive in either order; expects exactly one
        // length probe and two halves, with no extra requests.
        assertEquals(chunked, ranges.sorted())
        assertEquals(DownloadState.COMPLETED.ordinal, manager.database.mediaDao().getAll().get().single().state)
        assertNotNull(notification("k1", 1))
    }

    @Test
    fun pauseAndResumeUseRanges() {
        pauseMs = 20
        val out = savedOutput()
        val item = media("k2")
        manager.startDownload(item, false)
        waitFor { manager.getDownloadedBytes(item) > 0 }
        // Called on a running item, resumeDownload acts as a pause; the byte count must then stay
        // still over 300 ms.
        manager.resumeDownload(item, false)
        Thread.sleep(300)
        val paused = manager.getDownloadedBytes(item)
        Thread.sleep(300)
        assertEquals(paused, manager.getDownloadedBytes(item))
        // The total from the length probe is known even while paused.
        assertEquals(data.size.toLong(), manager.getDownloadSize(item))
        manager.resumeDownload(item, false)
        waitFor { manager.isCompleted(item) }
        assertArrayEquals(data, out.toByteArray())
        // Resuming asks for a range that starts partway into a chunk, so at least one header
        // differs from the three plain ones.
        assertTrue(ranges.any { it !in chunked })
    }

    @Test
    fun failureNotifiesAndRetryDownloads() {
        // Both downloads fail on the 404, and each posts its own failure notification with id 2.
        status = 404
        val out = savedOutput()
        val item = media("k3")
        val other = media("k3b")
        manager.startDownload(item, false)
        manager.startDownload(other, false)
        waitFor { item.state == DownloadState.FAILED.ordinal && other.state == DownloadState.FAILED.ordinal }
        // Restored before retrying so the retried download gets the file.
        status = 200
        // Each notification's Retry carries its own key.
        val otherRetry = shadowOf(notification("k3b", 2).actions.single().actionIntent).savedIntent
        assertEquals("k3b", otherRetry.getStringExtra("android.intent.extra.NOTIFICATION_TAG"))
        val retry = notification("k3", 2).actions.single().actionIntent
        // Calls the receiver directly with the intent k3's Retry action would send; only k3 is
        // retried.
        RetryBroadcastReceiver().onReceive(app, shadowOf(retry).savedIntent)
        waitFor { item.isCompleted() }
        assertArrayEquals(data, out.toByteArray())
    }

    @Test
    fun retryAfterTheActivityClosedReusesTheGalleryEntry() {
        status = 500
        val out = savedOutput()
        val item = media("k6")
        waitFor { manager.initialized.get() }
        manager.startDownload(item, false)
        waitFor { item.state == DownloadState.FAILED.ordinal }
        Robolectric.buildActivity(com.video.downloader.activity.MainActivity::class.java).create().destroy() // drops the queue
        status = 200
        RetryBroadcastReceiver().onReceive(app, shadowOf(notification("k6", 2).actions.single().actionIntent).savedIntent)
        // Reads the item back from the database, since the in-memory queue was emptied.
        waitFor { manager.database.mediaDao().getAll().get().single().isCompleted() }
        // One insert over both attempts: the retry, found through the database after the queue was
        // dropped, writes to the gallery entry created the first time.
        assertEquals(1, inserts.get())
        assertArrayEquals(data, out.toByteArray())
    }

    @Test
    fun wifiOnlyWaitsForWorkOnWifi() {
        // Clears WorkManager's static instances by reflection so WorkManager.getInstance builds a
        // new one for this test's application.
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // With preferences cleared, the default applies, and the test expects a mobile network to
        // defer the download.
        CoroutineBuilders.preferences(app).edit().clear().commit()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = { type: Int -> cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true)) }
        network(ConnectivityManager.TYPE_MOBILE)
        val out = savedOutput()
        val item = media("k4")
        manager.startDownload(item, false)
        // On mobile the item is marked failed without a failure notification, and a work request
        // tagged download_<key> waits in ENQUEUED.
        waitFor { item.state == DownloadState.FAILED.ordinal }
        assertNull(notification("k4", 2))
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosByTag("download_k4").get().single().state)
        // Wi-Fi: unmetered, validated.
        network(ConnectivityManager.TYPE_WIFI)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(11, 12, 16).forEach { shadowOf(caps).addCapability(it) }
        val active = app.getSystemService(ConnectivityManager::class.java).activeNetwork!!
        cm.setNetworkCapabilities(active, caps)
        // Registered callbacks are told about the new capabilities directly, so constraint
        // tracking sees Wi-Fi and the queued work can run.
        cm.networkCallbacks.forEach { it.onCapabilitiesChanged(active, caps) }
        waitFor { item.isCompleted() }
        assertArrayEquals(data, out.toByteArray())
    }

    @Test
    fun pendingResumesAfterRestart() {
        val target = File(app.cacheDir, "saved.mp4")
        // The item saves to a plain file in the cache directory rather than MediaStore, so its
        // bytes are read back from target.
        val item = media("k5").apply { fileName = "saved.mp4"; uri = Uri.fromFile(target).toString() }
        manager.database.mediaDao().insert(listOf(item)).get()
        manager.pendingKeys.add("k5")
        // Persists the pending key list for the next manager to load.
        manager.savePendingKeys()
        // A second manager with a new database object and executors stands for a restart; it loads
        // the saved row and pending keys.
        val restarted = DownloadManager(app, AppDatabase(app), DownloadExecutors())
        // resumeDownloads runs only once the init task succeeds, after the saved state is loaded.
        restarted.initTask.task.addOnSuccessListener { restarted.resumeDownloads() }
        waitFor { restarted.findMediaInfo("k5")?.isCompleted() == true }
        assertArrayEquals(data, target.readBytes())
        // The restarted manager loaded the saved key list, and the test expects it to still hold
        // k5 after completion.
        assertEquals(listOf("k5"), restarted.pendingKeys)
    }
}
