package com.applovin.mediation.nativeAds

import adapter.LanguageAdapter
import android.view.View
import app.ui.SelectLanguageFragment
import com.video.downloader.activity.MainActivity
import remoteconfig.RemoteConfig

/**
 * The app's click listeners, chosen by kind. Kind 6 is the language screen's Done: the chosen
 * language is stored and applied, then a first open goes on to the tutorial (when remote config
 * shows it) or home, and a later visit returns home.
 */
class ViewClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            6 -> {
                val fragment = target as SelectLanguageFragment
                val activity = fragment.activity as? MainActivity ?: return
                val adapter = fragment.binding.rvLanguage.adapter as LanguageAdapter
                activity.applyLanguage(adapter.selected)
                val isFirstOpen = fragment.arguments?.getBoolean("isFirstOpen", true) ?: true
                if (isFirstOpen && RemoteConfig.getBoolean("show_tut_at_first_open")) {
                    activity.showTutorialFragment(0L, true)
                } else {
                    activity.openHomeFragment("", true, isFirstOpen)
                }
            }
        }
    }
}
