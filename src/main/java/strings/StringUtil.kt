/*
 * isEmpty is true for null text as well as for zero-length text.
 */
package strings

object StringUtil {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
