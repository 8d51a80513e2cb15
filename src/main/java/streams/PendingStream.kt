/*
 * A single-method interface, so a lambda can supply the release action.
 */
package streams

fun interface PendingStream {
    fun release()
}
