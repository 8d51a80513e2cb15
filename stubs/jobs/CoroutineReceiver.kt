// Stand-in for kotlinx.coroutines' AbstractCoroutine under a renamed name: the receiver and completion
// of a started coroutine block.
package jobs

import kotlin.coroutines.Continuation

interface CoroutineReceiver : Continuation<Any?>
