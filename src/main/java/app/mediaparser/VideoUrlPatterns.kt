/*
 * Regular expressions and helpers for video paths and page source: reading the path segment before
 * /videos/ and the value after mediaPresentationDuration.
 */
package app.mediaparser

import util.NumberUtil

import java.util.regex.Pattern

object VideoUrlPatterns {
    /**
     * Every ID-like pattern here needs a run of at least five digits.
     */
    val videoIdPattern = "\\d{5,}".toPattern()
    val videoPathPattern = Pattern.compile("/videos/([^/]+/)*\\d{5,}")
    /**
     * Matches one slash-led segment directly followed by /videos/; the character class also
     * rejects parentheses.
     */
    val ownerPathPattern = "\\/[^(\\/)]+\\/videos\\/".toPattern()
    /** 群组帖子路径 */
    val postPathPattern = Pattern.compile("/groups/.+/posts/([^/]+/)*\\d{5,}")
    val durationPattern = Pattern.compile("mediaPresentationDuration\\s*=\\s*", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE)

    fun extractVideoOwner(videoUrl: String): String {
        val ownerMatcher = ownerPathPattern.matcher(videoUrl)
        var ownerType = ""
        // The last match wins; for "/pageX/videos/123" the group is "/pageX/videos/" and the text
        // between its first two slashes is "pageX". No match returns "".
        while (ownerMatcher.find()) {
            val group = ownerMatcher.group()
            ownerType = group.substring(1, group.indexOf("/", 1))
        }
        return ownerType
    }

    fun parseDurationMillis(src: String): Long {
        val matcher = durationPattern.matcher(src)
        if (matcher.find()) {
            val start = src.indexOf("\"", matcher.end())
            if (start >= 0) {
                val end = src.indexOf("\"", start + 1)
                if (end >= 0) {
                    var durationStr = src.substring(start + 1, end)
                    // In escaped source such as =\"1234\" the closing quote follows a backslash,
                    // which would otherwise stay on the number.
                    if (durationStr.endsWith("\\")) {
                        durationStr = durationStr.substring(0, durationStr.length - 1)
                    }
                    val duration = NumberUtil.parseLong(durationStr)
                    if (duration >= 0) {
                        return duration
                    }
                }
            }
        }
        // Reached when the pattern or either quote is missing, or the parsed value is negative.
        return 0L
    }
}
