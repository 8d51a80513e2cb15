// Stand-in for kotlinx.coroutines' resumeCancellableWith under a renamed name: resuming an intercepted
// continuation dispatches it on its dispatcher.
package dispatch

import continuations.Continuation2

object CancellableResumer {
    @JvmStatic
    fun resumeCancellable(value: Any?, onCancellation: ((Throwable) -> Unit)?, continuation: Continuation2) {
        continuation.resumeWith(Result.success(value))
    }
}
