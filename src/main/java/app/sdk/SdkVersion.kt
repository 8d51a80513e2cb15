package app.sdk

/** Platform SDK level read reflectively; null when unavailable or not positive. */
internal object SdkVersion {
    /**
     * Computed once; any reflection failure, including a missing class, gives null.
     */
    val sdkInt: Int? = run {
        try {
            val cls = Class.forName("android.os.Build\$VERSION")
            val fld = cls.getField("SDK_INT")
            (fld.get(null) as? Int).takeIf { it != null && it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
