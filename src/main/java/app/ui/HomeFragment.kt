package app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.work.AppHelpers
import app.dispatch.CallbackAdapter
import androidx.lifecycle.MutableLiveData
import ads.AdManager
import app.analytics.AnalyticsTracker
import app.databinding.FragmentHomeBinding
import app.viewmodel.setOrPost
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import data.AdConfig
import dialog.BottomSheetDownload
import fragments.DownloadedHistoryFragment
import java.util.concurrent.Executors
import model.MediaInfo

/**
 * The home screen (MainActivity's "FragmentHome"): a link goes in, UrlCheckObserver parses it off
 * the main thread and the found items open in BottomSheetDownload.
 */
class HomeFragment : Fragment() {
    lateinit var binding: FragmentHomeBinding
    val urlInput = MutableLiveData("")
    val resultLiveData = MutableLiveData<List<MediaInfo>>(emptyList())
    val showRequireLogin = MutableLiveData("")
    val isLoadingLiveData = MutableLiveData(false)

    // Below API 29 saving to shared storage needs this permission; once granted, CallbackAdapter
    // reloads the stored list and checks the link again.
    @Suppress("UNCHECKED_CAST")
    val storagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission(),
        CallbackAdapter(0, AppHelpers.app().getDownloadManager(), this) as ActivityResultCallback<Boolean>)

    companion object {
        @JvmField
        var currentValue = 0

        // Parsing does network work, so it runs on one background thread, one link at a time.
        val checkExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        arguments?.getString("downloadUrl")?.takeIf { it.isNotEmpty() }?.let { binding.edtUrl.setText(it) }
        binding.btnPaste.setOnClickListener { HomeFragmentLambda(this, 0).invoke() }
        binding.btnTutorial.setOnClickListener { HomeFragmentLambda(this, 1).invoke() }
        binding.btnCheck.setOnClickListener { submitUrl(binding.edtUrl.text) }
        binding.btnHistory.setOnClickListener {
            (activity as? MainActivity)?.showFragment(DownloadedHistoryFragment(), "FragmentDownloadedHistory", true)
        }
        binding.btnSettings.setOnClickListener {
            (activity as? MainActivity)?.showFragment(SettingsFragment(), "FragmentSettings", true)
        }

        val checker = UrlCheckObserver(this)
        urlInput.observe(viewLifecycleOwner) { url ->
            if (!url.isNullOrEmpty()) checkExecutor.execute { checker.onChanged(url) }
        }
        isLoadingLiveData.observe(viewLifecycleOwner) { loading ->
            binding.progressLoading.visibility = if (loading) View.VISIBLE else View.GONE
            binding.btnCheck.isEnabled = !loading
        }
        resultLiveData.observe(viewLifecycleOwner) { items ->
            if (items.isNotEmpty()) {
                resultLiveData.setOrPost(emptyList())
                BottomSheetDownload(items).show(parentFragmentManager, "BottomSheetDownload")
            }
        }
        // The badge of downloads completed since the history was last opened; DownloadManager posts to it.
        val badge = AnalyticsTracker.completeCountLiveData ?: MutableLiveData(AnalyticsTracker.completeCount).also {
            AnalyticsTracker.completeCountLiveData = it
        }
        badge.observe(viewLifecycleOwner) { count ->
            binding.tvBadge.text = count.toString()
            binding.tvBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
        showRequireLogin.observe(viewLifecycleOwner) { flag ->
            binding.tvRequireLogin.visibility = if (flag == "show_require_login") View.VISIBLE else View.GONE
        }
        // The screen's native ad (preloaded by the loading screen when its remote flag is on).
        AdManager.loadAd(requireContext(), "home", AdConfig.configs["home"])
        return binding.root
    }

    override fun onDestroyView() {
        AdManager.destroyAd("home")
        super.onDestroyView()
    }

    /** Clears what the last check left on screen; the link itself stays. */
    fun resetState() {
        showRequireLogin.setOrPost("")
        isLoadingLiveData.setOrPost(false)
    }

    /** Starts a check of the given link, as the check button does. */
    fun submitUrl(text: CharSequence?) {
        val url = text?.toString()?.trim().orEmpty()
        if (url.isEmpty()) {
            Toast.makeText(requireContext(), R.string.empty_link_message, Toast.LENGTH_SHORT).show()
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        resetState()
        isLoadingLiveData.setOrPost(true)
        urlInput.setOrPost(url)
    }
}
