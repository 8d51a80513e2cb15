package downloads

import app.download.DownloadManager
import model.MediaInfo
import kotlin.jvm.functions.Function1

// ChoiceLambda implements the JVM Function1 interface, so the listener is typed as that.
/** Reads the saved file's duration off the main thread and hands it (0 when unknown) to listener. */
class DurationLoader(
    private val manager: DownloadManager,
    private val media: MediaInfo,
    private val listener: Function1<Any?, Unit>,
) : Runnable {
    override fun run() {
        listener.invoke(DownloadManager.getDuration(media))
    }
}
