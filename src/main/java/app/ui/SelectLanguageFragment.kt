/*
 * Builds the language picker screen. It logs entry analytics, lists ten fixed language codes with
 * the saved or device language preselected, and wires ad observation, the Done button and an ad
 * load under the key "select_language". That key is released in onDestroyView, so each view
 * creation loads the ad and each view teardown destroys it.
 */
package app.ui

import adapter.LanguageAdapter
import ads.AdManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import data.AdConfig
import databinding.SelectLanguageBinding
import java.util.Locale
import model.LanguageItem
import app.coroutines.CoroutineBuilders
import app.analytics.AnalyticsLogger
import app.analytics.ScreenTracker

class SelectLanguageFragment : Fragment() {

    lateinit var binding: SelectLanguageBinding

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        
        // Missing arguments count as a first open, so entry is logged unless the caller passes
        // false.
        val isFirstOpen = arguments?.getBoolean("isFirstOpen", true) ?: true
        if (isFirstOpen == true) {
             try {
                Firebase.analytics.logEvent("enter_language_screen", null)
            } catch (e: Throwable) {}
            AnalyticsLogger.logEvent("enter_language_screen", null)
        }

        ScreenTracker.trackScreen("SelectLanguageScreenView")
        
        binding = SelectLanguageBinding.inflate(inflater, container, false)

        val languages = listOf(
            LanguageItem("en"), LanguageItem("hi"), LanguageItem("de"),
            LanguageItem("pt"), LanguageItem("es"), LanguageItem("fr"),
            LanguageItem("it"), LanguageItem("in"), LanguageItem("zh-TW"),
            LanguageItem("vi")
        )

        val prefs = CoroutineBuilders.preferences(requireContext())
        // A null and an empty stored value both lead to the fallback below.
        val savedLanguage = prefs.getString("pref_language_code", "") ?: ""
        
        // Falls back to the device language when no language was saved yet
        val initialLanguage = savedLanguage.ifEmpty { Locale.getDefault().language }

        binding.rvLanguage.adapter = LanguageAdapter(languages, initialLanguage)

        AdManager.observeAd(viewLifecycleOwner, SelectLanguageLambda(this, 2))
        
        binding.btnDone.setOnClickListener(com.applovin.mediation.nativeAds.ViewClickListener(this, 6))
        
        AdManager.loadAd(requireContext(), "select_language", AdConfig.configs["select_language"])
        
        // Both ad observers use viewLifecycleOwner, so they stop with the view rather than with
        // the fragment.
        AdManager.observeLoadState(viewLifecycleOwner, BooleanObserver())

        return binding.root
    }

    override fun onDestroyView() {
        AdManager.destroyAd("select_language")
        super.onDestroyView()
    }

}
