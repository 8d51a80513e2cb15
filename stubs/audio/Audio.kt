// Stand-in names: AudioAttributes is ExoPlayer's own; Preconditions is Guava's CollectPreconditions check.
package audio

typealias AudioAttributes = com.google.android.exoplayer2.audio.AudioAttributes

object Preconditions {
    @JvmStatic
    fun checkNonnegative(value: Int, name: String): Int {
        require(value >= 0) { "$name cannot be negative but was: $value" }
        return value
    }
}
