/*
 * Lists twelve colour resources in a fixed order, so an index from 0 to 11 picks one.
 */
package app.util

import com.all.social.video.downloader.R

/** Primary colours of AppTheme..AppTheme11, indexed by "pref_theme_color". */
object ThemeColors {
    /**
     * Exposed to Java as a static field.
     */
    @JvmField
    val colors = listOf(
        R.color.theme_red, R.color.theme_pink, R.color.theme_purple, R.color.theme_indigo,
        R.color.theme_blue, R.color.theme_cyan, R.color.theme_teal, R.color.theme_green,
        R.color.theme_lime, R.color.theme_amber, R.color.theme_orange, R.color.theme_brown
    )
}
