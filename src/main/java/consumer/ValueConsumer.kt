/*
 * A single-method callback that receives one value of type T.
 */
package consumer

fun interface ValueConsumer<T> {
    fun accept(value: T)
}
