// Stand-in for ExoPlayer's VideoRendererEventListener.EventDispatcher (renamed): the listener it reports to.
package video

class VideoEventDispatcher(val listener: Any?)
