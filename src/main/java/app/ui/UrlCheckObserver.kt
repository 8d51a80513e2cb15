/*
 * Reacts to each non-empty URL: it parses the URL, clears the input LiveData, then sends the
 * result to the fragment's result list, to a login prompt or to analytics. Status 0 with items
 * publishes them, with items already known to the download manager swapped for their stored
 * records. Status 0 without items, on a platform that needs login, either publishes an empty list
 * and logs an error event for a logged-in user, or asks for login. Status 2 asks for login, and
 * every handled URL ends by clearing the loading flag.
 */
package app.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.work.AppHelpers
import app.mediaparser.LoginStateHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.regex.Pattern
import logging.Logger
import parser.PlatformDetector
import remoteconfig.RemoteConfig
import app.analytics.AnalyticsTracker
import app.viewmodel.setOrPost

class UrlCheckObserver(val homeFragment: HomeFragment) : Observer<String?> {
    override fun onChanged(url: String?) {
        // Null or empty values leave every LiveData untouched, the loading flag included.
        if (!url.isNullOrEmpty()) {
            val result = PlatformDetector.parse(url)
            
            homeFragment.urlInput.setOrPost("")
            val status = result.status
            
            if (status == 0) {
                if (result.items.isNotEmpty()) {
                     
                     val downloadManager = AppHelpers.app().getDownloadManager()
                     // Items already stored are reused as they are, new ones get no download id
                     val resultList = result.items.map { mediaInfo ->
                         Logger.log("checkURL ${mediaInfo.videoUrl} , ${mediaInfo.caption} , ${mediaInfo.thumbnail} , ${mediaInfo.duration} , ${mediaInfo.key}")
                            
                         // A key match replaces the parsed item with a copy of the stored record,
                         // so its saved state is kept.
                         val downloaded = downloadManager.findMediaInfo(mediaInfo.key)
                         if (downloaded != null) {
                             downloaded.copy()
                         } else {
                             // Unknown items get state -1, and all their other fields come from
                             // the parse.
                             mediaInfo.copy(state = -1)
                         }
                     }
                     
                     homeFragment.resultLiveData.setOrPost(resultList)
                     // Analytics uses the first item's type for the whole batch.
                     AnalyticsTracker.logDownloadClick(result.items.first().type, "succeed_get_data")
                } else {
                    val platform = PlatformDetector.detectPlatform(url)
                    // A null platform, or one that needs no login, posts no result, only the
                    // loading reset.
                    if (platform != null && PlatformDetector.requiresLogin(platform)) {
                        if (LoginStateHolder.isLoggedIn) {
                            homeFragment.resultLiveData.setOrPost(emptyList())
                            // The first matching pattern wins, so a facebook.com/watch/ link
                            // counts as "watch" even if it also contains /videos/.
                            val urlSpecies = when {
                                Pattern.compile("https?://(www\\.)?facebook.com/watch/.*").matcher(url).matches() -> "watch"
                                Pattern.compile("https?://(fb\\.)?watch/.*").matcher(url).matches() -> "watch"
                                Pattern.compile("https?://(fb\\.)?gg/.*").matcher(url).matches() -> "games"
                                Pattern.compile("https?://(www\\.)?facebook.com/.*/videos/.*").matcher(url).matches() -> "video"
                                Pattern.compile("https?://(www\\.)?facebook.com/groups/.*").matcher(url).matches() -> "groups"
                                Pattern.compile("https?://(www\\.)?facebook.com/.*/posts/.*").matcher(url).matches() -> "posts"
                                Pattern.compile("https?://(www\\.)?facebook.com/stories/.*").matcher(url).matches() -> "story"
                                else -> "other"
                            }
                            // With the remote flag off, no host is logged. With it on, host is
                            // used, and domain takes its place when host is null or empty.
                            val host = if (RemoteConfig.getBoolean("log_error_host")) {
                                if (result.host.isNullOrEmpty()) result.domain else result.host
                            } else null

                            val params = Bundle().apply {
                                putString("type", platform)
                                putString("phase", "error_get_data")
                                // Error code and host are added only when present, so the bundle
                                // keys vary per event.
                                result.error?.let { putString("error_code", it) }
                                host?.let { putString("host", it) }
                                putString("url_species", urlSpecies)
                            }
                            // Analytics failures are swallowed so the observer still reaches the
                            // loading reset.
                            try {
                                Firebase.analytics.logEvent("click_download_button", params)
                            } catch (e: Throwable) {}
                        } else {
                            homeFragment.showRequireLogin.setOrPost("show_require_login")
                        }
                    }
                }
            } else if (status == 2) {
                homeFragment.showRequireLogin.setOrPost("show_require_login")
            }
            
            
            homeFragment.isLoadingLiveData.setOrPost(false)
        }
    }
}
