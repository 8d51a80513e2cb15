// Stand-in for the event-transport runtime's SynchronizationGuard.CriticalSection; that runtime is not served here.
package synchronization

fun interface CriticalSection<T> {
    fun execute(): T
}
