package unnamed

/** Marks text with the tag it belongs to, e.g. "UnityScar: text"; the text itself is kept as given. */
fun decorate(tag: String, text: String): String = "$tag: $text"
