package com.bumptech.glide

/** The settings-row action: SettingsAdapter calls q() when a row is tapped and p() when its switch flips. */
open class c_2 {
    open fun q() {}

    open fun p(position: Int, isChecked: Boolean) {}
}
