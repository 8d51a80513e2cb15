// Stand-in for concurrent-futures' CallbackToFutureAdapter.Completer (k_2): a tag, the future it completes, its cancellation future and whether a result was attempted.
package androidx.concurrent.futures

import com.google.common.util.concurrent.SettableFuture

class k_2<T> {
    @JvmField var a: Any? = null
    @JvmField var b: Safe<T>? = null
    @JvmField var c: SettableFuture<Void>? = null
    @JvmField var d = false

    /** The completer's future; its c holds the result (guava's SettableFuture serves here). */
    class Safe<T>(@JvmField val c: SettableFuture<T>)
}
