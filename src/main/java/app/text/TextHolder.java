/*
 * Stores StringUtilsKt.decorate's result for a constant string and the given text.
 */
package app.text;

import unnamed.StringUtilsKt;

public final class TextHolder {

       public final String text;

       public TextHolder(String text) {
              this.text = StringUtilsKt.decorate("UnityScar", text);
       }
}
