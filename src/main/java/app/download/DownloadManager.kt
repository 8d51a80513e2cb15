/*
 * Manages media downloads: it keeps the stored items in activeDownloads, the items started in this
 * process in queuedDownloads, and one DownloadTask per key in downloadTasks. startDownload names
 * the file, creates a MediaStore or file Uri, saves the item to the database and then passes it to
 * enqueueDownload, which builds and starts the task. onTaskStateChanged handles the COMPLETED and
 * FAILED states: it writes the state, calls the listener, logs analytics and posts a notification.
 * Started keys are saved in preferences under pending_download until a completion is seen while
 * MainActivity is resumed, so resumeDownloads can restart them later. Database callbacks run on
 * callbackExecutor, and none of the shared lists or maps is locked.
 */
package app.download

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.all.social.video.downloader.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import com.video.downloader.data.AppDatabase
import com.video.downloader.noti5.RetryBroadcastReceiver
import com.video.downloader.work.DownloadWork

import app.analytics.AnalyticsTracker
import app.engine.DownloadState
import app.engine.DownloadTask
import model.MediaInfo
import app.notification.NotificationHelper
import app.coroutines.CoroutineBuilders
import app.util.FileUtils
import app.util.NetworkUtils
import app.util.ThemeColors
import app.viewmodel.setOrPost

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

/**
 * Registers itself for activity lifecycle callbacks in init only to know when MainActivity is
 * resumed. The companion's instance field can hold it for static callers.
 */
class DownloadManager(
    val application: Application,
    val database: AppDatabase,
    executors: DownloadExecutors
) : Application.ActivityLifecycleCallbacks {

    val executor: ExecutorService = executors.executorService
    /**
     * Runs background starts from runInBackground and the listener calls from notifyListener.
     */
    val taskExecutor = executors.taskExecutor
    /**
     * Filled from the database once init's load finishes, and later only by retryDownload.
     * startDownload inserts new items into the database but does not add them here, and
     * findMediaInfo searches only this list.
     */
    val activeDownloads: MutableLiveData<ArrayList<MediaInfo>> = MutableLiveData(ArrayList<MediaInfo>())
    /**
     * Items passed to enqueueDownload in this process, newest at index 0. removeMedia and a retry
     * in resumeDownload take items out.
     */
    val queuedDownloads: MutableLiveData<ArrayList<MediaInfo>> = MutableLiveData(ArrayList<MediaInfo>())
    /**
     * Key to running task. While an entry exists, size, progress and completion queries read the
     * task instead of the MediaInfo fields. Completion and removeMedia drop the entry.
     */
    val downloadTasks: HashMap<String, DownloadTask> = HashMap<String, DownloadTask>()
    /**
     * Completed with true when the initial database load has filled activeDownloads; trySetResult
     * means a second completion has no effect.
     */
    val initTask: TaskCompletionSource<Any> = TaskCompletionSource<Any>()
    val pendingMedia: HashMap<String, MediaInfo> = HashMap<String, MediaInfo>()
    /**
     * Database futures deliver their listeners here, so list updates after a query run on the
     * dispatcher's executor.
     */
    val callbackExecutor: Executor = executors.dispatcher.executor
    val coroutineScope = CoroutineScope(executors.dispatcher)
    /**
     * Turns true in the same listener that fills activeDownloads, so false means findMediaInfo
     * still sees an empty list.
     */
    val initialized = AtomicBoolean(false)
    // Set by whoever needs the in-memory lists to outlive the next MainActivity destroy.
    val keepDataOnDestroy = AtomicBoolean(false)
    /**
     * Within this code the file holds only the pending_download key set.
     */
    val preferences: SharedPreferences = application.getSharedPreferences("download_pref", Context.MODE_PRIVATE)
    /**
     * Keys of downloads that have been started but whose completion was not yet seen while
     * MainActivity was resumed. Each change is written through savePendingKeys.
     */
    val pendingKeys = ArrayList<String>()
    /**
     * Non-null only between MainActivity's resume and stop; onTaskStateChanged clears a pending
     * key only while it is set.
     */
    var mainActivity: MainActivity? = null

    /**
     * Absolute folder used for the pre-Q _data column and for plain file Uris, such as the
     * external storage root followed by Download and the app's folder name.
     */
    var saveDir = ""
    /**
     * Download folder relative to the storage root, given to MediaStore as relative_path on Q and
     * later.
     */
    var relativePath: String = ""
    /**
     * Receives the MediaInfo on taskExecutor after each completed or failed state.
     */
    var listener: ((Any?) -> Unit)? = null

    /**
     * The paths are set before anything else because insertMediaStoreEntry reads them. The
     * database load is asynchronous, so activeDownloads stays empty until its listener runs.
     */
    init {
        val separator = File.separator
        relativePath = Environment.DIRECTORY_DOWNLOADS + separator +
                application.getString(R.string.default_download_dir)
        saveDir = Environment.getExternalStorageDirectory().absolutePath + separator + relativePath
        val future = database.mediaDao().getAll()
        future.addListener({
            // The listener runs only after the future is done, so get returns at once here.
            activeDownloads.setOrPost(ArrayList(future.get()))
            initialized.set(true)
            initTask.trySetResult(true)
        }, callbackExecutor)
        application.registerActivityLifecycleCallbacks(this)
        pendingKeys.clear()
        // getStringSet returns the given empty default when the key is missing. Its entries are
        // copied into the list because the set it returns must not be modified.
        val storedKeys = preferences.getStringSet("pending_download", emptySet())!!
        pendingKeys.addAll(storedKeys.toList())
    }

    /**
     * Gives a content Uri from MediaStore on Q and later, or when auto-add-to-gallery is on;
     * otherwise a plain file Uri in saveDir with no MediaStore row. Null means every insert
     * failed, and startDownload then neither saves nor enqueues the item.
     */
    fun insertMediaStoreEntry(mediaInfo: MediaInfo): Uri? {
        val context: Context = application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            CoroutineBuilders.preferences(context).getBoolean("pref_auto_add_to_gallery", false)
        ) {
            val resolver = context.contentResolver
            val extension = MimeTypeMap.getFileExtensionFromUrl(mediaInfo.fileName)
            // An item with neither track counts as video. An audio-only mp4 is forced to audio/mp4
            // because the MIME map gives video/mp4 for that extension; for other extensions the
            // map result is used, or audio/ or video/ plus the extension when the map has none.
            val isVideo = mediaInfo.hasVideo() || !mediaInfo.hasAudio()
            val mimeType = if (isVideo) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "video/$extension"
            } else if ("mp4".equals(extension, true)) {
                "audio/$extension"
            } else {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "audio/$extension"
            }
            val values = ContentValues().apply {
                put("_display_name", mediaInfo.fileName)
                put("mime_type", mimeType)
            }
            val now = System.currentTimeMillis()
            // On Q and later the row goes to the Downloads collection and MediaStore places the
            // file from relative_path; before Q the _data column gives the full path and the row
            // goes to the Video or Audio collection.
            val fileUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put("relative_path", relativePath)
                values.put("datetaken", now)
                values.put("date_modified", now)
                values.put("date_added", now)
                // Each collection is tried on its default external Uri first, then on the
                // external_primary volume. An exception counts as null so the second insert is
                // still tried.
                val result = try {
                    resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                    null
                }
                if (result == null) {
                    try {
                        resolver.insert(MediaStore.Downloads.getContentUri("external_primary"), values)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    result
                }
            } else {
                values.put("_data", "$saveDir${File.separator}${mediaInfo.fileName}")
                values.put("date_modified", now)
                values.put("date_added", now)
                if (isVideo) {
                    val result = try {
                        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    } catch (e: Exception) {
                        null
                    }
                    if (result == null) {
                        try {
                            resolver.insert(MediaStore.Video.Media.getContentUri("external_primary"), values)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        result
                    }
                } else {
                    val result = try {
                        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                    } catch (e: Exception) {
                        null
                    }
                    if (result == null) {
                        try {
                            resolver.insert(MediaStore.Audio.Media.getContentUri("external_primary"), values)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        result
                    }
                }
            }
            return fileUri
        }
        // Reached only before Q with the gallery preference off.
        return Uri.fromFile(File(saveDir, mediaInfo.fileName))
    }

    /**
     * Drops the task from the map without calling it, removes the item from the queue and the
     * database, and takes it out of activeDownloads only after the delete completes. The file
     * itself stays; deleteMedia removes it.
     */
    fun removeMedia(mediaInfo: MediaInfo) {
        downloadTasks.remove(mediaInfo.key)
        val queued = queuedDownloads.value
        var queueIndex = -1
        if (queued == null) {
            queueIndex = -1
        } else {
            var i = 0
            while (i < queued.size) {
                // Uses MediaInfo's equals, so the match depends on how that class defines
                // equality.
                if (queued[i] == mediaInfo) {
                    queueIndex = i
                    break
                }
                i++
            }
        }
        if (queueIndex >= 0) {
            val current = queuedDownloads.value
            current?.removeAt(queueIndex)
            // The list was changed in place, so it is set again to make LiveData notify its
            // observers.
            queuedDownloads.setOrPost(queuedDownloads.value)
        }
        val future = database.mediaDao().delete(listOf(mediaInfo))
        future.addListener({
            val list = activeDownloads.value
            if (list != null) {
                list.remove(mediaInfo)
                activeDownloads.setOrPost(list)
            }
        }, callbackExecutor)
    }

    /**
     * Has three paths: an item not in activeDownloads is named, given a Uri, inserted and enqueued
     * after the insert completes; a stored item with a held task is resumed; a stored item without
     * a task reuses its Uri, or gets one and is updated, and is then enqueued. The key is recorded
     * as pending first, even if no Uri can be made later.
     */
    fun startDownload(mediaInfo: MediaInfo, allowRetry: Boolean) {
        val key = mediaInfo.key
        // The check keeps the key list free of duplicates and skips a preferences write when the
        // key is already there.
        if (!pendingKeys.contains(key)) {
            pendingKeys.add(key)
            savePendingKeys()
        }
        val stored = findMediaInfo(key)
        if (stored == null) {
            fillFileName(mediaInfo)
            val uri = insertMediaStoreEntry(mediaInfo)
            if (uri != null) {
                mediaInfo.uri = uri.toString()
                mediaInfo.timestamp = System.currentTimeMillis()
                val future = database.mediaDao().insert(listOf(mediaInfo))
                future.addListener({
                    enqueueDownload(mediaInfo, allowRetry)
                }, callbackExecutor)
            }
        } else {
            // The held task is found under the stored item's key, which equals the given key, and
            // the given MediaInfo instance is not used on this path.
            val heldTask = downloadTasks.get(stored.key)
            if (heldTask != null) {
                heldTask.resume()
            } else {
                fillFileName(mediaInfo)
                // An empty uri means no Uri was saved for this item before, so one is created now.
                if (mediaInfo.uri.length == 0) {
                    val uri = insertMediaStoreEntry(mediaInfo)
                    if (uri != null) {
                        mediaInfo.uri = uri.toString()
                        updateMediaInfos(listOf(mediaInfo)) {
                            enqueueDownload(mediaInfo, allowRetry)
                        }
                    }
                } else {
                    enqueueDownload(mediaInfo, allowRetry)
                }
            }
        }
    }

    /**
     * Sums the bytes of every chunk of the held task, for example chunks at 100, 250 and 0 give
     * 350. Without a task it reports mediaInfo.fileSize.
     */
    fun getDownloadedBytes(mediaInfo: MediaInfo): Long {
        val task = downloadTasks.get(mediaInfo.key)
        if (task != null) {
            val chunks = task.chunks
            var totalBytes: Long = 0
            val size = chunks.size
            var index = 0
            while (index < size) {
                val chunk = chunks[index]
                totalBytes += chunk.getDownloadedBytes()
                index++
            }
            return totalBytes
        }
        return mediaInfo.fileSize
    }

    /**
     * Linear search by key over activeDownloads only; before the initial load, or for items
     * inserted by startDownload, it returns null.
     */
    fun findMediaInfo(key: String): MediaInfo? {
        val list = activeDownloads.value
        if (list == null) return null
        for (item in list) {
            if (item.key == key) {
                return item
            }
        }
        return null
    }

    /**
     * Reads the total from the held task, otherwise mediaInfo.fileSize.
     */
    fun getDownloadSize(mediaInfo: MediaInfo): Long {
        val task = downloadTasks.get(mediaInfo.key)
        if (task != null) {
            return task.getTotalBytes()
        }
        return mediaInfo.fileSize
    }

    /**
     * enableRetry true lifts the Wi-Fi-only rule for this task; otherwise the preference applies,
     * true by default. The task is started before it is queued and mapped, and put replaces any
     * earlier task held for the key. Any Throwable is caught, so a constructor or start failure
     * leaves the item out of both the queue and the map.
     */
    fun enqueueDownload(mediaInfo: MediaInfo, enableRetry: Boolean) {
        try {
            val list = queuedDownloads.value ?: ArrayList()
            val context = VideoDownloaderApplication.getInstance()
            val prefs = CoroutineBuilders.preferences(context)
            val wifiOnly = prefs.getBoolean("pref_download_with_wifi_only", true)
            val useWifiOnly = if (enableRetry) false else wifiOnly
            val task = DownloadTask(this, mediaInfo, useWifiOnly)
            task.start()
            list.add(0, mediaInfo)
            queuedDownloads.setOrPost(list)
            downloadTasks.put(mediaInfo.key, task)
        } catch (_: Throwable) {
        }
    }

    /**
     * A held task decides by its state; otherwise the item's own stored state does.
     */
    fun isCompleted(mediaInfo: MediaInfo): Boolean {
        val task = downloadTasks.get(mediaInfo.key)
        if (task != null) {
            return DownloadState.COMPLETED == task.state
        }
        return mediaInfo.isCompleted()
    }

    /**
     * Does nothing when no task is held. A failed task with retry allowed has every chunk reset
     * and the item moved to a new task at the head of the queue, which also replaces the map
     * entry; any other case toggles the existing task.
     */
    fun resumeDownload(mediaInfo: MediaInfo, enableRetry: Boolean) {
        val task = downloadTasks.get(mediaInfo.key)
        if (task != null) {
            if (task.isFailed && enableRetry) {
                val chunks = task.chunks
                var index = 0
                val size = chunks.size
                while (index < size) {
                    chunks.get(index).reset()
                    index++
                }
                val list = queuedDownloads.value
                if (list != null) {
                    list.remove(mediaInfo)
                }
                enqueueDownload(mediaInfo, enableRetry)
            } else {
                task.toggle()
            }
        }
    }

    /**
     * A new set is built from the list each time, and apply writes it to disk asynchronously.
     */
    fun savePendingKeys() {
        val keys = pendingKeys.toSet()
        preferences.edit().putStringSet("pending_download", keys).apply()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Only MainActivity is tracked; other activities leave the field unchanged.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity is MainActivity) {
            mainActivity = activity
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is MainActivity) {
            mainActivity = null
        }
    }

    /**
     * Enqueues one unique work per key, named download_ plus the key. KEEP ignores a second
     * request while one with that name is still pending or running. The unmetered constraint holds
     * the work until such a network is available, and DownloadWork gets the key under "key".
     */
    fun enqueueWork(mediaInfo: MediaInfo) {
        val workManager = WorkManager.getInstance(application)
        val workName = "download_${mediaInfo.key}"
        val input = Data.Builder()
            .putString("key", mediaInfo.key)
            .build()
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .build()
        val workRequest = OneTimeWorkRequest.Builder(DownloadWork::class.java)
            .setConstraints(constraints)
            .setInputData(input)
            .addTag(workName)
            .build()
        workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, listOf(workRequest))
    }

    /**
     * Moves startDownload, with its MediaStore insert, onto taskExecutor and keeps the Wi-Fi-only
     * rule in force.
     */
    fun runInBackground(context: Context, mediaInfo: MediaInfo) {
        taskExecutor.execute {
            startDownload(mediaInfo, false)
        }
    }

    /**
     * Only COMPLETED and FAILED are handled; any other state changes nothing. The early return
     * also skips everything when the queue value has been set to null.
     */
    fun onTaskStateChanged(
        mediaInfo: MediaInfo,
        state: DownloadState,
        errorMessage: String?
    ) {
        val queue = queuedDownloads.value
        if (queue == null) {
            return
        }
        if (DownloadState.COMPLETED == state) {
            // The task is dropped first so later size and completion queries read the updated
            // MediaInfo fields. The state is saved as its ordinal.
            downloadTasks.remove(mediaInfo.key)
            mediaInfo.state = state.ordinal
            mediaInfo.timestamp = System.currentTimeMillis()
            updateMediaInfos(listOf(mediaInfo), null)
            notifyListener(mediaInfo)
            AnalyticsTracker.logDownloadEvent(
                "download_link_succeeded",
                mediaInfo.key,
                mediaInfo.type,
                null
            )
            // The in-memory count is raised, saved under download_badge_count and pushed to the
            // badge LiveData if one exists.
            AnalyticsTracker.completeCount += 1
            CoroutineBuilders.preferences(application).edit().putLong("download_badge_count", AnalyticsTracker.completeCount).apply()
            val badge = AnalyticsTracker.completeCountLiveData
            if (badge != null) {
                badge.setOrPost(AnalyticsTracker.completeCount)
            }
            val notificationHelper = NotificationHelper.instance
            if (notificationHelper != null) {
                val title = mediaInfo.fileName
                val successMessage = application.getString(R.string.noti5_download_completed_msg)
                val context = notificationHelper.context
                // The notification needs both the general download preference and the completion
                // preference, each true by default, plus the helper's enabled flag.
                if (CoroutineBuilders.getBoolean(context, "pref_noti5_download", true) &&
                    CoroutineBuilders.getBoolean(context, "pref_noti5_download_completed", true)
                ) {
                    val allowed = notificationHelper.enabled.get()
                    if (allowed) {
                        val intent = Intent(context, MainActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.putExtra("android.intent.extra.NOTIFICATION_ID", 1)
                        intent.putExtra("android.intent.extra.NOTIFICATION_TAG", mediaInfo.key)
                        // FLAG_IMMUTABLE is set from M on, because recent Android versions reject
                        // a PendingIntent that declares no mutability.
                        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                        val pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags)
                        val prefs = CoroutineBuilders.preferences(context)
                        val themeIndex = prefs.getInt("pref_theme_color", 0)
                        val maxThemes = ThemeColors.colors.size
                        // A stored theme index outside the color table falls back to 0; for
                        // example index 7 with five colors uses color 0.
                        val safeThemeIndex = if (themeIndex in 0 until maxThemes) themeIndex else 0
                        val builder = NotificationCompat.Builder(context, "DownloadChannel")
                        builder.setSmallIcon(R.drawable.noti5_small_white_icon)
                        val colorRes = ThemeColors.colors.get(safeThemeIndex)
                        builder.setColor(ContextCompat.getColor(context, colorRes))
                        builder.setContentTitle(title)
                        builder.setContentText(successMessage)
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        builder.setContentIntent(pendingIntent)
                        builder.setAutoCancel(true)
                        // Tag is the key and id is 1, so each item has its own completion
                        // notification and a repeat for the same key replaces it; failures use id
                        // 2 under the same tag.
                        NotificationManagerCompat.from(context).notify(mediaInfo.key, 1, builder.build())
                    }
                }
            }
            // The key is cleared only while MainActivity is resumed; otherwise it stays, and
            // resumeDownloads drops it once it finds the stored item completed.
            if (mainActivity != null) {
                if (pendingKeys.contains(mediaInfo.key)) {
                    pendingKeys.remove(mediaInfo.key)
                    savePendingKeys()
                }
            }
        } else if (DownloadState.FAILED == state) {
            // Unlike completion, the task stays in downloadTasks, so retryDownload and
            // resumeDownload can reset its chunks.
            mediaInfo.state = state.ordinal
            updateMediaInfos(listOf(mediaInfo), null)
            notifyListener(mediaInfo)
            AnalyticsTracker.logDownloadEvent(
                "download_link_failed",
                mediaInfo.key,
                mediaInfo.type,
                errorMessage
            )
            // A failure reported as network_policy_exception is still saved, sent to the listener
            // and logged, but gets no notification.
            val shouldNotify = "network_policy_exception" != errorMessage
            if (shouldNotify) {
                val notificationHelper = NotificationHelper.instance
                if (notificationHelper != null) {
                    val title = mediaInfo.fileName
                    val failureMessage = application.getString(R.string.noti5_download_failed_msg)
                    val context = notificationHelper.context
                    if (CoroutineBuilders.getBoolean(context, "pref_noti5_download", true)) {
                        if (CoroutineBuilders.getBoolean(context, "pref_noti5_download_failed", true)) {
                            val allowed = notificationHelper.enabled.get()
                            if (allowed) {
                                val intent = Intent(context, MainActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.putExtra("android.intent.extra.NOTIFICATION_ID", 2)
                                intent.putExtra("android.intent.extra.NOTIFICATION_TAG", mediaInfo.key)
                                val sdk = Build.VERSION.SDK_INT
                                val pendingFlags = if (sdk >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                                val contentIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags)
                                val prefs = CoroutineBuilders.preferences(context)
                                val themeIndex = prefs.getInt("pref_theme_color", 0)
                                val maxThemes = ThemeColors.colors.size
                                val safeThemeIndex = if (themeIndex in 0 until maxThemes) themeIndex else 0
                                // The Retry action sends the key as the notification tag to
                                // RetryBroadcastReceiver. Intents differing only in extras are one
                                // PendingIntent, so each key has its own request code.
                                val retryIntent = Intent(context, RetryBroadcastReceiver::class.java)
                                retryIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 2)
                                retryIntent.putExtra("android.intent.extra.NOTIFICATION_TAG", mediaInfo.key)
                                // FLAG_ONE_SHOT makes the Retry action usable once per posted
                                // notification.
                                val retryFlags = if (sdk >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
                                val retryPending = PendingIntent.getBroadcast(context, mediaInfo.key.hashCode(), retryIntent, retryFlags)
                                val builder = NotificationCompat.Builder(context, "DownloadChannel")
                                builder.setSmallIcon(R.drawable.noti5_small_white_icon)
                                val colorRes = ThemeColors.colors.get(safeThemeIndex)
                                builder.setColor(ContextCompat.getColor(context, colorRes))
                                builder.setContentTitle(title)
                                builder.setContentText(failureMessage)
                                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                builder.setContentIntent(contentIntent)
                                builder.setAutoCancel(true)
                                builder.addAction(
                                    R.drawable.ic_refresh,
                                    context.getString(R.string.retry_button_label),
                                    retryPending
                                )
                                NotificationManagerCompat.from(context).notify(
                                    mediaInfo.key,
                                    2,
                                    builder.build()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * listener is read again on the executor, so a listener cleared in between is not called.
     */
    fun notifyListener(mediaInfo: MediaInfo) {
        if (listener != null) {
            taskExecutor.execute {
                listener?.invoke(mediaInfo)
            }
        }
    }

    /**
     * The callback gets Unit once the update future completes, on callbackExecutor. The future's
     * result is not read, so the callback runs whether or not the update succeeded.
     */
    fun updateMediaInfos(mediaInfos: List<MediaInfo>, callback: ((Any) -> Unit)?) {
        val future = database.mediaDao().update(mediaInfos)
        future.addListener({
            if (callback != null) {
                callback(Unit)
            }
        }, callbackExecutor)
    }

    /**
     * MainActivity calls this once the stored list is loaded: each pending key's item starts
     * again under the Wi-Fi-only rule, and keys whose item completed meanwhile are dropped.
     */
    fun resumeDownloads() {
        // Iterates over a copy because the loop removes keys. A key with no item in
        // activeDownloads is skipped and kept for a later call.
        for (key in pendingKeys.toList()) {
            val media = findMediaInfo(key) ?: continue
            if (media.isCompleted()) {
                pendingKeys.remove(key)
                savePendingKeys()
            } else {
                startDownload(media, false)
            }
        }
    }

    /**
     * The notification's Retry and the Wi-Fi work: the item restarts with the Wi-Fi-only rule
     * lifted, through its held task when there is one.
     */
    fun retryDownload(key: String) {
        // Searches the stored list first, then the queue, which can hold items started in this
        // process that are not in activeDownloads.
        val media = findMediaInfo(key) ?: queuedDownloads.value?.firstOrNull { it.key == key }
        if (media == null) {
            // An item saved after the list was loaded, its queue dropped with the activity, is
            // read from the database without blocking this thread. It joins activeDownloads first, so
            // startDownload reuses its MediaStore entry.
            val stored = database.mediaDao().getAll()
            stored.addListener({
                stored.get().firstOrNull { it.key == key }?.let {
                    activeDownloads.setOrPost(ArrayList(activeDownloads.value.orEmpty() + it))
                    startDownload(it, true)
                }
            }, callbackExecutor)
            return
        }
        val task = downloadTasks.get(key)
        // No task starts the item from scratch without the Wi-Fi-only rule; a failed task has its
        // chunks reset and is replaced; any other task is resumed.
        if (task == null) startDownload(media, true) else if (task.isFailed) resumeDownload(media, true) else task.resume()
    }

    companion object {
        @Volatile
        @JvmField
        var instance: DownloadManager? = null

        /**
         * Runs only when fileName is empty and builds type_yyyyMMdd_HHmmss plus an extension,
         * using the default locale and time zone. Both tracks give mp4; otherwise the extension
         * comes from the video or audio URL, or, when that is empty, from the MIME subtype, so
         * audio/mpeg gives mpeg.
         */
        @JvmStatic
        fun fillFileName(mediaInfo: MediaInfo) {
            if (mediaInfo.fileName.length == 0) {
                val now = java.util.Date()
                val datePattern: DateFormat = SimpleDateFormat("yyyyMMdd")
                val timePattern: DateFormat = SimpleDateFormat("HHmmss")
                val urlExtension = FileUtils.getExtension(
                    if (mediaInfo.hasVideo()) mediaInfo.videoUrl else mediaInfo.audioUrl
                )
                val extension = if (mediaInfo.hasVideo() && mediaInfo.hasAudio()) {
                    "mp4"
                } else if (urlExtension == null || urlExtension.length == 0) {
                    val prefix = if (mediaInfo.hasVideo()) "video/" else "audio/"
                    val mime = mediaInfo.mimeType
                    if (mime.startsWith(prefix)) {
                        val stripped = mime.replace(prefix, "")
                        // A wildcard subtype gives no usable extension
                        if (stripped != "*") stripped else urlExtension
                    } else {
                        urlExtension
                    }
                } else {
                    urlExtension
                }
                mediaInfo.fileName = "${mediaInfo.type}_${datePattern.format(now)}_${timePattern.format(now)}.$extension"
            }
        }

        @JvmStatic
        fun deleteMedia(mediaInfo: MediaInfo) {
            try {
                val uri = Uri.parse(mediaInfo.uri)
                if (uri.scheme == "file") {
                    val file = File(uri.path!!)
                    if (file.exists()) {
                        file.delete()
                    }
                } else {
                    VideoDownloaderApplication.getInstance()
                        .getContentResolver()
                        .delete(uri, null, null)
                }
            } catch (_: Throwable) {
            }
        }

        @JvmStatic
        fun resolveFilePath(mediaInfo: MediaInfo): String {
            return try {
                val uri = Uri.parse(mediaInfo.uri)
                if (uri.scheme == "file") {
                    uri.path!!
                } else {
                    val context = VideoDownloaderApplication.getInstance()
                    val cursor = context
                        .getContentResolver()
                        .query(uri, arrayOf("_data"), null, null, null)
                    val path = cursor?.use {
                        if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow("_data")) else null
                    }
                    path!!
                }
            } catch (_: Exception) {
                ""
            }
        }

        @JvmStatic
        fun getDuration(mediaInfo: MediaInfo): Long {
            return try {
                val retriever = MediaMetadataRetriever()
                val durationStr = try {
                    retriever.setDataSource(
                        VideoDownloaderApplication.getInstance(),
                        Uri.parse(mediaInfo.uri)
                    )
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } finally {
                    retriever.release()
                }
                durationStr!!.toLong()
            } catch (_: Exception) {
                0L
            }
        }

        // True when downloads are limited to Wi-Fi and the device is on a mobile connection.
        @JvmStatic
        fun isWifiOnlyOnCellular(context: Context): Boolean {
            val prefs = CoroutineBuilders.preferences(context)
            // Returns false when the preference is off, which defaults to on, or when NetworkUtils
            // reports no connection.
            if (prefs.getBoolean("pref_download_with_wifi_only", true) && NetworkUtils.isConnected(context)) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    when {
                        // Before M any connected or connecting mobile network counts, even when
                        // another network is active; from M to P the active network must be
                        // mobile; from Q the active network must have a cellular transport.
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                            val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                            if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                                return true
                            }
                        }
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                            val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
                            if (activeNetworkInfo == null) {
                                return false
                            }
                            return activeNetworkInfo.isConnectedOrConnecting()
                                    && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        }
                        else -> {
                            val network = connectivityManager.activeNetwork
                            if (network == null) {
                                return false
                            }
                            val capabilities = connectivityManager.getNetworkCapabilities(network)
                            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

    }
}
