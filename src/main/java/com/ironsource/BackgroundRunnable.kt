package com.ironsource

import app.download.DownloadManager
import com.google.android.gms.tasks.Tasks
import id.MediaInfoDetailDialog

/** The app's background Runnable; kind 12 reloads a restored detail dialog's item. */
class BackgroundRunnable(val kind: Int, val target: Any, val argument: Any, val key: String) : Runnable {
    override fun run() {
        if (kind == 12) {
            val manager = argument as DownloadManager
            // After a process restart the stored list may still be loading.
            Tasks.await(manager.initTask.task)
            (target as MediaInfoDetailDialog).mediaInfoLiveData.postValue(manager.findMediaInfo(key))
        }
    }
}
