package network

/** A connection whose lock guards releasing its pending streams. */
open class ConnectionState
