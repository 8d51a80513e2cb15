// Stand-in for ExoPlayer's VideoRendererEventListener.EventDispatcher, whose listener field is private there: the listener it reports to.
package video

interface VideoRendererEventListener {
    class EventDispatcher(val listener: Any?)
}
