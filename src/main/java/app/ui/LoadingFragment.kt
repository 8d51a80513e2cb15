/*
 * Shows the loading or splash screen and moves on to the next screen once an ad finishes loading
 * or the timeout check fires. onCreateView logs the entry event, subscribes to AdManager and posts
 * a TimeoutRunnable on the main looper. Both paths end in navigateNext, and the navigated flag
 * lets it act only once. The isFirstOpen argument picks the event names, the progress text and the
 * destination. When the view is destroyed, the ads held for the home and download history slots
 * are released.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ads.AdManager
import app.analytics.AnalyticsLogger
import app.analytics.ScreenTracker
import remoteconfig.RemoteConfig
import app.databinding.LoadingBinding
import data.AdConfig
import com.all.social.video.downloader.R
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.video.downloader.activity.MainActivity
import java.util.concurrent.atomic.AtomicBoolean

class LoadingFragment : Fragment() {
    lateinit var binding: LoadingBinding
    val navigated = AtomicBoolean(false)
    // Delay before the timeout check is first posted
    val firstCheckDelayMillis = 20
    val timedOut = AtomicBoolean(false)

    fun isFirstOpen(): Boolean {
        // Missing arguments and a missing key both count as not first open.
        return arguments?.getBoolean("isFirstOpen") ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (isFirstOpen()) {
            ScreenTracker.setScreenName("FirstLoadingScreenView")
            ScreenTracker.logEvent(parameters = null, "enter_loading_screen")

            AnalyticsLogger.logEvent("enter_loading_screen", null)
        } else {
            ScreenTracker.setScreenName("SplashScreenView")
            ScreenTracker.logEvent(parameters = null, "enter_splash_screen")

            AnalyticsLogger.logEvent("enter_splash_screen", null)
        }
        binding = LoadingBinding.inflate(inflater, container, false)
        // On first open the layout's own progress text is kept.
        if(!isFirstOpen()) binding.progressText.setText(R.string.loading_progress_text)

        // An observed change leads to navigation only when AdManager reports a loaded ad. Other
        // changes are ignored.
        AdManager.observe(viewLifecycleOwner) { state ->
            if (AdManager.isLoaded()) {
                navigateNext(this@LoadingFragment)
            }
        }

        val mainHandler = Handler(Looper.getMainLooper())
        // The full loading timeout. It defaults to 10000 ms when the argument or the Bundle is
        // absent, and is handed to TimeoutRunnable together with the handler.
        val timeoutMillis = arguments?.getLong("timeOutInMillis", 10000L) ?: 10000L
        // The runnable is first posted after firstCheckDelayMillis (20 ms), not after
        // timeoutMillis, and it receives the handler and the timeout value.
        mainHandler.postDelayed(
            TimeoutRunnable(this@LoadingFragment, mainHandler, timeoutMillis),
            this.firstCheckDelayMillis.toLong()
        )

        return binding.root
    }

    /**
     * Releasing here runs before super.onDestroyView(), while the fragment is still attached and
     * requireContext() works.
     */
    override fun onDestroyView() {
        AdManager.release(requireContext(), "home", AdConfig.configs["home"])
        AdManager.release(requireContext(), "download_history", AdConfig.configs["download_history"])

        super.onDestroyView()
    }

    companion object {
        const val INITIAL_STATE = 0

        @JvmStatic
        fun navigateNext(fragment: LoadingFragment) {
            // navigated is set before anything else, so any later call from the ad observer or the
            // timeout returns without acting.
            if (!fragment.navigated.get()) {
                fragment.navigated.set(true)
                val mainActivity = fragment.activity as MainActivity?
                mainActivity?.apply {
                    // First open goes to the language screen or the tutorial when the matching
                    // remote config flag is set, checked in that order, and to home otherwise. A
                    // tutorial opened while an ad is loaded gets 10000 and true as its arguments.
                    if (fragment.isFirstOpen()) {
                        try {
                            // Analytics failures are swallowed so that a throwing Firebase call
                            // cannot stop the navigation that follows.
                            Firebase.analytics.logEvent("exit_loading_screen", null)
                        } catch (_: Throwable) {}
                        AnalyticsLogger.logEvent("exit_loading_screen", null)
                        if (RemoteConfig.getBoolean("show_select_language_at_first_open")) {
                            showLanguageFragment(false, true)
                        } else if (RemoteConfig.getBoolean("show_tut_at_first_open")) {
                            if (AdManager.isLoaded()){
                                showTutorialFragment(10000L, true)
                            }else{
                                showTutorialFragment(isFirstOpen = true)
                            }
                        } else {
                            openHomeFragment("", true, true)
                        }
                    } else {
                        if (AdManager.isLoaded()) {
                            try {
                                Firebase.analytics.logEvent("exit_splash_with_inters", null)
                            } catch (_: Throwable) {}
                            AnalyticsLogger.logEvent("exit_splash_with_inters", null)
                        } else {
                            try {
                                Firebase.analytics.logEvent("exit_splash_without_inters", null)
                            } catch (_: Throwable) {}
                            AnalyticsLogger.logEvent("exit_splash_without_inters", null)
                        }
                        // Later opens log whether an ad was loaded and then go home, passing on
                        // the downloadUrl argument or an empty string.
                        openHomeFragment(isShowAds = true, downloadUrl = fragment.arguments?.getString("downloadUrl", "") ?: "")
                    }
                }
            }
        }
    }
}
