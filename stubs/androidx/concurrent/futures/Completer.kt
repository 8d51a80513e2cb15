// Stand-in for concurrent-futures' CallbackToFutureAdapter.Completer (that artifact reaches only the
// runtime class path here): a tag, the future it completes, its cancellation future and whether a
// result was attempted.
package androidx.concurrent.futures

import com.google.common.util.concurrent.SettableFuture

class Completer<T> {
    @JvmField var tag: Any? = null
    @JvmField var future: SafeFuture<T>? = null
    @JvmField var cancellationFuture: SettableFuture<Void>? = null
    @JvmField var attemptedSetting = false

    /** The completer's future; delegate holds the result (guava's SettableFuture serves here). */
    class SafeFuture<T>(@JvmField val delegate: SettableFuture<T>)
}
