// Stand-in name for ExoPlayer's Metadata: it is that class.
package metadata

typealias Metadata = com.google.android.exoplayer2.metadata.Metadata
