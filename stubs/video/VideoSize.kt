// Stand-in name for ExoPlayer's VideoSize: it is that class.
package video

typealias VideoSize = com.google.android.exoplayer2.video.VideoSize
