/*
 * Inflates media_info_detail and keeps its text views. Assigning info fills title, author, quality
 * and duration, and assigning mediaFile fills file name and size. The two setters are independent,
 * so the details can show before the file rows, and assigning null blanks only the rows that
 * setter owns.
 */
package databinding

import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.social.video.downloader.R
import model.MediaInfo

/** Hand-written binding of res/layout/media_info_detail.xml; setting info or mediaFile fills its rows. */
class MediaInfoDetailBinding(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvAuthor: TextView = root.findViewById(R.id.tvAuthor)
    val tvQuality: TextView = root.findViewById(R.id.tvQuality)
    val tvDuration: TextView = root.findViewById(R.id.tvDuration)
    val tvFileName: TextView = root.findViewById(R.id.tvFileName)
    val tvFileSize: TextView = root.findViewById(R.id.tvFileSize)
    val saveButton: TextView = root.findViewById(R.id.saveButton)

    var info: MediaInfo? = null
        set(value) {
            field = value
            tvTitle.text = value?.caption
            tvAuthor.text = value?.author
            // Empty parts are dropped before joining: type "video", quality "" and resolution
            // "720p" give "video · 720p".
            tvQuality.text = value?.let { listOf(it.type, it.quality, it.resolution).filter(String::isNotEmpty).joinToString(" · ") }
            // Duration is in milliseconds: 65000 becomes 65 seconds and shows as "01:05".
            tvDuration.text = value?.let { DateUtils.formatElapsedTime(it.duration / 1000) }
        }

    // The stored copy of the item, null while it is not saved.
    var mediaFile: MediaInfo? = null
        set(value) {
            field = value
            tvFileName.text = value?.fileName
            tvFileSize.text = value?.let { Formatter.formatShortFileSize(root.context, it.fileSize) }
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            MediaInfoDetailBinding(inflater.inflate(R.layout.media_info_detail, parent, attach))
    }
}
