// Stand-in for kotlin.coroutines.intrinsics (createCoroutineUnintercepted, intercepted) under renamed
// names: hands on to them.
package intrinsics

import continuations.Continuation2
import jobs.CoroutineReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

object CoroutineIntrinsics {
    private class Wrapped(val delegate: Continuation<Any?>) : Continuation2, Continuation<Any?> by delegate

    @JvmStatic
    fun intercepted(continuation: Continuation2): Continuation2 =
        Wrapped(((continuation as? Wrapped)?.delegate ?: continuation).intercepted())

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun createUnintercepted(receiver: CoroutineReceiver, completion: CoroutineReceiver, function: Function2<*, *, *>): Continuation2 =
        Wrapped((function as suspend CoroutineReceiver.() -> Any?).createCoroutineUnintercepted(receiver, completion) as Continuation<Any?>)
}
