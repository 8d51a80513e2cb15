/*
 * Lowercase hex digit table, indexed by a 4-bit value from 0 to 15.
 */
package encoding

object HexEncoder {
    val HEX_DIGITS = "0123456789abcdef".toCharArray()
}
