package model

import java.util.Locale

/** One row of the language screen: a code as MainActivity.applyLanguage takes it ("en", "zh-TW"). */
data class LanguageItem(val code: String) {
    /** The language's own name for itself, e.g. "Deutsch" for "de". */
    val displayName: String
        get() = Locale.forLanguageTag(code).let { it.getDisplayName(it) }.replaceFirstChar { it.uppercase() }
}
