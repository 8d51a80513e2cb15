// Stand-in for Firebase Analytics' FirebaseAnalytics: events are only logged.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "event $name ${params ?: ""}")
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
