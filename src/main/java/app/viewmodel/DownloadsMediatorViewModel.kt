package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.video.downloader.VideoDownloaderApplication

class DownloadsMediatorViewModel(application: Application) : AndroidViewModel(application) {
    val merged = MediatorLiveData<Any?>()
    init {
        val app = application as VideoDownloaderApplication
        val downloadManager = app.getDownloadManager()
        // Copies each activeDownloads value into merged. The source is observed only while merged has
        // an active observer.
        merged.addSource(downloadManager.activeDownloads, { value -> merged.value = value })
    }
}
