/*
 * Formats a byte as two uppercase hex digits: 10 gives "0A".
 */
package unnamed

import java.util.Locale

val HexByteFormatter = { b: Byte -> "%02x".format(b).uppercase(Locale.US) }
