// Stand-in for ExoPlayer's Format under a renamed name: the size and DRM data the app reads (-1 = unknown).
package media

import com.google.android.exoplayer2.drm.DrmInitData

class FormatInfo(val width: Int = -1, val height: Int = -1, val drmInitData: DrmInitData? = null) {
    fun pixelCount(): Int = if (width == -1 || height == -1) -1 else width * height
}
