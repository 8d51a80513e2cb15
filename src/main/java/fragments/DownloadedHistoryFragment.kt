package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.f0_2
import com.all.social.video.downloader.R
import id.MediaFileOperationDialog
import model.MediaInfo

/** The saved items of the download manager; a tap opens the item's actions. */
class DownloadedHistoryFragment : Fragment() {
    private var items: List<MediaInfo> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_history, container, false)
        val empty = root.findViewById<TextView>(R.id.tvEmpty)
        val list = root.findViewById<RecyclerView>(R.id.rvHistory)
        list.layoutManager = LinearLayoutManager(requireContext())
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.fileName.ifEmpty { item.caption }
                holder.itemView.findViewById<TextView>(android.R.id.text2).text = item.type
                holder.itemView.setOnClickListener {
                    MediaFileOperationDialog(item).show(parentFragmentManager, "MediaFileOperationDialog")
                }
            }
        }
        list.adapter = adapter
        f0_2.k().getDownloadManager().activeDownloads.observe(viewLifecycleOwner) { saved ->
            items = saved.toList()
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
        return root
    }
}
