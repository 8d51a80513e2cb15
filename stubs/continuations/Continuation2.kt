// Stand-in for kotlin.coroutines.Continuation under the renamed name the Java runner uses.
package continuations

import kotlin.coroutines.Continuation

interface Continuation2 : Continuation<Any?>
