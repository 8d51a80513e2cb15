package com.video.downloader.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.download.DownloadManager
import com.google.android.gms.tasks.Tasks

/**
 * Runs, on an unmetered network, the download of input "key" that the Wi-Fi-only rule held back.
 * It waits for the manager's stored list, then hands the key to the manager's own thread.
 */
class DownloadWork(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val key = inputData.getString("key") ?: return Result.failure()
        val manager = DownloadManager.instance ?: return Result.failure()
        Tasks.await(manager.initTask.task)
        manager.callbackExecutor.execute { manager.retryDownload(key) }
        return Result.success()
    }
}
