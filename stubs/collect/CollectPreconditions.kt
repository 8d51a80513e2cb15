// Stand-in for Guava's CollectPreconditions, package-private there: its checkNonnegative check.
package collect

object CollectPreconditions {
    @JvmStatic
    fun checkNonnegative(value: Int, name: String): Int {
        require(value >= 0) { "$name cannot be negative but was: $value" }
        return value
    }
}
