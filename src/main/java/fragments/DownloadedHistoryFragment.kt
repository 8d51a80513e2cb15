package fragments

import alert.DialogBuilder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdManager
import androidx.work.AppHelpers
import app.analytics.AnalyticsTracker
import app.analytics.ScreenTracker
import app.engine.DownloadState
import app.viewmodel.DownloadsMediatorViewModel
import app.viewmodel.DownloadsViewModel
import app.viewmodel.setOrPost
import com.all.social.video.downloader.R
import common.CancelClickListener
import data.AdConfig
import id.DeleteConfirmListener
import id.MediaFileOperationDialog
import id.RenameDialog
import model.MediaInfo

/**
 * The download manager's items: those still in the queue first, then the saved ones. A row with a
 * live engine task is still downloading and offers pause, resume or retry; a saved row opens its
 * actions on a tap and can be renamed. Both can be deleted after a confirmation.
 */
class DownloadedHistoryFragment : Fragment() {
    private var items: List<MediaInfo> = emptyList()
    private val manager get() = AppHelpers.app().getDownloadManager()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    // Progress is not posted by the manager, so rows are redrawn every second while shown.
    private val poll = object : Runnable {
        override fun run() {
            adapter.notifyDataSetChanged()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_history, container, false)
        val empty = root.findViewById<TextView>(R.id.tvEmpty)
        val list = root.findViewById<RecyclerView>(R.id.rvHistory)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position])
        }
        list.adapter = adapter
        val refresh = Observer<Any?> {
            val queued = manager.queuedDownloads.value.orEmpty()
            // A stored item downloading again shows once, as its queued copy that the task updates.
            items = queued + manager.activeDownloads.value.orEmpty().filter { saved -> queued.none { it.key == saved.key } }
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
        // The queue and the stored list, through the screen's view models.
        ViewModelProvider(this)[DownloadsViewModel::class.java].liveData.observe(viewLifecycleOwner, refresh)
        ViewModelProvider(this)[DownloadsMediatorViewModel::class.java].merged.observe(viewLifecycleOwner, refresh)
        // The stored list is read again: items saved since it was loaded are held only by the queue,
        // which MainActivity drops on destroy. A row still queued is published as its queued object,
        // so the manager removes and finds the one object that the row shows.
        val stored = manager.database.mediaDao().getAll()
        stored.addListener({
            val queued = manager.queuedDownloads.value.orEmpty()
            manager.activeDownloads.setOrPost(ArrayList(stored.get().map { row -> queued.firstOrNull { it.key == row.key } ?: row }))
        }, manager.callbackExecutor)
        // The screen's native ad (preloaded by the loading screen when its remote flag is on).
        AdManager.loadAd(requireContext(), "download_history", AdConfig.configs["download_history"])
        return root
    }

    private fun bind(row: View, item: MediaInfo) {
        val context = row.context
        val task = manager.downloadTasks[item.key]
        val downloading = task != null && !manager.isCompleted(item)
        val done = manager.getDownloadedBytes(item)
        val size = manager.getDownloadSize(item)
        row.findViewById<TextView>(R.id.tvName).text = item.fileName.ifEmpty { item.caption }
        row.findViewById<ProgressBar>(R.id.progress).apply {
            visibility = if (downloading) View.VISIBLE else View.GONE
            progress = if (size > 0) (done * 100 / size).toInt() else 0
        }
        row.findViewById<TextView>(R.id.tvState).text = when {
            task?.isFailed == true -> context.getString(R.string.noti5_download_failed_msg)
            downloading -> "${Formatter.formatShortFileSize(context, done)} / ${Formatter.formatShortFileSize(context, size)}"
            else -> Formatter.formatShortFileSize(context, size)
        }
        row.findViewById<Button>(R.id.btnToggle).apply {
            visibility = if (downloading) View.VISIBLE else View.GONE
            setText(when (task?.state) {
                DownloadState.FAILED -> R.string.retry_button_label
                DownloadState.DOWNLOADING -> R.string.pause_button_label
                else -> R.string.resume_button_label
            })
            // A failed task asked with enableRetry starts over; any other toggles pause and resume.
            setOnClickListener {
                manager.resumeDownload(item, task?.isFailed == true)
                adapter.notifyDataSetChanged()
            }
        }
        row.findViewById<Button>(R.id.btnRename).apply {
            visibility = if (downloading) View.GONE else View.VISIBLE
            setOnClickListener { rename(item) }
        }
        row.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            val builder = DialogBuilder(context)
            builder.params.message = context.getString(R.string.confirm_delete_file_message)
            builder.setNegativeButton(R.string.cancel_button_label, CancelClickListener(4))
                .setPositiveButton(R.string.ok_button_label, DeleteConfirmListener(if (downloading) 1 else 0, item))
            builder.params.cancelable = false
            builder.create().show()
        }
        row.setOnClickListener {
            if (!downloading) MediaFileOperationDialog(item).show(parentFragmentManager, "MediaFileOperationDialog")
        }
    }

    // A posted error code shows in the dialog; any other result is the new name.
    private fun rename(item: MediaInfo) {
        val dialog = RenameDialog(item)
        dialog.onRenameResult = { result ->
            val error = when (result) {
                "FILE_NAME_INVALID" -> R.string.file_name_invalid
                "FILE_RENAME_FAILED" -> R.string.file_rename_failed
                else -> 0
            }
            dialog.errorView?.apply {
                visibility = if (error != 0) View.VISIBLE else View.GONE
                if (error != 0) setText(error)
            }
            adapter.notifyDataSetChanged()
        }
        dialog.show(parentFragmentManager, "RenameDialog")
    }

    // Opening the history clears the home screen's badge of new downloads.
    override fun onStart() {
        super.onStart()
        AnalyticsTracker.completeCount = 0L
        ScreenTracker.preferences.edit().putLong("download_badge_count", 0L).apply()
        AnalyticsTracker.completeCountLiveData?.setOrPost(0L)
        handler.post(poll)
    }

    override fun onStop() {
        handler.removeCallbacks(poll)
        super.onStop()
    }

    override fun onDestroyView() {
        AdManager.destroyAd("download_history")
        super.onDestroyView()
    }
}
