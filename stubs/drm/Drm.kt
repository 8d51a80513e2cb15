// Stand-in for ExoPlayer's DRM session-manager types under renamed names (DrmSessionManager as DrmProvider,
// DrmSessionEventListener.EventDispatcher as DrmContext, DrmSessionReference, ErrorStateDrmSession).
package drm

import android.os.Looper
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException
import media.FormatInfo
import player.PlayerHandle

class DrmContext

interface DrmSession

class ErrorDrmSession(val error: DrmSessionException) : DrmSession

interface SessionReference {
    companion object {
        @JvmField
        val NONE = object : SessionReference {}
    }
}

interface DrmProvider {
    fun prepare()
    fun release()
    fun setPlayer(looper: Looper, player: PlayerHandle)
    fun acquireSession(context: DrmContext?, format: FormatInfo): DrmSession?
    fun getCryptoType(format: FormatInfo): Int
    fun preacquireSession(context: DrmContext?, format: FormatInfo): SessionReference
}
