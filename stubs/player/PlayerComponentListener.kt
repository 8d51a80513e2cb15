// Stand-in for ExoPlayer's ExoPlayerImpl.ComponentListener (renamed PlayerComponentListener) and the player it reports to (PlayerImpl): the video size, listeners, analytics collector and surface that TaskRunnable's video callbacks touch.
package player

import android.os.Looper
import android.view.Surface
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.ListenerSet
import video.VideoSize

class PlayerComponentListener(val player: PlayerImpl)

class PlayerImpl(val analyticsCollector: Any?) {
    var videoSize: VideoSize = VideoSize.UNKNOWN
    val listeners = ListenerSet<Player.Listener>(Looper.getMainLooper(), Clock.DEFAULT) { _, _ -> }
    var surface: Surface? = null
        private set

    fun setVideoSurface(surface: Surface?) {
        this.surface = surface
    }
}
