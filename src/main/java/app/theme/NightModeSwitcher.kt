package app.theme

import androidx.appcompat.app.AppCompatDelegate

/** Night mode for the whole app: 1 = light, 2 = dark (AppCompatDelegate's MODE_NIGHT_NO/YES). */
object NightModeSwitcher {
    fun setDefaultNightMode(mode: Int) = AppCompatDelegate.setDefaultNightMode(mode)
}
