// Stand-in for kotlinx.serialization's empty SerializersModule holder (obfuscated name hf.b_2):
// b_2.d.b is the module, which the Gson-backed te.i0_2 does not need.
package hf

object b_2 {
    val d: b_2 get() = this
    val b: Any? = null
}
