// Stand-in for ExoPlayer's track-selection types under renamed names (ExoTrackSelection.Definition as
// TrackInfo, Fixed/AdaptiveTrackSelection, DefaultTrackSelector's Parameters and track entries,
// TrackSelectionArray). Selections hold what they were built with; no playback engine runs here.
package trackselection

import com.google.android.exoplayer2.source.TrackGroup
import upstream.BandwidthEstimator

class TrackInfo(val group: TrackGroup, val tracks: IntArray, val type: Int = 0)

open class TrackSelection(val group: TrackGroup, val tracks: IntArray, val type: Int)

class FixedTrackSelection(track: Int, type: Int, group: TrackGroup) : TrackSelection(group, intArrayOf(track), type)

class AdaptiveTrackSelection(
    group: TrackGroup, tracks: IntArray, type: Int, val bandwidthEstimator: BandwidthEstimator,
    val minDurationForQualityIncreaseMs: Long, val maxDurationForQualityDecreaseMs: Long,
    val minDurationToRetainAfterDiscardMs: Long, val checkpoints: List<Checkpoint>,
) : TrackSelection(group, tracks, type) {
    class Checkpoint(val totalBandwidth: Long, val allocatedBandwidth: Long)

    companion object {
        // Adaptive definitions start at the (0, 0) checkpoint; formats carry no bitrates here, so
        // no further checkpoints follow.
        @JvmStatic
        fun getAdaptationCheckpoints(definitions: Array<TrackInfo?>): List<List<Checkpoint>> =
            definitions.map { if (it != null && it.tracks.size > 1) listOf(Checkpoint(0, 0)) else emptyList() }
    }
}

interface TrackSelectionFactory

class TrackSelectionArray(vararg val selections: TrackSelection?)

class SelectorParameters(
    val viewportWidth: Int = Int.MAX_VALUE,
    val viewportHeight: Int = Int.MAX_VALUE,
    val viewportOrientationMayChange: Boolean = true,
)

class TextTrackInfo(
    val rendererIndex: Int, val group: TrackGroup, val trackIndex: Int, val parameters: SelectorParameters,
    val formatSupport: Int, val selectedAudioLanguage: String?,
)

class VideoTrackInfo(
    val rendererIndex: Int, val group: TrackGroup, val trackIndex: Int, val parameters: SelectorParameters,
    val formatSupport: Int, val mixedMimeTypeAdaptationSupport: Int, val isSuitableForViewport: Boolean,
)

fun interface TrackInfoFactory {
    fun create(rendererIndex: Int, group: TrackGroup, rendererFormatSupports: IntArray): collect.ArrayImmutableList
}
