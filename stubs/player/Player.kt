// Stand-in for ExoPlayer's player types under renamed names (PlayerId as PlayerHandle, PlaybackInfo,
// Player.Listener); PlaybackParameters is ExoPlayer's own.
package player

import trackselection.TrackSelectionArray
import com.google.android.exoplayer2.source.TrackGroup

typealias PlaybackParameters = com.google.android.exoplayer2.PlaybackParameters

class PlayerHandle

class PlaybackInfo(val trackGroups: List<TrackGroup>)

fun interface PlayerListener {
    fun onTracksChanged(trackGroups: List<TrackGroup>, selections: TrackSelectionArray)
}
