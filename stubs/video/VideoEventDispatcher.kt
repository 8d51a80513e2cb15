// Stand-in for ExoPlayer's VideoRendererEventListener.EventDispatcher, whose listener field is private there: the listener it reports to.
package video

class VideoEventDispatcher(val listener: Any?)
