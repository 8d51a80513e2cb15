package mediaparser

import okhttp3.ResponseBody

/** The quality label of a video height: "HD" from 720 up, "SD" below; a height below 1 throws. */
fun Int.asVideoQuality(): String {
    require(this > 0) { "no video height: $this" }
    return if (this >= 720) "HD" else "SD"
}

/** The whole body as text, closing it; "" without a body. */
fun ResponseBody?.readBodyString(): String = this?.use { it.string() } ?: ""
