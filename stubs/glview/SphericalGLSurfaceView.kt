// Stand-in for ExoPlayer's SphericalGLSurfaceView, whose fields are private there: its current texture and surface, and the players' listeners told of a new surface.
package glview

import android.graphics.SurfaceTexture
import android.view.Surface
import player.ExoPlayerImpl.ComponentListener
import java.util.concurrent.CopyOnWriteArrayList

class SphericalGLSurfaceView {
    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    val videoSurfaceListeners = CopyOnWriteArrayList<ComponentListener>()
}
