// Stand-in for Guava's ImmutableList internals, package-private there (ImmutableList.asImmutableList
// over a builder's array, RegularImmutableList, ImmutableCollection.Builder.expandedCapacity).
package collect

abstract class ImmutableList<E> : AbstractList<E>() {
    companion object {
        @JvmStatic
        fun asImmutableList(elements: Array<Any?>, length: Int) = RegularImmutableList(elements, length)
    }
}

class RegularImmutableList(private val array: Array<Any?>, override val size: Int) : ImmutableList<Any?>() {
    override fun get(index: Int): Any? {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index $index, size $size")
        return array[index]
    }
}

abstract class ImmutableCollection {
    abstract class Builder {
        companion object {
            @JvmStatic
            fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
                // A negative minCapacity passes unchecked here, whereas Guava throws an
                // AssertionError before growing.
                var capacity = oldCapacity + (oldCapacity shr 1) + 1
                if (capacity < minCapacity) capacity = Integer.highestOneBit(minCapacity - 1) shl 1
                return if (capacity < 0) Int.MAX_VALUE else capacity
            }
        }
    }
}
