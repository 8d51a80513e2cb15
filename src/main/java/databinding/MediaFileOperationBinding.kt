/*
 * Inflates media_file_operation and looks up its five action buttons once, so callers set click
 * listeners on these fields. Each lookup throws at construction if the layout lacks that id, since
 * the fields are non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.social.video.downloader.R

/** Hand-written binding of res/layout/media_file_operation.xml. */
class MediaFileOperationBinding(val root: View) {
    val playButton: TextView = root.findViewById(R.id.playButton)
    val detailButton: TextView = root.findViewById(R.id.detailButton)
    val saveButton: TextView = root.findViewById(R.id.saveButton)
    val deleteButton: TextView = root.findViewById(R.id.deleteButton)
    val openButton: TextView = root.findViewById(R.id.openButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            MediaFileOperationBinding(inflater.inflate(R.layout.media_file_operation, parent, attach))
    }
}
