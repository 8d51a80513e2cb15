// Stand-in for the emoji library's EmojiCompat lock and EmojiSpan under renamed names.
package emoji

object Editor {
    @JvmField
    val LOCK = Any()
}

open class Span
