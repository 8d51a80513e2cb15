/*
 * A single-method callback that takes one untyped value, which may be null.
 */
package events

fun interface EventSink {
    fun accept(value: Any?)
}
