package app.compat

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import java.lang.reflect.Constructor

/**
 * Helper that creates a [Handler] whose messages are sent asynchronously
 * (Handler.createAsync on API 28 and later, the hidden async constructor below).
 */
@Suppress("unused", "JavadocReference")
object HandlerCompat {
    @Volatile
    @Suppress("unused")
    private var choreographer: Choreographer? = null

    init {
        // Probes creation of the asynchronous main-thread handler; failures are ignored
        runCatching { AsyncHandler(createHandler(Looper.getMainLooper())) }.getOrNull()
    }

    /**
     * Creates an asynchronous [Handler] for the given [Looper].
     *
     * Messages posted to an asynchronous handler are processed without needing to insert
     * a synchronization barrier.
     *
     * @param looper The [Looper] value.
     *
     * @return The new [Handler]; a plain [Handler] when the hidden asynchronous
     * constructor is not available on older APIs.
     */
    @Suppress("DEPRECATION")
    fun createHandler(looper: Looper): Handler {
        // Only NoSuchMethodException is caught below. Any failure of this reflective createAsync
        // call propagates to the caller.
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, looper) as Handler
        }

        try {
            // Below API 28, the (Looper, Callback, boolean) constructor is used, and passing true
            // marks its messages as asynchronous.
            val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            )
            return constructor.newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // When that constructor is absent, the handler returned is an ordinary synchronous
            // one.
            return Handler(looper)
        }
    }
}
