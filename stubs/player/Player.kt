// Stand-in for ExoPlayer's PlaybackInfo, package-private there, and a Player.Listener whose
// onTracksChanged takes the track groups and their selections.
package player

import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class PlaybackInfo(val trackGroups: List<TrackGroup>)

interface Player {
    fun interface Listener {
        fun onTracksChanged(trackGroups: List<TrackGroup>, selections: TrackSelectionArray)
    }
}
