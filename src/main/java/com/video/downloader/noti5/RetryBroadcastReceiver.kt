/*
 * Handles a Retry tap: it reads the key from the notification-tag extra and cancels that
 * notification by tag and id, using id 2 when the id extra is absent. Once the download manager
 * has loaded its stored list, it retries the key on the manager's callback executor.
 */
package com.video.downloader.noti5

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.download.DownloadManager

/** The Retry action of a failure notification: drops the notification and retries its key. */
class RetryBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val key = intent.getStringExtra("android.intent.extra.NOTIFICATION_TAG") ?: return
        NotificationManagerCompat.from(context).cancel(key, intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 2))
        val manager = DownloadManager.instance ?: return
        manager.initTask.task.addOnSuccessListener(manager.callbackExecutor) { manager.retryDownload(key) }
    }
}
