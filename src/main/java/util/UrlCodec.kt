package util

import java.net.URLEncoder

object UrlCodec {
    /** RFC 3986 percent-encoding, as OAuth signing needs: space is %20, '*' is %2A, '~' stays. */
    fun encode(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }
}
