// Stand-in for ExoPlayer's track-selection types whose API differs or is private there
// (ExoTrackSelection.Factory, Fixed/AdaptiveTrackSelection, DefaultTrackSelector's TrackInfo.Factory
// and track entries). Selections hold what they were built with; no playback engine runs here.
package trackselection

import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.AdaptationCheckpoint
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters
import com.google.android.exoplayer2.trackselection.ExoTrackSelection.Definition
import com.google.android.exoplayer2.upstream.BandwidthMeter

open class TrackSelection(val group: TrackGroup, val tracks: IntArray, val type: Int)

class FixedTrackSelection(track: Int, type: Int, group: TrackGroup) : TrackSelection(group, intArrayOf(track), type)

class AdaptiveTrackSelection(
    group: TrackGroup, tracks: IntArray, type: Int, val bandwidthMeter: BandwidthMeter,
    val minDurationForQualityIncreaseMs: Long, val maxDurationForQualityDecreaseMs: Long,
    val minDurationToRetainAfterDiscardMs: Long, val adaptationCheckpoints: List<AdaptationCheckpoint>,
) : TrackSelection(group, tracks, type) {
    companion object {
        // Adaptive definitions start at the (0, 0) checkpoint; formats carry no bitrates here, so
        // no further checkpoints follow.
        @JvmStatic
        fun getAdaptationCheckpoints(definitions: Array<Definition?>): List<List<AdaptationCheckpoint>> =
            definitions.map { if (it != null && it.tracks.size > 1) listOf(AdaptationCheckpoint(0, 0)) else emptyList() }
    }
}

interface ExoTrackSelection {
    interface Factory
}

class TextTrackInfo(
    val rendererIndex: Int, val group: TrackGroup, val trackIndex: Int, val parameters: Parameters,
    val formatSupport: Int, val selectedAudioLanguage: String?,
) : TrackInfo

class VideoTrackInfo(
    val rendererIndex: Int, val group: TrackGroup, val trackIndex: Int, val parameters: Parameters,
    val formatSupport: Int, val mixedMimeTypeAdaptationSupport: Int, val isSuitableForViewport: Boolean,
) : TrackInfo

interface TrackInfo {
    fun interface Factory {
        fun create(rendererIndex: Int, group: TrackGroup, rendererFormatSupports: IntArray): collect.RegularImmutableList
    }
}
