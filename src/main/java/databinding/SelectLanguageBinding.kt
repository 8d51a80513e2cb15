/*
 * Inflates select_language and sets up the language list with a vertical LinearLayoutManager at
 * construction, so any adapter set later can lay out rows at once; it also exposes the Done
 * button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

/** Hand-written binding of res/layout/select_language.xml. */
class SelectLanguageBinding(val root: View) {
    val rvLanguage: RecyclerView = root.findViewById<RecyclerView>(R.id.rvLanguage).apply {
        layoutManager = LinearLayoutManager(root.context)
    }
    val btnDone: Button = root.findViewById(R.id.btnDone)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SelectLanguageBinding(inflater.inflate(R.layout.select_language, parent, attach))
    }
}
