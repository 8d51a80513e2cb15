package app.compat

import android.os.Handler

/** Holds a handler whose messages are asynchronous (see HandlerCompat.createHandler). */
class AsyncHandler(val handler: Handler)
