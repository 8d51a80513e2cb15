/*
 * A callback that lambdas can implement, taking one value that may be null.
 */
package receivers

fun interface ValueReceiver {
    fun receive(value: Any?)
}
