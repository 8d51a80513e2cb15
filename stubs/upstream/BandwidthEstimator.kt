// Stand-in for ExoPlayer's BandwidthMeter under a renamed name; nothing here reads an estimate.
package upstream

interface BandwidthEstimator
