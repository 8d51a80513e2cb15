// Stand-in for Firebase Remote Config's ConfigRealtimeHttpClient: the realtime stream (CallbackAdapter's
// other continuation kind) cannot open without a backend.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.tasks.Task

class ConfigRealtimeHttpClient {
    companion object {
        @JvmStatic
        fun a(client: ConfigRealtimeHttpClient, http: Task<*>, task: Task<*>): Task<Any?> =
            ConfigFetchHandler.unavailable()
    }
}
