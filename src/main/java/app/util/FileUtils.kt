package app.util

import android.net.Uri

object FileUtils {
    // The extension of the URL's last path segment, ignoring the query: "" when it has none.
    @JvmStatic
    fun getExtension(url: String): String? {
        val name = Uri.parse(url).lastPathSegment ?: return null
        val dot = name.lastIndexOf('.')
        return if (dot >= 0) name.substring(dot + 1) else ""
    }
}
