package web

object UrlUtil {
    /** The file extension of the URL's path, e.g. "mp3" for ".../a/b.mp3?x=1"; null when it has none. */
    fun extensionOf(url: String): String? {
        val name = url.substringBefore('?').substringBefore('#').substringAfter("://").substringAfter('/', "").substringAfterLast('/')
        val ext = name.substringAfterLast('.', "")
        return ext.takeIf { it.isNotEmpty() && it.length <= 5 && it.all(Char::isLetterOrDigit) }?.lowercase()
    }
}
