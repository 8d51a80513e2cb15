package urlutil

/** An item's key from its media URL: the file name of the path, e.g. ".../vid/720x1280/abc.mp4?tag=12" gives "abc.mp4". */
fun String.toMediaKey(): String = substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
