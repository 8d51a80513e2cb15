// Stand-in for ExoPlayer's TrackGroup under a renamed name: the formats of one group of tracks.
package tracks

import media.FormatInfo

class TrackGroup(vararg val formats: FormatInfo) {
    val length: Int get() = formats.size
}
