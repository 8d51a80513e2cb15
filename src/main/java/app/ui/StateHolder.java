/*
 * Wraps a SettingsFragment, stored once in a final field.
 */
package app.ui;

public final class StateHolder {

    public final SettingsFragment fragment;

    public StateHolder(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
