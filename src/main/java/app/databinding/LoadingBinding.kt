/*
 * Wraps the loading layout's root and its progress text view, found once at construction; inflate
 * builds the binding from a freshly inflated layout.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.social.video.downloader.R

/** Hand-written binding of res/layout/loading.xml. */
class LoadingBinding(val root: View) {
    val progressText: TextView = root.findViewById(R.id.progressText)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            LoadingBinding(inflater.inflate(R.layout.loading, parent, attach))
    }
}
