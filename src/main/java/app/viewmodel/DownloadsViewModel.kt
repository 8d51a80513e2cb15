/*
 * Exposes the download manager's queuedDownloads live data itself, so this model shares that
 * instance.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.video.downloader.VideoDownloaderApplication

class DownloadsViewModel(application: Application) : AndroidViewModel(application) {
    val liveData = (application as VideoDownloaderApplication).getDownloadManager().queuedDownloads
}
