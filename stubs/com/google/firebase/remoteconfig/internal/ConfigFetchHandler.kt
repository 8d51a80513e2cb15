// Stand-in for Firebase Remote Config's ConfigFetchHandler: its fetch continuations (reached through
// CallbackAdapter kinds 21 and 22) fail, as there is no backend.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import java.util.Date

class ConfigFetchHandler {
    companion object {
        @JvmStatic
        fun d(handler: ConfigFetchHandler, fetchTime: Date, task: Task<*>): Task<Any?> = unavailable()

        @JvmStatic
        fun e(handler: ConfigFetchHandler, customHeaders: Map<*, *>, task: Task<*>): Task<Any?> = unavailable()

        internal fun unavailable(): Task<Any?> =
            Tasks.forException(FirebaseRemoteConfigException("Remote Config backend unavailable"))
    }
}
