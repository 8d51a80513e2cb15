package app.tasks

import android.content.Context
import android.content.Intent

/** Starts an intent: kind 2 the store's web page, 3 the store app, 4 the feedback mail (through a chooser). */
class IntentTask(val context: Context, val intent: Intent, val kind: Int) : Runnable {
    override fun run() {
        context.startActivity(if (kind == 4) Intent.createChooser(intent, null) else intent)
    }
}
