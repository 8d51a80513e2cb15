package parser

import escape.Unescapers
import mediaparser.asVideoQuality
import mediaparser.readBodyString
import okhttp3.ResponseBody

/** TikTok page helpers. */
object PageHelpers {
    /** The label of a video height ("HD" from 720 up); an unknown height (0) gives "SD". */
    fun qualityOf(height: Int): String = runCatching { height.asVideoQuality() }.getOrDefault("SD")

    /** Page text through every unescaper, in the order the parsers chain them. */
    fun unescape(text: String): String =
        Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(text)))))

    fun readBody(body: ResponseBody?): String = body.readBodyString()
}
