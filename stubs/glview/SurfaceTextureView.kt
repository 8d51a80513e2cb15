// Stand-in for ExoPlayer's SphericalGLSurfaceView (renamed): its current texture and surface, and the players' listeners told of a new surface.
package glview

import android.graphics.SurfaceTexture
import android.view.Surface
import player.PlayerComponentListener
import java.util.concurrent.CopyOnWriteArrayList

class SurfaceTextureView {
    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    val surfaceListeners: Any = CopyOnWriteArrayList<PlayerComponentListener>()
}
