// Stand-in for ExoPlayer's PlaybackInfo, package-private there, and a Player.Listener whose
// onTracksChanged takes the track groups and their selections.
package player

import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class PlaybackInfo(val trackGroups: TrackGroupArray)

interface Player {
    fun interface Listener {
        fun onTracksChanged(trackGroups: TrackGroupArray, selections: TrackSelectionArray)
    }
}
