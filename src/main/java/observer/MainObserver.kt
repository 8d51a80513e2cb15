package observer

/** Marks the host activity of the app's screens; MainActivity implements it. */
interface MainObserver
