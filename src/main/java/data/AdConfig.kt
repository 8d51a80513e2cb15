package data

/** A native ad placement: its ad unit and the remote flag that turns it on (no flag: always on). */
class AdConfig(val adUnitId: String, val enabledKey: String? = null) {
    companion object {
        val configs: Map<String, AdConfig> = mapOf(
            "select_language" to AdConfig("native_ad_unit"),
            "home" to AdConfig("native_ad_unit", "enabled_home_native_ads"),
            "download_history" to AdConfig("native_ad_unit", "enabled_history_native_ads")
        )
    }
}
