// Stand-in for Apache Commons Text's unescapers (escape.Unescapers): each translator
// undoes one kind of escaping in page text; callers chain UNICODE, BACKSLASH, NUMERIC_ENTITIES,
// HTML_ENTITIES, XML.
package escape

class Unescaper(private val kind: Int, private val entities: Map<String, String> = emptyMap()) {
    fun translate(input: String): String = when (kind) {
        // \uXXXX
        0 -> UNICODE.replace(input) { it.groupValues[1].toInt(16).toChar().toString() }
        // \n \t \r \" \/ \\ ...
        1 -> BACKSLASH.replace(input) {
            when (val c = it.groupValues[1]) { "n" -> "\n"; "t" -> "\t"; "r" -> "\r"; else -> c }
        }
        // &#65; &#x41;
        2 -> NUMERIC.replace(input) {
            val hex = it.groupValues[1].isNotEmpty()
            runCatching { String(Character.toChars(it.groupValues[2].toInt(if (hex) 16 else 10))) }.getOrDefault(it.value)
        }
        // named entities
        else -> NAMED.replace(input) { entities[it.groupValues[1]] ?: it.value }
    }

    private companion object {
        val UNICODE = Regex("\\\\u([0-9a-fA-F]{4})")
        val BACKSLASH = Regex("\\\\([^u])")
        val NUMERIC = Regex("&#([xX]?)([0-9a-fA-F]+);")
        val NAMED = Regex("&([a-zA-Z]+);")
    }
}

object Unescapers {
    val UNICODE = Unescaper(0)
    val BACKSLASH = Unescaper(1)
    val NUMERIC_ENTITIES = Unescaper(2)
    /**
     * Knows only these names and leaves any other entity as typed; the HTML 4 unescaper in Commons
     * Text maps the full HTML 4 entity set.
     */
    val HTML_ENTITIES = Unescaper(3, mapOf("nbsp" to "\u00a0", "copy" to "©", "reg" to "®", "trade" to "™", "hellip" to "…",
        "mdash" to "—", "ndash" to "–", "lsquo" to "‘", "rsquo" to "’", "ldquo" to "“", "rdquo" to "”", "laquo" to "«", "raquo" to "»"))
    val XML = Unescaper(4, mapOf("quot" to "\"", "apos" to "'", "lt" to "<", "gt" to ">", "amp" to "&"))
}
