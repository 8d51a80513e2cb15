package util

import jsonutil.jsonToMap

object NumberUtil {
    /** A JSON object text as a map; empty when it is not one. */
    fun parseJsonMap(json: String): Map<String, Any> = jsonToMap(json) ?: emptyMap()

    /** The number in text, or -1 when it is not one. */
    fun parseLong(text: String): Long = text.trim().toLongOrNull() ?: -1L
}
