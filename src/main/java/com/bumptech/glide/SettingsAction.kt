package com.bumptech.glide

/** The settings-row action: SettingsAdapter calls onClick() when a row is tapped and onToggle() when its switch flips. */
open class SettingsAction {
    open fun onClick() {}

    open fun onToggle(position: Int, isChecked: Boolean) {}
}
