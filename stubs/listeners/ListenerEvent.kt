// Stand-in for ExoPlayer's player-listener event lambdas (renamed ListenerEvent): kind 23 tells a listener the new video size.
package listeners

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import video.VideoSize

class ListenerEvent(private val value: Any?, private val kind: Int) : ListenerSet.Event<Player.Listener> {
    override fun invoke(listener: Player.Listener) {
        listener.onVideoSizeChanged(value as VideoSize)
    }
}
