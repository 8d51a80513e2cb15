/*
 * A single-method interface returning a current value, which may be null.
 */
package media

fun interface ValueHolder {
    fun currentValue(): Any?
}
