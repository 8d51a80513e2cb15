package com.video.downloader

import android.app.Application
import androidx.work.Configuration
import app.download.DownloadManager
import app.download.DownloadExecutors
import app.notification.NotificationHelper
import com.video.downloader.data.AppDatabase

/**
 * The application. Library manifests are not merged here, so WorkManager's start-up provider is
 * absent: WorkManager initialises on first use from this Configuration.Provider.
 */
class VideoDownloaderApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
        NotificationHelper.instance = NotificationHelper(this)
        DownloadManager.instance = DownloadManager(this, AppDatabase(this), DownloadExecutors())
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    fun getDownloadManager(): DownloadManager = DownloadManager.instance!!

    // Set by the dark-mode switch before the activity recreates with the new theme: the download
    // manager then keeps its in-memory lists through that MainActivity destroy.
    val themeChanged get() = getDownloadManager().keepDataOnDestroy
    val appState = AppState()

    class AppState {
        val themeUpdatePending = java.util.concurrent.atomic.AtomicBoolean(false)
    }

    companion object {
        private lateinit var instance: VideoDownloaderApplication

        @JvmStatic
        fun getInstance(): VideoDownloaderApplication = instance
    }
}
