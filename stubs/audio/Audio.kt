// Stand-in for Guava's CollectPreconditions check (package-private there), named Preconditions.
package audio

object Preconditions {
    @JvmStatic
    fun checkNonnegative(value: Int, name: String): Int {
        require(value >= 0) { "$name cannot be negative but was: $value" }
        return value
    }
}
