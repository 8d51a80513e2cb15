// Stand-in for the emoji library's EmojiSpan, which is not on the class path.
package emoji

open class EmojiSpan
