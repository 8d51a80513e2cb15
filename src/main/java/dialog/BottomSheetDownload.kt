/*
 * Lists the media items found for a link in a bottom dialog, one row per item, each with a
 * download button. A tap goes through download(), which checks the free daily limit and either
 * opens the shop for that item or hands it to MainActivity.downloadMedia.
 */
package dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import model.MediaInfo
import remoteconfig.RemoteConfig

/**
 * The items found for a link, each with a download button. MainActivity.downloadMedia dismisses
 * the sheet once a download is queued.
 */
class BottomSheetDownload(val items: List<MediaInfo> = emptyList()) : AppCompatDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.bottom_sheet_download, container, false)
        val list = root.findViewById<RecyclerView>(R.id.rvMedia)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_media_download, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                // The caption falls back to the type, then empty parts are dropped: caption "",
                // type "video", quality "HD" and resolution "" give "video · HD".
                val label = listOf(item.caption.ifEmpty { item.type }, item.quality, item.resolution)
                holder.itemView.findViewById<TextView>(R.id.tvTitle).text = label.filter { it.isNotEmpty() }.joinToString(" · ")
                holder.itemView.findViewById<Button>(R.id.btnDownload).setOnClickListener { download(item) }
            }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the window exists only once the dialog is created; this pins the
        // sheet to the bottom at full width.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Free users get "free_daily_download" downloads a day; past that the shop opens for this item. */
    fun download(item: MediaInfo) {
        // Does nothing when the sheet is not hosted by MainActivity.
        val activity = activity as? MainActivity ?: return
        val isPremium = activity.viewModel?.isPremium() == true
        // With a limit of 3, a free user's fourth download (count already 3) opens the shop.
        // Premium users skip the check, and a missing view model counts as not premium.
        if (!isPremium && AnalyticsTracker.dailyDownloadCount >= RemoteConfig.getLong("free_daily_download")) {
            activity.showShopDialog(item)
        } else {
            activity.downloadMedia(item, true)
        }
    }
}
