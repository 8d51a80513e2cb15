// Stand-in for the event-transport runtime's SynchronizationGuard.CriticalSection under a renamed name.
package synchronization

fun interface CriticalSection<T> {
    fun execute(): T
}
