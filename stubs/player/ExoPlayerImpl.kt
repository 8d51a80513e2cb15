// Stand-in for ExoPlayer's ExoPlayerImpl and its ComponentListener, both internal there: the video size, listeners, analytics collector and surface that TaskRunnable's video callbacks touch.
package player

import android.os.Looper
import android.view.Surface
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize

class ExoPlayerImpl(val analyticsCollector: Any?) {
    class ComponentListener(val player: ExoPlayerImpl)

    var videoSize: VideoSize = VideoSize.UNKNOWN
    val listeners = ListenerSet<Player.Listener>(Looper.getMainLooper(), Clock.DEFAULT) { _, _ -> }
    var surface: Surface? = null
        private set

    fun setVideoSurface(surface: Surface?) {
        this.surface = surface
    }
}
