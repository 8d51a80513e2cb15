package app.ui;

public final class StateHolder {

    public final StateData state;

    public StateHolder(StateData stateData) {
        // Stores the reference as given, without a copy; null is accepted.
        this.state = stateData;
    }
}
