package app.ui;

public final class StateHolder {

    public final SettingsFragment state;

    public StateHolder(SettingsFragment stateData) {
        // Stores the reference as given, without a copy; null is accepted.
        this.state = stateData;
    }
}
